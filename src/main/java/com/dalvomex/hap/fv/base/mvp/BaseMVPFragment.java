package com.dalvomex.hap.fv.base.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment with a presenter: the presenter is created with the view, and initView and initData
 * run once the view exists.
 */
public abstract class BaseMVPFragment<P extends BasePresenter> extends Fragment {
    protected P mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPresenter = createPresenter();
        return inflater.inflate(getContentViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    protected abstract int getContentViewId();

    protected abstract P createPresenter();

    protected abstract void initView();

    protected abstract void initData();
}
