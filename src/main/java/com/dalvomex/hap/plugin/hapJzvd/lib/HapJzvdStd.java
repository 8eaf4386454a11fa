/*
 * Extends the JzvdStd player so callers can follow it: each onState* override runs its player step
 * and then reports a State to an optional listener, and onProgress is forwarded too. setUp can tag
 * the URL with a key, disable the draggable controls and turn on position saving in
 * SharedPreferences keyed by the current URL. reset saves the position, onStatePlaying restores it
 * and onAutoCompletion stores zero. Fullscreen moves the view into a 90°-rotated container on the
 * decor view and pushes the old parent onto CONTAINER_LIST, which gotoScreenNormal pops.
 */
package com.dalvomex.hap.plugin.hapJzvd.lib;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.jzvd.JZUtils;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;

public class HapJzvdStd extends JzvdStd {
    /**
     * When false, the changeUi*Show overrides and enableCtrl leave only the bottom progress bar
     * visible and hide the seekable bar and both time labels.
     */
    private boolean enableCtrl = true;
    /**
     * Gates both saveProgress and getSavedProgress; while it is false nothing is written and every
     * lookup yields 0.
     */
    private boolean saveProgress = false;
    private HapJzvdStd.StateListener mStateListener;
    private HapJzvdStd.OnProgressListener mProgressListener;
    /**
     * Built lazily on the first fullscreen entry and reused afterwards, so its size comes from the
     * display metrics at that first entry.
     */
    private LinearLayout rotatedContainer;
    private int width;
    private int height;

    public HapJzvdStd(Context context) {
        super(context);
    }

    public HapJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 禁止拖动进度条
            return true;
        }
        // Every other action, such as down and up, still reaches the base handler.
        return super.onTouch(v, event);
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        // The listener runs after the base class has handled the state change.
        if (mStateListener != null) {
            mStateListener.onStateChange(State.normal);
        }
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (mStateListener != null) {
            mStateListener.onStateChange(State.preparing);
        }
    }

    @Override
    public void onStatePlaying() {
        // Replaces the base method without calling super. Seeking happens only when leaving
        // STATE_PREPARED. A pending seekToInAdvance wins over saved progress and is cleared, so it
        // applies once.
        Log.i("JZVD", "onStatePlaying  [" + this.hashCode() + "] ");
        if (state == STATE_PREPARED) {
            if (seekToInAdvance != 0) {
                mediaInterface.seekTo(seekToInAdvance);
                seekToInAdvance = 0;
            } else {
                // The key is the current URL, which carries hap_jzvd_key when setUp got a key, so
                // the same video under different keys keeps separate positions.
                long progress = getSavedProgress(getContext(), jzDataSource.getCurrentUrl());
                // Zero means nothing was saved, saving is off, or the stored value was under 5000,
                // so no seek is made.
                if (progress != 0) {
                    mediaInterface.seekTo(progress);
                }
            }
        }
        // The state changes only after the STATE_PREPARED check above, because that check depends
        // on the previous value.
        state = STATE_PLAYING;
        startProgressTimer();
        changeUiToPlayingClear();
        if (mStateListener != null) {
            mStateListener.onStateChange(State.playing);
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (mStateListener != null) {
            mStateListener.onStateChange(State.pause);
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (mStateListener != null) {
            mStateListener.onStateChange(State.autoComplete);
        }
    }

    @Override
    public void onStateError() {
        super.onStateError();
        if (mStateListener != null) {
            mStateListener.onStateChange(State.error);
        }
    }

    @Override
    public void setUp(String url, String title) {
        this.setUp(url, null, title, false, false);
    }

    public void setUp(String url, String key, String title, boolean saveProgress, boolean disableCtrl) {
        // A null url or key leaves the URL unchanged. Example with key "a": "v.mp4" becomes
        // "v.mp4?hap_jzvd_key=a", and "v.mp4?q=1" becomes "v.mp4?q=1&hap_jzvd_key=a".
        if (url != null && key != null) {
            String urlHandled;
            if (url.contains("?")) {
                urlHandled = url + "&";
            } else {
                urlHandled = url + "?";
            }
            url = urlHandled + "hap_jzvd_key=" + key;
        }
        super.setUp(url, title);
        // Both flags are set after the base setUp. enableCtrl(false) hides the controls
        // immediately only if the seekable bar is showing.
        this.saveProgress = saveProgress;
        this.enableCtrl(!disableCtrl);
    }

    public void setThumbnail(Context context, String uri) {
        // Glide loads the image asynchronously into the base thumbnail view, tied to the given
        // context's lifecycle.
        Glide.with(context)
                .load(uri)
                .into(thumbImageView);
    }

    @Override
    public void startVideo() {
        super.startVideo();
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        // The listener receives the same percent, position and duration the base class used.
        if (mProgressListener != null) {
            mProgressListener.onProgress(progress, position, duration);
        }
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // Applied after the base method, which may have made these views visible.
        if (!enableCtrl) {
            bottomProgressBar.setVisibility(VISIBLE);
            currentTimeTextView.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
            totalTimeTextView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        if (!enableCtrl) {
            bottomProgressBar.setVisibility(VISIBLE);
            currentTimeTextView.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
            totalTimeTextView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Replaces the base method without calling super. It notifies the listener through
     * onStateAutoComplete, releases the media player, and stores 0 for the current URL so the next
     * play starts from the beginning rather than near the end.
     */
    @Override
    public void onAutoCompletion() {
        Runtime.getRuntime().gc();
        Log.i("JZVD", "onAutoCompletion  [" + this.hashCode() + "] ");
        cancelProgressTimer();
        dismissBrightnessDialog();
        dismissProgressDialog();
        dismissVolumeDialog();
        onStateAutoComplete();
        mediaInterface.release();
        JZUtils.scanForActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        saveProgress(getContext(), jzDataSource.getCurrentUrl(), 0);
        cancelDismissControlViewTimer();
    }

    @Override
    public void gotoScreenFullscreen() {
        // The former parent is pushed onto CONTAINER_LIST so gotoScreenNormal can put the view
        // back into it.
        ViewGroup vg = (ViewGroup) getParent();
        vg.removeView(this);

        CONTAINER_LIST.add(vg);
        setScreenFullscreen();

        JZUtils.hideStatusBar(getContext());
        JZUtils.hideSystemUI(getContext());

        DisplayMetrics dm = new DisplayMetrics();
        //获取WindowManager
        WindowManager wm = JZUtils.scanForActivity(getContext()).getWindowManager();
        //获取屏幕的默认Display
        Display display = wm.getDefaultDisplay();
        //获取屏幕信息（宽高）
        display.getMetrics(dm);

        int width = dm.widthPixels;// 屏幕宽度
        int height = dm.heightPixels;// 屏幕高度

        // 旋转90度的横屏容器
        if (rotatedContainer == null) {
            rotatedContainer = new LinearLayout(getContext());
            // The container gets the display's width and height swapped. On a 1080×2340 display it
            // is 2340 wide and 1080 high, placed at x = -630 and y = 630, so its center is the
            // screen center (540, 1170). Rotating 90° about that center makes it cover the screen
            // in landscape.
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(height, width);
            rotatedContainer.setLayoutParams(rootParams);
            rotatedContainer.setY((height - width) / 2f);
            rotatedContainer.setX((width - height) / 2f);
            rotatedContainer.setRotation(90f);
        }
        rotatedContainer.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup vp = (ViewGroup) (JZUtils.scanForActivity(getContext()))
                .getWindow().getDecorView();
        // Added to the decor view, the container sits above the activity content.
        vp.addView(rotatedContainer);
    }

    @Override
    public void gotoScreenNormal() {
        gobakFullscreenTime = System.currentTimeMillis();

        // rotatedContainer is only created in gotoScreenFullscreen, so this must follow a
        // fullscreen entry.
        rotatedContainer.removeView(this);
        ViewGroup vp = (ViewGroup) (JZUtils.scanForActivity(getContext()))
                .getWindow().getDecorView();
        vp.removeView(rotatedContainer);

        // The most recently pushed container is emptied, gets this view back, and is then popped,
        // so nested fullscreen entries unwind in reverse order.
        CONTAINER_LIST.getLast().removeAllViews();
        CONTAINER_LIST.getLast().addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        CONTAINER_LIST.pop();
        setScreenNormal();
        JZUtils.showStatusBar(getContext());

        JZUtils.showSystemUI(getContext());//显示底部导航栏
    }

    @Override
    public void reset() {
        Log.i("JZVD", "reset  [" + this.hashCode() + "] ");
        // The position is read before the player is released further down.
        if (state == STATE_PLAYING || state == STATE_PAUSE) {
            long position = getCurrentPositionWhenPlaying();
            // The key is the current URL, and saveProgress stores positions under 5000 as 0.
            saveProgress(getContext(), jzDataSource.getCurrentUrl(), position);
        }
        cancelProgressTimer();
        dismissBrightnessDialog();
        dismissProgressDialog();
        dismissVolumeDialog();
        // Also reports State.normal to the listener.
        onStateNormal();
        textureViewContainer.removeAllViews();
        ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(onAudioFocusChangeListener);
        JZUtils.scanForActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mediaInterface != null)
            mediaInterface.release();
        cancelDismissControlViewTimer();
        if (clarityPopWindow != null) {
            clarityPopWindow.dismiss();
        }
    }

    /**
     * Example: 3200 is stored as 0 and 12000 as 12000. The stored key is "newVersion:" plus
     * key.toString(), so a null key throws. apply() writes in the background.
     */
    public void saveProgress(Context context, Object key, long progress) {
        if (!saveProgress) {
            return;
        }
        Log.i("JZVD", "saveProgress: " + progress);
        if (progress < 5000) {
            progress = 0;
        }
        context.getSharedPreferences("JZVD_PROGRESS", Context.MODE_PRIVATE).edit().putLong("newVersion:" + key.toString(), progress).apply();
    }

    /**
     * Reads the same key form that saveProgress writes, and defaults to 0 when nothing is stored.
     */
    public long getSavedProgress(Context context, Object key) {
        if (!saveProgress) {
            return 0;
        }
        return context.getSharedPreferences("JZVD_PROGRESS", Context.MODE_PRIVATE).getLong("newVersion:" + key.toString(), 0);
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops notifications.
     */
    public void setStateListener(HapJzvdStd.StateListener mStateListener) {
        this.mStateListener = mStateListener;
    }

    public void setOnProgressListener(HapJzvdStd.OnProgressListener mProgressListener) {
        this.mProgressListener = mProgressListener;
    }

    /**
     * Hides the controls now only when the seekable bar is visible; otherwise the changeUi*Show
     * overrides apply the flag the next time they run.
     */
    private void enableCtrl(boolean enableCtrl) {
        this.enableCtrl = enableCtrl;
        if (!enableCtrl && progressBar.getVisibility() == VISIBLE) {
            bottomProgressBar.setVisibility(VISIBLE);
            currentTimeTextView.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
            totalTimeTextView.setVisibility(INVISIBLE);
        }
    }

    public interface StateListener {
        void onStateChange(HapJzvdStd.State state);
    }

    public interface OnProgressListener {
        void onProgress(int percent, long position, long duration);
    }

    /**
     * Each value is sent by the onState* override of the matching name.
     */
    public enum State {
        normal, preparing, playing, pause, autoComplete, error
    }
}
