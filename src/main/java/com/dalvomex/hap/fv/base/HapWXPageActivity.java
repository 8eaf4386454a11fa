/*
 * The activity's own content is only a TextView showing the page URL. mInstance is created in
 * onCreate, and every later callback forwards through it, so those callbacks rely on onCreate
 * having run. getWXSDKInstance exposes the same instance to other code.
 */
package com.dalvomex.hap.fv.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;

import java.util.Map;

/**
 * Hosts a Weex page: renders the "url" extra (with the "options" extra) in its own WXSDKInstance
 * and passes results, permission answers, pause and destroy on to the page.
 */
public class HapWXPageActivity extends BaseActivity {
    private WXSDKInstance mInstance;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        mInstance = new WXSDKInstance(this);
        // The options extra is cast to a map of strings to objects without a check. When
        // WXPageNavigator had no serializable options, the extra is absent and null is passed.
        mInstance.renderByUrl(url, (Map<String, Object>) getIntent().getSerializableExtra("options"));
        TextView page = new TextView(this);
        page.setText(url);
        setContentView(page);
    }

    public WXSDKInstance getWXSDKInstance() {
        return mInstance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInstance.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        // The Weex instance is told before super.onDestroy, which is where BaseActivity drops this
        // activity from ActivityManager.
        mInstance.onActivityDestroy();
        super.onDestroy();
    }
}
