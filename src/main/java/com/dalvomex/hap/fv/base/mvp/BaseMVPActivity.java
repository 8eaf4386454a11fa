package com.dalvomex.hap.fv.base.mvp;

import android.os.Bundle;

import com.dalvomex.hap.fv.base.BaseActivity;

/**
 * Screen with a presenter: the presenter is created first, then the layout is set and
 * initView and initData run.
 */
public abstract class BaseMVPActivity<P extends BasePresenter> extends BaseActivity {
    protected P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        setContentView(getContentViewId());
        initView(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    protected abstract int getContentViewId();

    protected abstract P createPresenter();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();
}
