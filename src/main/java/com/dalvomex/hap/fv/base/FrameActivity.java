package com.dalvomex.hap.fv.base;

import android.os.Bundle;
import android.view.View;

import com.dalvomex.hap.fv.R;

/**
 * Screen with a layout and a title bar (base_title, back): the back view closes it, then
 * initView, initListener and initData run in that order; clicks go to processClick.
 */
public abstract class FrameActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        initView();
        initListener();
        initData();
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
