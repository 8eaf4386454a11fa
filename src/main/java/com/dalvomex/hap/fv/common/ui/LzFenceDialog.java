package com.dalvomex.hap.fv.common.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dalvomex.hap.fv.R;

/**
 * Warning shown when the user enters a danger zone; its button closes it.
 */
public class LzFenceDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lz_fence_dialog);
        findViewById(R.id.closeBtn).setOnClickListener(v -> finish());
    }
}
