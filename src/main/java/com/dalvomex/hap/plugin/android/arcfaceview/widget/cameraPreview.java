package com.dalvomex.hap.plugin.android.arcfaceview.widget;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview under ArcFaceView: opens the front camera for type 1 (or -1, none saved) and the
 * back camera for type 2 while its surface lives, and hands each NV21 frame to the drawing view.
 */
public class cameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final ProcessImageAndDrawResults mDraw;
    private boolean mFront;
    private Camera mCamera;
    private int mOrientation;

    public cameraPreview(Context context, ProcessImageAndDrawResults draw, int cameraType) {
        super(context);
        mDraw = draw;
        mFront = cameraType != 2;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /** Also called by ArcFaceView with null when it is detached; a second call finds nothing open. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Switches between the front and the back camera, reopening it when the surface lives. */
    public void changeCamera() {
        mFront = !mFront;
        if (mCamera != null) {
            surfaceDestroyed(getHolder());
            openCamera(getHolder());
        }
    }

    private void openCamera(SurfaceHolder holder) {
        int facing = mFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) {
                continue;
            }
            try {
                mCamera = Camera.open(id);
                mOrientation = info.orientation;
                mCamera.setDisplayOrientation(mFront ? (360 - mOrientation) % 360 : mOrientation);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewFormat(ImageFormat.NV21);
                mCamera.setParameters(parameters);
                mCamera.setPreviewDisplay(holder);
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.e("cameraPreview", "camera " + id, e);
                surfaceDestroyed(holder);
            }
            return;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        mDraw.setFrame(data, size.width, size.height, mOrientation, mFront);
    }
}
