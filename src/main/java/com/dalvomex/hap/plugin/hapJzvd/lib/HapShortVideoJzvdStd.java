/*
 * Short-video variant with its own layout and an animated fullscreen. gotoScreenFullscreen moves
 * the view, unrotated, into the decor view at full size, then animates it from the texture view's
 * old on-screen size and position while the background fades to black. gotoScreenNormal plays the
 * reverse using the stored scale and translations, and reparents the view only once that animation
 * ends.
 */
package com.dalvomex.hap.plugin.hapJzvd.lib;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jzvd.JZUtils;

public class HapShortVideoJzvdStd extends HapJzvdStd {
    /**
     * Set by gotoScreenFullscreen and reused by gotoScreenNormal to shrink the view back to the
     * same place.
     */
    float scale;
    float translationX;
    float translationY;
    /**
     * Reused buffer for getLocationOnScreen.
     */
    int[] outLocation = new int[2];

    public HapShortVideoJzvdStd(Context context) {
        super(context);
    }

    public HapShortVideoJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.shortvideo_layout;
    }

    @Override
    public void gotoScreenFullscreen() {
        int oldw = 0;
        int oldh = 0;
        if (textureView != null) {
            oldw = textureView.getMeasuredWidth();
            oldh = textureView.getMeasuredHeight();

            textureView.getLocationOnScreen(outLocation);
        }

        // Same handoff as the parent class: the old parent goes onto CONTAINER_LIST for
        // gotoScreenNormal to pop.
        ViewGroup vg = (ViewGroup) getParent();
        vg.removeView(this);

        cloneAJzvd(vg);

        CONTAINER_LIST.add(vg);

        ViewGroup vp = (ViewGroup) (JZUtils.scanForActivity(getContext())).getWindow().getDecorView();
        vp.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setScreenFullscreen();

        JZUtils.hideStatusBar(getContext());
        JZUtils.hideSystemUI(getContext());//隐藏底部导航栏

        int w = vp.getWidth();
        int h = vp.getHeight();

        // 从原视频位置和大小放大到全屏
        if (((double) oldh / oldw) > ((double) h / w)) {
            scale = (float) (oldh * 1.0 / h);
        } else {
            scale = (float) (oldw * 1.0 / w);
        }
        translationX = outLocation[0] - (w / 2f - oldw / 2f);
        translationY = outLocation[1] - (h / 2f - oldh / 2f);

        // ArgbEvaluator blends the color channels, and all five animations run together for 300
        // ms.
        ObjectAnimator colorAnim = ObjectAnimator.ofInt(this, "backgroundColor", 0x00000000, 0xff000000);
        colorAnim.setEvaluator(new ArgbEvaluator());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", scale, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", scale, 1f);
        ObjectAnimator transX = ObjectAnimator.ofFloat(this, "translationX", translationX, 0);
        ObjectAnimator transY = ObjectAnimator.ofFloat(this, "translationY", translationY, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorAnim, scaleX, scaleY, transX, transY);
        animatorSet.setDuration(300).start();
    }

    @Override
    public void gotoScreenNormal() {
        // The black background is dropped at once so the shrinking view shows what is behind it.
        setBackgroundColor(0x00000000);
        HapShortVideoJzvdStd videoView = this;
        animate().scaleY(scale).scaleX(scale).translationY(translationY).translationX(translationX).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Transforms are cleared before reparenting so the view fills the old container at
                // normal size.
                videoView.setScaleX(1.0f);
                videoView.setScaleY(1.0f);
                videoView.setTranslationX(0.0f);
                videoView.setTranslationY(0.0f);

                gobakFullscreenTime = System.currentTimeMillis();

                ViewGroup vp = (ViewGroup) (JZUtils.scanForActivity(getContext())).getWindow().getDecorView();
                vp.removeView(videoView);

                CONTAINER_LIST.getLast().removeAllViews();
                CONTAINER_LIST.getLast().addView(videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                CONTAINER_LIST.pop();
                setScreenNormal();
                JZUtils.showStatusBar(getContext());
                // Unlike the parent class, this also restores NORMAL_ORIENTATION.
                JZUtils.setRequestedOrientation(getContext(), NORMAL_ORIENTATION);
                JZUtils.showSystemUI(getContext());//显示底部导航栏
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }
}
