/*
 * Fragment base that inflates its layout once and keeps it. initView, initListener and initData
 * run only on that first inflation, in that order. Clicks on views given this fragment as their
 * listener go to processClick.
 */
package com.dalvomex.hap.fv.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment that builds its view once and keeps it: a tab switched away and back shows the same
 * view without running initView again.
 */
public abstract class CachedFrameFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the kept view may still sit in its former container, so it is detached
        // first, because a view that already has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView();
            initListener();
            initData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void processClick(View v);
}
