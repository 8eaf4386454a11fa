/*
 * Screen that shows activity_process_param under a fixed title, with the back button finishing it.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.BaseActivity;

public class ProcessParamActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_param);
        ((TextView)findViewById(com.dalvomex.hap.fv.cloud.R.id.base_title)).setText("工艺参数");
        findViewById(com.dalvomex.hap.fv.cloud.R.id.back).setOnClickListener(view -> finish());
    }

    /**
     * NEW_TASK allows callers to start this screen from a non-Activity context, such as an
     * application context.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, ProcessParamActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
