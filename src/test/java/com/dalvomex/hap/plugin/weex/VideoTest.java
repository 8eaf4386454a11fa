/*
 * Exercises the hapJzvd component and the shortvideo component and module without real playback.
 * The first test creates hapJzvd on a host page, configures it through callComponentMethod, swaps
 * in Clip, and plays by calling startVideo and then the player's prepared and rendering-start
 * callbacks. Clip's static position is the playhead: the test moves it, jzvd's timer reports it to
 * the progress listener, and pausing the host activity saves or clears the stored position under
 * the keyed URL. releaseVideos clears jzvd's current player after each test.
 */
package com.dalvomex.hap.plugin.weex;

import static com.dalvomex.hap.plugin.weex.WeexPage.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;

import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.plugin.Calls;
import com.dalvomex.hap.plugin.hapJzvd.lib.HapJzvdStd;
import com.dalvomex.hap.plugin.hapJzvd.lib.R;
import com.dalvomex.hap.plugin.hapJzvd.lib.android.ShortVideoActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * hapJzvd, shortvideo. Robolectric plays no media: the player gets Clip as media (jzvd's
 * setMediaInterface), the test calls the player's prepared / rendering-start / completion
 * callbacks, and jzvd's own progress timer reads Clip's position.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private static final String URL = "http://127.0.0.1/csc_m/video/valve.mp4";

    /** A 60 s clip; the test sets where it is. */
    public static class Clip extends JZMediaSystem {
        /**
         * Static because jzvd creates Clip from the class given to setMediaInterface, through the
         * Jzvd constructor; the field is how the test reaches that instance, and it is reset
         * before each play.
         */
        static long position;

        public Clip(Jzvd jzvd) {
            super(jzvd);
        }

        /**
         * start does nothing; the test drives the state by calling onPrepared and onInfo itself.
         */
        @Override public void start() { }
        @Override public void seekTo(long time) { position = time; }
        @Override public long getCurrentPosition() { return position; }
        /**
         * Fixed at 60 000 ms, so a position of 12 000 ms is 20 percent.
         */
        @Override public long getDuration() { return 60_000; }
    }

    @After
    public void releaseVideos() {
        // Jzvd keeps the current player in static state; releasing it keeps one test's player out
        // of the next.
        Jzvd.releaseAllVideos();
    }

    @Test
    public void hapJzvdReportsStateAndProgressAndResumesWhereItStopped() {
        ActivityController<HapWXPageActivity> controller = WeexPage.open();
        WXSDKInstance page = controller.get().getWXSDKInstance();
        WXComponent<?> video = page.createComponent("hapJzvd", new WXDomObject("video"));
        controller.get().setContentView(video.getHostView());
        HapJzvdStd player = video.getHostView().findViewById(R.id.jzvd);

        // key is appended to the URL as hap_jzvd_key, and the saved position is stored under that
        // keyed URL, so each key keeps its own position.
        page.callComponentMethod("video", "setup", map("url", URL, "key", "k1", "title", "阀门检修",
                "saveProgress", true, "disableCtrl", true));
        String keyed = URL + "?hap_jzvd_key=k1";
        assertEquals(keyed, player.jzDataSource.getCurrentUrl());
        assertEquals(View.INVISIBLE, player.progressBar.getVisibility());
        assertEquals(View.VISIBLE, player.bottomProgressBar.getVisibility());
        // Set before the first play, so the media the player uses is a Clip.
        player.setMediaInterface(Clip.class);
        Calls<Object> states = new Calls<>(), progress = new Calls<>(), reply = new Calls<>();
        page.callComponentMethod("video", "setStateListener", states);
        page.callComponentMethod("video", "setOnProgressListener", progress);

        Clip.position = 0;
        play(page, player);
        Clip.position = 12_000;
        // Progress comes from jzvd's own timer, so the test polls until a report has the new
        // position; 12 000 of 60 000 ms gives progress 20.
        TestSupport.waitFor(() -> progress.last() != null && ((Map<?, ?>) progress.last()).get("position").equals(12_000L));
        assertEquals(map("progress", 20, "position", 12_000L, "duration", 60_000L), progress.last());
        page.callComponentMethod("video", "getDuration", reply);
        assertEquals(60_000L, reply.last());
        page.callComponentMethod("video", "getPosition", reply);
        assertEquals(12_000L, reply.last());

        controller.pause();
        // The listener sees preparing on startVideo, playing after rendering start, and normal
        // once the host pauses.
        assertEquals(Arrays.asList(map("state", "preparing"), map("state", "playing"), map("state", "normal")), states.all());
        SharedPreferences saved = controller.get().getSharedPreferences("JZVD_PROGRESS", Context.MODE_PRIVATE);
        // Stored in JZVD_PROGRESS under newVersion: plus the keyed URL; -1 is only the default for
        // a missing key.
        assertEquals(12_000L, saved.getLong("newVersion:" + keyed, -1));

        controller.resume();
        Clip.position = 0;
        play(page, player);
        // Playing again resumes: the player seeks Clip back to the saved 12 000 ms.
        assertEquals(12_000L, Clip.position);
        Clip.position = 3_000;
        controller.pause();
        assertEquals(0L, saved.getLong("newVersion:" + keyed, -1));
    }

    /**
     * startVideo puts the player in preparing; the two callbacks a real media player would send
     * then take it to playing.
     */
    private static void play(WXSDKInstance page, HapJzvdStd player) {
        page.callComponentMethod("video", "startVideo");
        player.onPrepared();
        player.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    @Test
    public void shortVideoTakesItsDataAndPlayVideoOpensTheFullscreenPlayer() {
        HapWXPageActivity host = WeexPage.open().get();
        WXSDKInstance page = host.getWXSDKInstance();
        WXComponent<?> shortVideo = page.createComponent("shortvideo", new WXDomObject("short"));
        HapJzvdStd player = shortVideo.getHostView().findViewById(R.id.jzvd);
        // data without a url leaves the player with no data source; a later map with url sets the
        // source and the title.
        page.setComponentProp("short", "data", map("title", "没有地址"));
        assertNull(player.jzDataSource);
        page.setComponentProp("short", "data", map("url", URL, "title", "阀门检修"));
        assertEquals(URL, player.jzDataSource.getCurrentUrl());
        assertEquals("阀门检修", player.titleTextView.getText().toString());

        // playVideo starts ShortVideoActivity with a plain start, not for result; the test builds
        // the screen from that intent.
        page.callModuleMethod("shortvideo", "playVideo", URL);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<ShortVideoActivity> screenController = Robolectric.buildActivity(ShortVideoActivity.class, started).setup();
        ShortVideoActivity screen = screenController.get();
        HapJzvdStd fullscreen = screen.findViewById(R.id.jzvdStd);
        assertEquals(URL, fullscreen.jzDataSource.getCurrentUrl());
        // The fullscreen player begins preparing as soon as the screen is set up, and after
        // completion it is preparing again, so playback starts over.
        assertEquals(Jzvd.STATE_PREPARING, fullscreen.state);
        fullscreen.onAutoCompletion();
        assertEquals(Jzvd.STATE_PREPARING, fullscreen.state);
        // A tap on the video area finishes the screen.
        fullscreen.textureViewContainer.performClick();
        assertTrue(screen.isFinishing());
        screenController.pause().stop().destroy();
        // Tearing the screen down must also release its player.
        assertNull("the player went with its screen", Jzvd.CURRENT_JZVD);

        // An empty url still starts the screen, which then toasts and finishes itself.
        page.callModuleMethod("shortvideo", "playVideo", "");
        ShortVideoActivity empty = Robolectric.buildActivity(ShortVideoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("未传入视频播放地址", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }
}
