/*
 * Full-screen activity that plays one video from the "src" intent extra in a loop and closes when
 * the video surface is tapped. onCreate sets up the window, inflates the layout, wires the player
 * and only then loads the URL; onDestroy releases every Jzvd player.
 */
package com.dalvomex.hap.plugin.hapJzvd.lib.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvomex.hap.plugin.hapJzvd.lib.HapJzvdStd;
import com.dalvomex.hap.plugin.hapJzvd.lib.R;

import cn.jzvd.Jzvd;

public class ShortVideoActivity extends AppCompatActivity {
    private HapJzvdStd jzvdStd;
    private String url;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView adds content, so these
        // window calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_short_video);
        // initView must run before initData, because initData calls setUp and startVideo on
        // jzvdStd, which stays null until findViewById fills it.
        initView();
        initData();
    }

    private void initData() {
        url = getIntent().getStringExtra("src");
        // A null or empty URL shows a long toast and ends the screen instead of starting playback.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getApplicationContext(), "未传入视频播放地址", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        jzvdStd.setUp(url, "");

        jzvdStd.startVideo();
    }

    private void initView() {

        jzvdStd = findViewById(R.id.jzvdStd);
        jzvdStd.setStateListener(state -> {
            switch (state) {
                // Starting again on completion makes the video loop until the screen is closed.
                case autoComplete:
                    jzvdStd.startVideo();
                    break;
                default:
                    break;
            }
        });

        jzvdStd.textureViewContainer.setOnClickListener(view -> finish());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player goes with the screen, so the looping video stops.
        Jzvd.releaseAllVideos();
    }


}
