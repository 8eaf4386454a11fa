/*
 * Turns each camera frame into a 24-bit RGB image upright to the view, feeds it to the face
 * tracker and draws a box around the first tracked face. setFrame stores the frame and
 * invalidates, so onDraw on the UI thread does the work: toRgb rotates, mirrors and converts, and
 * drawBox scales tracker coordinates to the view. blinked, mBlinkedId and mReportedId gate
 * reporting so each tracker id is reported once, after its eyes were seen closed when
 * livenessDetect is on. mTracker must be set before anything is drawn.
 */
package com.dalvomex.hap.plugin.android.arcfaceview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.luxand.FSDK;

import java.io.File;
import java.util.ArrayList;

/**
 * The overlay over the camera preview: each frame the preview hands over is fed to the face tracker,
 * the face found is boxed, the message bar tells the state, and once per face (after a blink when
 * livenessDetect is set) its template in Base64, with the photo's path when one is asked for, goes
 * to the OnRegisterListener. While stopping is 1 frames are skipped and stopped is set.
 */
public class ProcessImageAndDrawResults extends View {
    /**
     * Room for tracker ids in one frame; only the first id is boxed and reported.
     */
    private static final int MAX_FACES = 5;
    /**
     * While null, onDraw stops right after the stop check.
     */
    FSDK.HTracker mTracker;
    /**
     * Read only by report: with non-null filepath and filename the frame is saved there and its
     * path added, and isdel removes an existing file first.
     */
    boolean isretPhoto;
    String filepath;
    String filename;
    boolean isdel;
    boolean livenessDetect;
    /**
     * Volatile so a write from another thread is seen by onDraw on the UI thread; stopped becomes
     * 1 once a draw has seen stopping == 1.
     */
    volatile int stopping;
    volatile int stopped;

    private final Paint mPaint = new Paint();
    private ArcFaceView.OnRegisterListener mListener;
    private TextView mMsgText;
    private byte[] mFrame;
    private byte[] mRgb;
    private int mFrameWidth, mFrameHeight, mRotation;
    private boolean mMirror;
    /**
     * Tracker id last handed to the listener, -1 for none; any other id is reported again.
     */
    private long mReportedId = -1;
    /**
     * Tracker id last seen with eyes closed, -1 for none.
     */
    private long mBlinkedId = -1;

    public ProcessImageAndDrawResults(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(2 * ArcFaceView.sDensity);
    }

    public void setOnRegisterListener(ArcFaceView.OnRegisterListener listener) {
        mListener = listener;
    }

    public void setMsgText(TextView msgText) {
        mMsgText = msgText;
    }

    /** An NV21 frame, to be turned by rotation degrees clockwise and mirrored for the front camera. */
    void setFrame(byte[] nv21, int width, int height, int rotation, boolean mirror) {
        mFrame = nv21;
        mFrameWidth = width;
        mFrameHeight = height;
        mRotation = rotation;
        mMirror = mirror;
        // invalidate only schedules onDraw, so a newer frame arriving first overwrites mFrame and
        // only the latest one is processed.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Checked before anything else, so a stop request is answered even with no frame or
        // tracker.
        if (stopping == 1) {
            stopped = 1;
            return;
        }
        if (mFrame == null || mTracker == null) {
            return;
        }
        // A 90 or 270 degree turn swaps width and height: a 640x480 frame at 90 gives a 480x640
        // image.
        boolean turned = mRotation % 180 != 0;
        int w = turned ? mFrameHeight : mFrameWidth;
        int h = turned ? mFrameWidth : mFrameHeight;
        toRgb(w);
        FSDK.HImage image = new FSDK.HImage();
        FSDK.FSDK_IMAGEMODE mode = new FSDK.FSDK_IMAGEMODE();
        mode.mode = FSDK.FSDK_IMAGEMODE.FSDK_IMAGE_COLOR_24BIT;
        // Row stride is w*3 because pixels are packed three bytes each; a frame that fails to load
        // is dropped.
        if (FSDK.LoadImageFromBuffer(image, mRgb, w, h, w * 3, mode) != FSDK.FSDKE_OK) {
            return;
        }
        long[] count = new long[1];
        long[] ids = new long[MAX_FACES];
        FSDK.FSDK_Features features = new FSDK.FSDK_Features();
        // Tracker 0 is fed the image; count[0] gets the number of faces and ids their tracker ids.
        if (FSDK.FeedFrame(mTracker, 0, image, count, ids) == FSDK.FSDKE_OK && count[0] > 0
                && FSDK.GetTrackerFacialFeatures(mTracker, 0, ids[0], features) == FSDK.FSDKE_OK) {
            // Scales image coordinates to the view: a 480-wide image on a 1080-wide view gives sx
            // 2.25.
            drawBox(canvas, features, (float) getWidth() / w, (float) getHeight() / h);
            if (livenessDetect && !blinked(ids[0])) {
                setMessage("请眨眼");
            } else {
                setMessage("已检测到人脸");
                // Reported once per tracker id; a face lost and found again under a new id is
                // reported again.
                if (mReportedId != ids[0]) {
                    report(image, ids[0]);
                }
            }
        } else {
            setMessage("没有检测到人脸");
        }
        // Every path past a successful load reaches this release, once per frame.
        FSDK.FreeImage(image);
    }

    private void toRgb(int outWidth) {
        // NV21 layout: w*h luma bytes, then V,U byte pairs, one pair per 2x2 block of pixels.
        int w = mFrameWidth, h = mFrameHeight;
        if (mRgb == null || mRgb.length != w * h * 3) {
            mRgb = new byte[w * h * 3];
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = mFrame[y * w + x] & 0xff;
                // Example: at w=640, h=480, pixel (5,3) uses the pair at 307200 + 1*640 + 4.
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (mFrame[uv] & 0xff) - 128;
                int u = (mFrame[uv + 1] & 0xff) - 128;
                // Clockwise turn: at 90, source (x,y) lands at column h-1-y, row x, so the
                // top-left pixel goes to the top-right.
                int dx = mRotation == 90 ? h - 1 - y : mRotation == 180 ? w - 1 - x : mRotation == 270 ? y : x;
                int dy = mRotation == 90 ? x : mRotation == 180 ? h - 1 - y : mRotation == 270 ? w - 1 - x : y;
                if (mMirror) {
                    // Mirroring flips across the output width, which is already h after a 90 or
                    // 270 turn.
                    dx = outWidth - 1 - dx;
                }
                int o = (dy * outWidth + dx) * 3;
                // BT.601 YUV-to-RGB factors, each channel clamped to 0..255.
                mRgb[o] = clamp(lum + 1.402f * v);
                mRgb[o + 1] = clamp(lum - 0.344f * u - 0.714f * v);
                mRgb[o + 2] = clamp(lum + 1.772f * u);
            }
        }
    }

    private static byte clamp(float value) {
        // Truncates toward zero, then clamps: 300.7 gives 255 and -4.2 gives 0.
        return (byte) Math.max(0, Math.min(255, (int) value));
    }

    private void drawBox(Canvas canvas, FSDK.FSDK_Features features, float sx, float sy) {
        // The box is the extent of the non-null feature points, in image pixels.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (FSDK.TPoint p : features.features) {
            if (p != null) {
                left = Math.min(left, p.x);
                top = Math.min(top, p.y);
                right = Math.max(right, p.x);
                bottom = Math.max(bottom, p.y);
            }
        }
        canvas.drawRect(left * sx, top * sy, right * sx, bottom * sy, mPaint);
    }

    /** True once the face's eyes have been seen closed. */
    private boolean blinked(long id) {
        String[] values = new String[1];
        float[] eyesOpen = new float[1];
        // An id counts as blinked from its first frame with EyesOpen confidence under 0.5 until
        // another id blinks.
        if (mBlinkedId != id
                && FSDK.GetTrackerFacialAttribute(mTracker, 0, id, "Expression", values, 1024) == FSDK.FSDKE_OK
                && FSDK.GetValueConfidence(values[0], "EyesOpen", eyesOpen) == FSDK.FSDKE_OK
                && eyesOpen[0] < 0.5f) {
            mBlinkedId = id;
        }
        return mBlinkedId == id;
    }

    private void report(FSDK.HImage image, long id) {
        FSDK.FSDK_FaceTemplate template = new FSDK.FSDK_FaceTemplate();
        // With no template nothing is reported and mReportedId stays, so the next frame tries
        // again.
        if (FSDK.GetFaceTemplate(image, template) != FSDK.FSDKE_OK) {
            return;
        }
        // Index 0 holds the Base64 template; index 1, when present, the saved photo path.
        ArrayList<Object> feature = new ArrayList<>();
        feature.add(Base64.encodeToString(template.template, Base64.NO_WRAP));
        if (isretPhoto && filepath != null && filename != null) {
            File photo = new File(filepath, filename);
            // A failed save leaves the path out, but the template is still reported.
            if (isdel) {
                photo.delete();
            }
            if (FSDK.SaveImageToFile(image, photo.getPath()) == FSDK.FSDKE_OK) {
                feature.add(photo.getPath());
            }
        }
        // Marked before the listener runs, and even with no listener, so the same face is not
        // reported again.
        mReportedId = id;
        if (mListener != null) {
            mListener.onRegister(feature);
        }
    }

    private void setMessage(String message) {
        if (mMsgText != null) {
            mMsgText.setText(message);
        }
    }
}
