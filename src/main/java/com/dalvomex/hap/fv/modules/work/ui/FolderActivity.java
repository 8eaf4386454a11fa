/*
 * Shows the activity_folder layout and nothing else; it holds no state and adds no behaviour of
 * its own.
 */
package com.dalvomex.hap.fv.modules.work.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dalvomex.hap.fv.R;

/**
 *  全部所有模块
 */
public class FolderActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_folder);
    }
}
