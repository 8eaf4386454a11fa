/*
 * A FrameLayout that stacks a camera preview TextureView under a FaceRectView overlay, then opens
 * the camera and starts the FSDK face tracker on its first layout pass. Each preview frame is
 * converted from NV21 to 24-bit RGB and fed to the tracker. Each tracked face's eye positions
 * become a square box drawn on the overlay. A template taken from the whole frame is
 * Base64-encoded and posted to the register listener on the handler's thread. On detach the camera
 * is released, the tracker memory is saved to the app data directory and the library is finalised,
 * and the destroy flag keeps a late layout callback from setting them up again.
 */
package com.dalvomex.hap.plugin.android.arcfaceview.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dalvomex.hap.plugin.android.arcfaceview.model.DrawInfo;
import com.dalvomex.hap.plugin.android.arcfaceview.util.DrawHelper;
import com.dalvomex.hap.plugin.android.arcfaceview.util.camera.CameraHelper;
import com.dalvomex.hap.plugin.android.arcfaceview.util.camera.CameraListener;
import com.luxand.FSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <b>onRegister()</b>: CallBack with the Base64-encoded face template of each preview frame.<br/>
 * <b>onCheck()</b>: CallBack what is the detection result .<br/>
 * <b>pause()</b>: detection Pause .<br/>
 * <b>start()</b>: Continue detection .<br/>
 * <b>setRegisterStatusDone()</b>: Set status-done, register completed.<br/>
 * <b>setRegisterStatusReady()</b>: Set status-ready for register.<br/>
 */
public class ArcFaceView1 extends FrameLayout {

    private static final String TAG = "RegisterAndRecognize";
    private static final int MAX_DETECT_NUM = 10;
    /**
     * REGISTER_STATUS_READY
     */
    private static final int REGISTER_STATUS_READY = 0;
    /**
     * REGISTER_STATUS_PROCESSING
     */
    private static final int REGISTER_STATUS_PROCESSING = 1;
    /**
     * REGISTER_STATUS_DONE
     */
    private static final int REGISTER_STATUS_DONE = 2;

    private Context context;
    private int afCode = -1;

    /**
     * 相机操作助手
     */
    private CameraHelper cameraHelper;
    /**
     * RGB绘制助手
     */
    private DrawHelper drawHelper;

    private TextureView previewView;

    private FaceRectView faceRectView;
    /**
     * 相机宽高数据
     */
    private Camera.Size previewSize;

    /**
     * Passed to the CameraHelper builder, which falls back to the front camera when this is null.
     */
    private Integer cameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private boolean isChecking = false;

    /**
     * Starts at DONE so that setRegisterStatusReady() can move it to READY.
     */
    private int registerStatus = REGISTER_STATUS_DONE;
    /**
     * requestId 和 Feature状态的map
     */
    private ConcurrentHashMap<Integer, Integer> requestFeatureStatusMap = new ConcurrentHashMap<>();
    /**
     * requestId 和 活体状态的map
     */
    private ConcurrentHashMap<Integer, Integer> livenessMap = new ConcurrentHashMap<>();

    private OnCheckListener onCheckListener;
    private OnRegisterListener onRegisterListener;

    private boolean livenessDetect = false;
    /**
     * Created without a Looper, so it binds to the thread that constructs the view; onRegister
     * callbacks are posted through it.
     */
    private Handler handler = new Handler();

    /**
     * Kept in a field so the anonymous listener can unregister itself by reference.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public ArcFaceView1(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ArcFaceView1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArcFaceView1(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ArcFaceView1(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The preview is added before the overlay, and FrameLayout draws children in order, so boxes
     * appear on top. Camera and engine setup waits for the first global layout because the camera
     * helper is sized from the preview's measured size, which is zero before layout.
     */
    private void init(Context context) {
        this.context = context;
        previewView = new TextureView(context);
        previewView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(previewView);

        faceRectView = new FaceRectView(context);
        faceRectView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(faceRectView);

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass, so removing the listener first makes
                // the setup below run only once.
                getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                registerEngine(context);
            }
        };

        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Only builds and initialises the CameraHelper; registerEngine() starts it right after this
     * returns.
     */
    private void initCamera(Context context) {
        CameraListener cameraListener = new CameraListener() {
            @Override
            public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
                // DrawHelper maps boxes from preview-pixel coordinates to the preview view's size,
                // taking the display orientation and mirroring into account.
                previewSize = camera.getParameters().getPreviewSize();
                drawHelper = new DrawHelper(previewSize.width, previewSize.height, previewView.getWidth(), previewView.getHeight(), displayOrientation
                        , cameraId, isMirror);
            }

            @Override
            public void onPreview(byte[] data, Camera camera) {
                // Clearing comes first so the previous frame's boxes disappear even when this
                // frame returns early.
                if (faceRectView != null) {
                    faceRectView.clearFaceInfo();
                }
                // Without an activated library there is no tracker to feed.
                if (mIsFailed) {
                    return;
                }

                FSDK.FSDK_FaceTemplate template = null;

                {
                    // 当首帧数据为空时，初始化宽高，RGB数据等
                    if (mYUVData == null) {
                        Camera.Parameters parameters = camera.getParameters();

                        mImageWidth = parameters.getPreviewSize().width;
                        mImageHeight = parameters.getPreviewSize().height;

                        // mYUVData only marks that the buffers exist; both are sized once from the
                        // first frame, e.g. 640x480 gives 640*3*480 = 921,600 RGB bytes.
                        mRGBData = new byte[mImageWidth * 3 * mImageHeight];
                        mYUVData = new byte[data.length];
                    }
                    decodeNv21(data, mRGBData, mImageWidth, mImageHeight);

                    FSDK.HImage image = new FSDK.HImage();
                    FSDK.FSDK_IMAGEMODE imageMode = new FSDK.FSDK_IMAGEMODE();
                    imageMode.mode = FSDK.FSDK_IMAGEMODE.FSDK_IMAGE_COLOR_24BIT;

                    // A row stride of width*3 matches the packed RGB layout that decodeNv21
                    // writes.
                    FSDK.LoadImageFromBuffer(image, mRGBData, mImageWidth, mImageHeight, mImageWidth * 3, imageMode);
                    FSDK.MirrorImage(image, false);
                    // The tracker and the template both read the copy, which is freed once both
                    // are done, after the loaded image has already been freed.
                    FSDK.HImage imageCopy = new FSDK.HImage();
                    FSDK.CreateEmptyImage(imageCopy);
                    FSDK.CopyImage(image, imageCopy);
                    FSDK.FreeImage(image);

                    // Image To Algorithm
                    long detectedFaces[] = new long[MAX_FACES];
                    long count[] = new long[1];
                    FSDK.FeedFrame(mTracker, 0, imageCopy, count, detectedFaces);
                    template = new FSDK.FSDK_FaceTemplate();
                    FSDK.GetFaceTemplate(imageCopy, template);

                    // free image
                    FSDK.FreeImage(imageCopy);

                    // faceLock, faceRect
                    faceLock.lock();
                    // Every one of the MAX_FACES slots is rebuilt and its ID copied, so slots
                    // beyond this frame's face count hold zero boxes.
                    for (int i = 0; i < MAX_FACES; ++i) {
                        mFacePositions[i] = new FaceRectangle();
                        mFacePositions[i].x1 = 0;
                        mFacePositions[i].y1 = 0;
                        mFacePositions[i].x2 = 0;
                        mFacePositions[i].y2 = 0;
                        mIDs[i] = detectedFaces[i];
                    }

                    // Each tracked face's eye points, looked up by its tracker ID, are turned into
                    // a box by getFaceFrame.
                    for (int j = 0; j < (int) count[0]; ++j) {
                        FSDK.FSDK_Features eyes = new FSDK.FSDK_Features();
                        FSDK.GetTrackerEyes(mTracker, 0, mIDs[j], eyes);
                        getFaceFrame(eyes, mFacePositions[j]);

                        mFacePositions[j].x1 = (int) (mFacePositions[j].x1 * 1.0f);
                        mFacePositions[j].y1 = (int) (mFacePositions[j].y1 * 1.0f);
                        mFacePositions[j].x2 = (int) (mFacePositions[j].x2 * 1.0f);
                        mFacePositions[j].y2 = (int) (mFacePositions[j].y2 * 1.0f);

                    }
                    faceLock.unlock();

                    // Only the rectangle carries data here; the other DrawInfo fields are filled
                    // with -1 and an empty name.
                    List<DrawInfo> drawInfoList = new ArrayList<>();
                    for (int i = 0; i < count[0]; i++) {
                        drawInfoList.add(new DrawInfo(new Rect(mFacePositions[i].x1, mFacePositions[i].y1, mFacePositions[i].x2, mFacePositions[i].y2), -1, -1, -1, ""));
                    }
                    // Safe to dereference only because onCameraOpened creates drawHelper before
                    // preview frames begin.
                    drawHelper.draw(faceRectView, drawInfoList);

                }

                if (onRegisterListener != null) {
                    // The anonymous Runnable needs an effectively final variable, and template is
                    // reassigned above, so it is copied here.
                    FSDK.FSDK_FaceTemplate faceTemplate = template;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRegisterListener.onRegister(Base64.encodeToString(faceTemplate.template, Base64.DEFAULT));
                        }
                    });
                }
            }


            @Override
            public void onCameraClosed() {
                Log.i(TAG, "onCameraClosed: ");
            }

            @Override
            public void onCameraError(Exception e) {
                Log.i(TAG, "onCameraError: " + e.getMessage());
            }

            @Override
            public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
                // Null-checked because a configuration change can be reported before
                // onCameraOpened has built the helper.
                if (drawHelper != null) {
                    drawHelper.setCameraDisplayOrientation(displayOrientation);
                }
                Log.i(TAG, "onCameraConfigurationChanged: " + cameraID + "  " + displayOrientation);
            }
        };

        // The measured size is valid here because this runs from the first global layout callback.
        cameraHelper = new CameraHelper.Builder()
                .previewViewSize(new Point(previewView.getMeasuredWidth(), previewView.getMeasuredHeight()))
                .specificCameraId(cameraID != null ? cameraID : Camera.CameraInfo.CAMERA_FACING_FRONT)
                .isMirror(false)
                .previewOn(previewView)
                .cameraListener(cameraListener)
                .build();
        cameraHelper.init();
    }

    int mImageWidth;// 视频帧宽度
    int mImageHeight;// 视频帧高度

    /**
     * Joined to the app's data directory, both when loading the tracker memory and when saving it.
     */
    private final String database = "Memory50.dat";
    final int MAX_FACES = 5;

    byte[] mYUVData;// 视频帧YUV数据
    byte[] mRGBData;// 视频帧RGB数据

    /**
     * Null until initEngine succeeds and again after unInitEngine.
     */
    FSDK.HTracker mTracker;

    /**
     * Guards mFacePositions and mIDs while onPreview rewrites them.
     */
    final Lock faceLock = new ReentrantLock();
    class FaceRectangle {
        public int x1;
        public int y1;
        public int x2;
        public int y2;
    }
    /**
     * Elements stay null until the first processed frame fills them.
     */
    final FaceRectangle[] mFacePositions = new FaceRectangle[MAX_FACES];
    final long[] mIDs = new long[MAX_FACES];

    /**
     * A non-zero activation result sets mIsFailed, which makes onPreview skip tracking. Otherwise
     * the tracker is restored from the saved memory file, and a new tracker is created when that
     * load fails, as on a first run with no file.
     */
    private void initEngine(Context context) {
        int res = FSDK.ActivateLibrary("YOUR_LUXAND_LICENSE_KEY");
        if (res != 0) {
            mIsFailed = true;
            Toast.makeText(context, "FaceSDK activation failed:" + res, Toast.LENGTH_SHORT).show();
        } else {
            FSDK.Initialize();

            mTracker = new FSDK.HTracker();

            // 人脸数据文件
            String templatePath = context.getApplicationInfo().dataDir + "/" + database;
            if (FSDK.LoadTrackerMemoryFromFile(mTracker, templatePath) != FSDK.FSDKE_OK) {
                int err = FSDK.CreateTracker(mTracker);
                if (err != FSDK.FSDKE_OK) {
                    Toast.makeText(context, "Error creating tracker:" + err, Toast.LENGTH_SHORT).show();
                }
            }

            resetTrackerParameters();

        }
    }

    /**
     * All parameters go in one string; FSDK writes the position of a bad parameter into errpos[0],
     * and non-zero means one was rejected.
     */
    private void resetTrackerParameters() {
        int errpos[] = new int[1];

        FSDK.SetTrackerMultipleParameters(mTracker, "ContinuousVideoFeed=true;"
                +"FacialFeatureJitterSuppression=0;"+"RecognitionPrecision=1;" + "Threshold=0.996;"
                + "Threshold2=0.9995;ThresholdFeed=0.97;"+"MemoryLimit=2000;"+"HandleArbitraryRotations=false;"
                + "DetermineFaceRotationAngle=false;"+"InternalResizeWidth=70;"
                + "FaceDetectionThreshold=3;",
                errpos);
        if (errpos[0] != 0) {
            Toast.makeText(context, "Error setting tracker parameters, position" + errpos[0], Toast.LENGTH_SHORT).show();
        }
    }

    // 根据双眼位置估算人脸框，并裁成正方形
    int getFaceFrame(FSDK.FSDK_Features features, FaceRectangle fr) {
        if (features == null || fr == null) {
            // No caller shown reads the return value.
            return -4;// 非法参数
        }

        float xleft = features.features[0].x;
        float yleft = features.features[0].y;
        float xright = features.features[1].x;
        float yright = features.features[1].y;

        float w = xright - xleft;
        float h = yright - yleft;
        int d = (int) Math.pow(w * w + h * h, 0.5);
        fr.x1 = (int) ((xleft + xright) / 2 - d * 1.6 * 0.9);
        fr.y1 = (int) ((yleft + yright) / 2 - d * 1.1 * 0.9);
        fr.x2 = (int) ((xleft + xright) / 2 + d * 1.6 * 0.9);
        fr.y2 = (int) ((yleft + yright) / 2 + d * (2.0 + 0.1) * 0.9);

        int boxWidth = fr.x2 - fr.x1;
        int boxHeight = fr.y2 - fr.y1;
        // The longer side is cut back to the shorter one, keeping the top-left corner fixed.
        if (boxWidth > boxHeight) {
            fr.x2 = fr.x1 + boxHeight;
        } else {
            fr.y2 = fr.y1 + boxWidth;
        }

        return FSDK.FSDKE_OK;
    }

    private void unInitEngine() {
        // Keeps what the tracker learnt for the next start, then frees it and the library.
        if (mTracker != null) {
            FSDK.SaveTrackerMemoryToFile(mTracker, context.getApplicationInfo().dataDir + "/" + database);
            FSDK.FreeTracker(mTracker);
            mTracker = null;
            // The library is finalised only when a tracker existed, so a failed activation skips
            // it.
            FSDK.Finalize();
        }
    }

    /** An NV21 camera frame as 24-bit RGB, 3 bytes a pixel. */
    private static void decodeNv21(byte[] nv21, byte[] rgb, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xff;
                // NV21 holds the full Y plane, then interleaved V,U pairs, one pair per 2x2 pixel
                // block. x & ~1 picks the block's even column. For width 4 and height 2, pixel
                // (3,1) reads V at 8+0+2=10 and U at 11.
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int o = (y * width + x) * 3;
                // These are BT.601 YUV-to-RGB coefficients; each channel is clamped to 0..255
                // before being stored as a byte.
                rgb[o] = (byte) Math.max(0, Math.min(255, (int) (lum + 1.402f * v)));
                rgb[o + 1] = (byte) Math.max(0, Math.min(255, (int) (lum - 0.344f * u - 0.714f * v)));
                rgb[o + 2] = (byte) Math.max(0, Math.min(255, (int) (lum + 1.772f * u)));
            }
        }
    }

    /**
     * Set only when library activation fails; onPreview then does nothing beyond clearing the
     * overlay.
     */
    private boolean mIsFailed = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private boolean destroy=false;

    @Override
    protected void onDetachedFromWindow() {
        // Sets destroy so a layout callback arriving after detach neither starts the camera nor
        // initialises the engine.
        super.onDetachedFromWindow();
        destroy=true;
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
        unInitEngine();
    }

    private void registerEngine(Context context) {
        // After detach the camera is already released, so nothing is created or started again.
        if (destroy) {
            return;
        }
        // The camera is started before the engine is initialised, all on the same layout callback.
        initCamera(context);
        if (cameraHelper != null) {
            cameraHelper.start();
        }
        if(!destroy){
            initEngine(context);
        }
    }

    /**
     * 暂停识别
     */
    public void pause() {
        // The paused state is stored as isChecking == true; start() clears it.
        isChecking = true;
    }

    /**
     * 开始识别
     */
    public void start() {
        isChecking = false;
    }

    /**
     * 设置注册状态为准备阶段
     */
    public void setRegisterStatusReady() {
        // Moves only from DONE to READY, so a call made while PROCESSING leaves the status
        // unchanged.
        if (registerStatus == REGISTER_STATUS_DONE) {
            registerStatus = REGISTER_STATUS_READY;
        }
    }

    /**
     * 设置注册状态为完成
     */
    public void setRegisterStatusDone() {
        // Unconditional, unlike the READY setter, so it can end any state.
        registerStatus = REGISTER_STATUS_DONE;
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public void setOnRegisterListener(OnRegisterListener onRegisterListener) {
        this.onRegisterListener = onRegisterListener;
    }

    /**
     * 设置是否进行活体检测，不设置默认不检测
     *
     * @param livenessDetect 是否进行活体检测
     */
    public void setLivenessDetect(boolean livenessDetect) {
        this.livenessDetect = livenessDetect;
    }


    public interface OnCheckListener {
        void onCheck(String faceId);
    }

    /**
     * onRegister receives one Base64 template string for each processed preview frame.
     */
    public interface OnRegisterListener {
        void onRegister(String faceData);
    }

}
