/*
 * Hosts a face-tracking camera view. On construction it activates the FSDK library and checks
 * camera permission; if both succeed, it stacks a camera preview, a ProcessImageAndDrawResults
 * overlay with a tracker, and a message label in this frame. The overlay object mDraw is the
 * shared state that the public setters, the pause/start pair and the register listener write into,
 * so most of them do nothing until the camera has been opened. The chosen camera is kept in
 * SharedPreferences, so a new instance reopens the same one. Detaching from the window tears down
 * the preview and the library.
 */
package com.dalvomex.hap.plugin.android.arcfaceview.widget;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.arcfaceview.util.DensityUtil;
import com.dalvomex.hap.plugin.weex.arcfaceview.R;
import com.luxand.FSDK;

import java.util.ArrayList;

public class ArcFaceView extends FrameLayout {

    /**
     * Set only when library activation fails; pause and resume then return at once.
     */
    private boolean mIsFailed = false;

    public static boolean sIsUsingRenderScript = true;
    /**
     * Each instance's init overwrites this with the display's scaledDensity, so all instances see
     * the last value written.
     */
    public static float sDensity = 1.0f;
    public static boolean sIsRotatingWithRenderScript = false;
    public static boolean sIsShowingProcessedFrameOnly = false;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private FractionCircleView mCircleView;
    private ProcessImageAndDrawResults mDraw;
    private cameraPreview mcameraPreview;
    private Context mContext;
    private TestPaintView mpaintView;
    private OnRegisterListener onRegisterListener;

    public ArcFaceView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ArcFaceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArcFaceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ArcFaceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The dialog cannot be cancelled, and its Ok handler only reports the click to VdsAgent; the
     * builder is passed to VdsAgent.showAlertDialogBuilder rather than shown here.
     */
    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(message).
                setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                    }
                }).setCancelable(false);
        VdsAgent.showAlertDialogBuilder(builder);
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        VdsAgent.showToast(toast);
    }


    /**
     * Activation runs before any camera work. On a non-OK result the code is appended to the
     * message and the camera is never opened, so mDraw stays null and every setter and pause/start
     * call does nothing.
     */
    private void init(Context context) {
        mContext = context;
        sDensity = getResources().getDisplayMetrics().scaledDensity;
        int res = FSDK.ActivateLibrary("YOUR_FACESDK_LICENSE_KEY");
        if (res != FSDK.FSDKE_OK) {
            mIsFailed = true;
            showMessage("初始化人脸识别失败" + res);
        } else {
            checkCameraPermissionsAndOpenCamera();
        }
    }

    /**
     * -1 means no stored choice; setCameraIndex maps -1 and 1 to 2, and 2 to 1.
     */
    private int mCameratype = -1;

    private void openCamera() {
        // FSDK.Initialize runs before the overlay and preview are created, and the preview is
        // given the stored camera type.
        FSDK.Initialize();
        mDraw = new ProcessImageAndDrawResults(mContext);
        mCameratype = getCameraType();
        mcameraPreview = new cameraPreview(mContext, mDraw, mCameratype);
        mDraw.mTracker = new FSDK.HTracker();
        // Reapplies a listener registered before the camera opened, because setOnRegisterListener
        // can only forward to mDraw once it exists.
        mDraw.setOnRegisterListener(onRegisterListener);
        // The tracker must exist before resetTrackerParameters configures mDraw.mTracker; a
        // failure is reported, but setup continues.
        int err = FSDK.CreateTracker(mDraw.mTracker); // initialize tracker
        if (err != FSDK.FSDKE_OK)
            showMessage("Error creating tracker" + err);
        TextView view = new TextView(mContext);
        view.setText("没有检测到人脸");
        // An alpha of 135 out of 255 gives black at about 53 percent opacity behind the label
        // text.
        view.setBackgroundColor(Color.argb(135, 0, 0, 0));
        view.setTextColor(Color.argb(200, 255, 255, 255));
        view.setTextSize(20f);
        // The label fills the width, and its height is computed by DensityUtil.dip2px from 60.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 60)));
        view.setGravity(Gravity.CENTER);
        mDraw.setMsgText(view);
        resetTrackerParameters();
        mcameraPreview.setBackground(getResources().getDrawable(R.drawable.circle));
        // FrameLayout draws later children above earlier ones, so the overlay sits over the
        // preview and the label sits over both.
        addView(mcameraPreview);
        addView(mDraw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(view);
    }

    private void checkCameraPermissionsAndOpenCamera() {
        // The permission is only checked, not requested; when it is denied the user gets a dialog
        // and no camera is built.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showMessage("请到设置开启相机权限!");
        } else {
            openCamera();
        }
    }

    // This code is used for adjusting tracker parameters.
    private void resetTrackerParameters() {
        // The library fills this one-slot array with an error position. Each of the four calls is
        // checked separately, a nonzero position is shown as a toast, and the remaining calls
        // still run.
        int[] errpos = new int[1];
        FSDK.SetTrackerMultipleParameters(mDraw.mTracker,
                "ContinuousVideoFeed=true;" +
                        "FacialFeatureJitterSuppression=0;" +
                        "RecognitionPrecision=1;" +
                        "Threshold=0.996;" +
                        "Threshold2=0.9995;" +
                        "ThresholdFeed=0.97;" +
                        "MemoryLimit=2000;" +
                        "HandleArbitraryRotations=false;" +
                        "DetermineFaceRotationAngle=false;" +
                        "InternalResizeWidth=70;" +
                        "FaceDetectionThreshold=3;",
                errpos);
        if (errpos[0] != 0)
            showToast("Error setting tracker parameters, position" + errpos[0]);
        FSDK.SetTrackerMultipleParameters(mDraw.mTracker, "RecognizeFaces=false;DetectFacialFeatures=true;", errpos);
        if (errpos[0] != 0)
            showToast("Error setting tracker parameters, position" + errpos[0]);
        FSDK.SetTrackerMultipleParameters(mDraw.mTracker, "DetectGender=false;DetectExpression=true", errpos);
        if (errpos[0] != 0)
            showToast("Error setting tracker parameters 2, position" + errpos[0]);
        FSDK.SetTrackerMultipleParameters(mDraw.mTracker, "AttributeExpressionSmileSmoothingSpatial=0.5;AttributeExpressionSmileSmoothingTemporal=10;", errpos);
        if (errpos[0] != 0)
            showToast("Error setting tracker parameters 3, position" + errpos[0]);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Teardown runs only when the preview was created; FSDK.Finalize pairs with the Initialize
        // in openCamera.
        if (mcameraPreview != null) {
            mcameraPreview.surfaceDestroyed(null);
            FSDK.Finalize();
        }
        // Also sends the stop request to the frame callback, returning at once if activation
        // failed or the camera never opened.
        pauseProcessingFrames();
    }


    public void pause() {
        pauseProcessingFrames();
    }

    public void start() {
        resumeProcessingFrames();
    }

    /**
     * This setter and the next three write straight into mDraw, so a value set before the camera
     * opens is lost.
     */
    public void setisReturnPhoto(boolean isretPhoto) {
        if (mDraw != null) {
            mDraw.isretPhoto = isretPhoto;
        }
    }

    public void setpath(String path) {
        if (mDraw != null) {
            mDraw.filepath = path;
        }
    }

    public void setimgname(String imgname) {
        if (mDraw != null) {
            mDraw.filename = imgname;
        }
    }

    public void setisdel(boolean isdel) {
        if (mDraw != null) {
            mDraw.isdel = isdel;
        }
    }

    /**
     * Each call toggles the type: a stored -1 becomes 2, then 1 on the next call, then 2 again.
     * The new type is saved so later instances open the same camera.
     */
    public void setCameraIndex(int index) {
        if (mcameraPreview != null) {
            if (mCameratype == -1 || mCameratype == 1) {
                mCameratype = 2;
            } else {
                mCameratype = 1;
            }
            // The preview switches camera before the new type is persisted.
            mcameraPreview.changeCamera();
            setCameraType(mCameratype);
        }
    }

    public void setOnRegisterListener(OnRegisterListener onRegisterListener) {
        this.onRegisterListener = onRegisterListener;
        if (mDraw != null) {
            mDraw.setOnRegisterListener(onRegisterListener);
        }
    }

    private boolean livenessDetect = false;//活体检测

    /**
     * Kept in a field and forwarded to mDraw only when the overlay exists.
     */
    public void setLivenessDetect(boolean isDetect) {
        livenessDetect = isDetect;
        if (mDraw != null) {
            mDraw.livenessDetect = livenessDetect;
        }
    }


    private void pauseProcessingFrames() {
        if (mIsFailed || mDraw == null)
            return;

        // stopping and stopped form a handshake with the frame callback: this line requests a
        // stop, and the callback sets stopped once it has exited.
        mDraw.stopping = 1;

        // Wait a limited time for the frame callback to stop
        for (int i = 0; i < 100; i++) {
            if (mDraw.stopped != 0) break; // the callback was called and exited
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
            }
        }
    }

    private void resumeProcessingFrames() {
        if (mIsFailed || mDraw == null)
            return;

        // Clearing both flags lets the frame callback process frames again and rearms the
        // handshake for the next pause.
        mDraw.stopped = 0;
        mDraw.stopping = 0;
    }


    /**
     * 获取当前的相机类型
     *
     * @return type
     */
    private int getCameraType() {
        // A private preferences file read by all instances; -1 is returned when no type has been
        // saved.
        SharedPreferences sp = mContext.getSharedPreferences("currentcameratypekey", Context.MODE_PRIVATE);
        return sp.getInt("type", -1);
    }


    /**
     * 设置摄像头类型
     *
     * @param type
     */
    private void setCameraType(int type) {
        SharedPreferences sp = mContext.getSharedPreferences("currentcameratypekey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("type", type);
        // commit writes synchronously on the calling thread, so the new type is stored before this
        // method returns.
        editor.commit();
    }

    public interface OnRegisterListener {
        /**
         * Handed to mDraw, either when the camera opens or later through setOnRegisterListener.
         */
        void onRegister(ArrayList<Object> arrayList);
    }

}
