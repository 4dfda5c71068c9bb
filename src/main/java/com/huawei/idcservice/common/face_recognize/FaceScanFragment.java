/*
 * Captures and checks faces from camera preview frames shown in a fixed 3:4 surface. onViewCreated
 * calls initViews, which starts the detect thread, sizes the views, hooks the surface and loads
 * the models once. onResume opens the camera and posts margin setup and face-feature reload to one
 * handler, so those SDK calls run in post order on one thread. A frameLocked gate guarded by
 * previewLock drops frames while one is being detected. detectFace then registers a face, reports
 * success to the OnResultListener, or shows a tip and reopens the gate.
 */
package com.huawei.idcservice.common.face_recognize;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.common.face_recognize.util.AbstractCameraUtil;
import com.huawei.idcservice.common.face_recognize.util.CameraUtil;
import com.huawei.idcservice.common.face_recognize.util.FaceppUtil;
import com.huawei.idcservice.common.face_recognize.util.IPreviewCallback;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.megvii.facepp.sdk.Lite;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FaceScanFragment extends Fragment implements IPreviewCallback {

    protected AbstractCameraUtil cameraUtil;

    protected SurfaceView surfaceView;

    protected Handler handler;

    protected Lite faceLite;

    /**
     * Started at most once, in initViews; its looper backs handler, so all posted SDK work runs
     * serially on this thread.
     */
    protected HandlerThread detectThread = new HandlerThread("detect");

    protected MultiScreenTool screenTool = null;

    private ImageView faceBackView;

    /**
     * Held by the posted reset task so that clearing faces and reloading the feature happen as one
     * step.
     */
    private final Object handleLock = new Object();

    private final Object previewLock = new Object();

    /**
     * Starts true so no frame is processed before startPreview clears it. onPreviewFrame sets it
     * while a frame is in flight, and detectFace or startPreview clears it again.
     */
    private boolean frameLocked = true;

    protected int previewWidth;

    protected int previewHeight;

    protected int cameraAngle;

    protected boolean useFrontCamera = false;

    /**
     * Set by pauseCamera and cleared by restartPreview; while it is set, onPreviewFrame drops
     * frames even if the gate is open.
     */
    private boolean cameraStopped = false;

    /**
     * When true, onPause leaves the SurfaceView visible.
     */
    public boolean keepSurfaceVisible = false;

    private SurfaceHolder surfaceHolder;

    private OnResultListener resultListener;

    private TextView tipText;

    /**
     * Makes detectFace choose between registering a face (storing it and returning the frame) and
     * verifying one.
     */
    private boolean registerMode = false;

    /**
     * Scratch arrays passed to the SDK feature calls in loadFaceFeature and in register mode.
     */
    byte[] detectBuffer = new byte[10000];

    byte[] featureBuffer = new byte[40000];

    /**
     * Counts detection results equal to 1; only restartPreview resets it, so other results in
     * between do not clear it.
     */
    private int failCount = 0;

    /**
     * Fits the surface frame to a 3:4 width-to-height box set at three quarters of the limiting
     * screen side. On a 1080x2160 screen the ratio 0.5 is below 0.75, so the box is 810 wide and
     * 1080 high; on 1920x1080 it is 810 high and 607 wide.
     */
    private void initLayoutSize(View view) {
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fl_surface);
        ViewGroup.LayoutParams surfaceLayoutParams = frameLayout.getLayoutParams();
        int width = MyApplication.getScreenWidth();
        int height = MyApplication.getScreenHeight();
        if (width * 1.0f / height < 0.75f) {
            surfaceLayoutParams.width = width * 3 / 4;
            surfaceLayoutParams.height = (int) (surfaceLayoutParams.width / 0.75f);
        } else {
            surfaceLayoutParams.height = height * 3 / 4;
            surfaceLayoutParams.width = (int) (surfaceLayoutParams.height * 0.75f);
        }
        frameLayout.setLayoutParams(surfaceLayoutParams);

        // 设置surface下方的文本高度
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        ViewGroup.LayoutParams tipLayoutParams = tipText.getLayoutParams();
        // The tip fills the part of the frame below a square as wide as the frame: 1080 - 810 =
        // 270 in the first example.
        tipLayoutParams.height = surfaceLayoutParams.height - surfaceLayoutParams.width;
        tipText.setLayoutParams(tipLayoutParams);

        // 设置人脸背景图高度与surface宽度相同
        faceBackView = (ImageView) view.findViewById(R.id.face_back);
        ViewGroup.LayoutParams trackBallLayoutParams = faceBackView.getLayoutParams();
        trackBallLayoutParams.height = surfaceLayoutParams.width;
        faceBackView.setLayoutParams(trackBallLayoutParams);
    }

    /**
     * 加载模型
     */
    private void initModel() {
        // The path of the copied liveness model is passed to Lite.d() later in this method.
        String dlcModel = FaceppUtil.saveRawResourceToFile(getActivity(), R.raw.panorama_mgb, "model", "liveness1.dlc");

        // 载入模型
        File modelPath = getActivity().getExternalFilesDir("megvii");
        if (modelPath != null) {
            if (!modelPath.exists()) {
                // If the directory cannot be created, the method returns and skips every later
                // Lite.d() call here.
                if (!modelPath.mkdirs()) {
                    return;
                }
            }
            try {
                Lite.d().a(modelPath.getCanonicalPath());
            } catch (IOException e) {
                // A failure to resolve the path is only logged, and setup continues with the
                // remaining calls.
                Log.d("", e.getMessage() + Arrays.toString(e.getStackTrace()));
            }
        }

        byte[] faceppBytes = FaceppUtil.readRawResourceBytes(getActivity().getApplicationContext(), R.raw.megviifacepp_model);
        Lite.d().a(dlcModel, "", faceppBytes);
        Lite.d().b();
        // clearFaces uses faceLite, which initViews assigns before it calls this method.
        clearFaces();
        Lite.d().c();
    }

    /**
     * 加载人脸信息
     */
    private void loadFaceFeature() {
        // Returns early when there is no SDK instance, and proceeds only when faceLite.a() returns
        // zero or less.
        if (faceLite == null) {
            return;
        }
        int faceCount = faceLite.a();
        if (faceCount > 0) {
            return;
        }
        // The string saved under "faceId", or the given default, is converted back to bytes, and a
        // result shorter than 20 bytes ends the method.
        String faceFeatureString = SharedPreferencesUtil.getInstance().getString("faceId", "err");
        byte[] faceFeatureBytes = FaceppUtil.stringToBytes(faceFeatureString);
        if (faceFeatureBytes.length < 20) {
            return;
        }
        int[] faceno = new int[1];
        // Retries the same call up to 100 times and stops at the first zero result. previewWidth,
        // previewHeight and cameraAngle must already be set by startPreview, which onResume runs
        // before posting this.
        for (int i = 0; i < 100; i++) {
            int result = faceLite.a(faceFeatureBytes, previewWidth, previewHeight, cameraAngle, true,
                    detectBuffer, featureBuffer, faceno);
            if (result == 0) {
                break;
            }
        }
    }

    /**
     * 打开摄像头作为输入源
     */
    private void startPreview() {
        // Opens the gate so the first frame after the camera opens is processed.
        frameLocked = false;
        FaceppUtil.acquireWakeLock(getActivity());
        // 打开摄像头作为输入源
        cameraUtil.openCamera(useFrontCamera, getActivity(), null);
        // Raises the zoom by two steps, when it is supported and stays below the maximum, before
        // the preview size is read.
        adjustZoom(true, cameraUtil.getCamera(), 2);
        cameraAngle = cameraUtil.getRotationAngle();
        previewWidth = cameraUtil.getPreviewWidth();
        previewHeight = cameraUtil.getPreviewHeight();
        // The margins are one percent of each preview side: with width 640 and height 480, dt is
        // 4, db 6, dl 476 and dr 634.
        final int dt = (int) (cameraUtil.getPreviewHeight() * 0.01f);
        final int db = (int) (cameraUtil.getPreviewWidth() * 0.01f);
        final int dl = cameraUtil.getPreviewHeight() - dt;
        final int dr = cameraUtil.getPreviewWidth() - db;
        // Posted so these SDK calls run on the detect thread, ahead of the face reload that
        // resetDetector posts next.
        handler.post(() -> {
            faceLite.b();
            faceLite.a(dt, db, dl, dr);
        });
        // Set last, after the sizes used by onPreviewFrame and detectFace are stored.
        cameraUtil.setPreviewCallback(this);
    }

    /**
     * 重新设置检测器
     */
    private void resetDetector() {
        // Runs on the detect thread, after anything posted earlier such as startPreview's margin
        // setup.
        handler.post(() -> {
            synchronized (handleLock) {
                clearFaces();
                loadFaceFeature();
            }
        });
    }

    /**
     * 此处是用SurfaceHolder来往SurfaceView上面贴图像的预览帧
     */
    private void initSurface() {
        // Throws NullPointerException if the fragment has no view; initViews calls this from
        // onViewCreated, after the view exists.
        Objects.requireNonNull(getView()); // 非空检查
        surfaceView = (SurfaceView) getView().findViewById(R.id.sv_camera);
        surfaceHolder = surfaceView.getHolder();
        // 保持屏幕常亮
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Preview starts only once the surface exists, and a saved zoom of -1 leaves the
                // zoom unchanged.
                cameraUtil.setDisplayOrientation(90);
                cameraUtil.startPreview(surfaceHolder);
                // 设置摄像头缩放比例
                int zoom = MyApplication.getSavedZoom();
                if (zoom != -1) {
                    cameraUtil.setZoom(zoom);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    public void releaseCamera() {
        cameraUtil.stopPreview();
    }

    /**
     * Unlike releaseCamera, this also sets cameraStopped, so frames are dropped until
     * restartPreview runs.
     */
    public void pauseCamera() {
        cameraStopped = true;
        cameraUtil.stopPreview();
    }

    /**
     * Shows the tip again, restarts the preview on the existing holder, reapplies the saved zoom,
     * and clears both failCount and cameraStopped. It leaves frameLocked unchanged.
     */
    public void restartPreview() {
        Objects.requireNonNull(getView());
        getView().findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        cameraUtil.setDisplayOrientation(90);
        cameraUtil.startPreview(surfaceHolder);
        int zoom = MyApplication.getSavedZoom();
        if (zoom != -1) {
            cameraUtil.setZoom(zoom);
        }
        failCount = 0;
        cameraStopped = false;
    }

    /**
     * 提供Fragment的内容
     *
     * @param inflater           用于布局Fragment的内容
     * @param container          parent View
     * @param savedInstanceState saved state
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * 当Fragment被销毁时调用
     */
    @Override
    public void onDestroy() {
        cameraUtil.release();
        super.onDestroy();
    }

    /**
     * 当Activity暂停(不可视)时释放摄像头
     */
    @Override
    public void onPause() {
        super.onPause();
        FaceppUtil.releaseWakeLock();
        cameraUtil.release();
        // Hiding the SurfaceView releases its surface, and making it visible in onResume lets
        // surfaceCreated run again and restart the preview.
        if (surfaceView != null && !keepSurfaceVisible) {
            surfaceView.setVisibility(View.GONE);
        }
    }

    /**
     * 摄像头预览的回调
     *
     * @param data   原始图像数据
     * @param camera Camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The check and the set happen under previewLock, so only one caller moves the gate from
        // open to closed; later frames return at once until it reopens.
        synchronized (previewLock) {
            if (!frameLocked) {
                if (cameraStopped) {
                    return;
                }
                frameLocked = true;
            } else {
                return;
            }
        }
        // The frame array is handed to the detect thread, and previewWidth and previewHeight are
        // read there when the task runs.
        handler.post(() -> detectFace(data, previewWidth, previewHeight));
    }

    /**
     * 当Activity可视时打开摄像头。
     */
    @Override
    public void onResume() {
        super.onResume();
        startPreview();
        resetDetector();
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scaling tool follows the orientation the activity requested, and scaling runs after
        // initViews has set explicit sizes.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenTool = MultiScreenTool.getLandscapeTool();
        } else {
            screenTool = MultiScreenTool.getPortraitTool();
        }
        initViews(view);
        screenTool.scaleViewHierarchy(view);
    }

    /**
     * 初始化各个view
     *
     * @param view 整个界面的view
     */
    public void initViews(View view) {

        // Starts the detect thread on the first call only. Thread.start throws
        // IllegalThreadStateException when called a second time.
        if (detectThread.getState() == Thread.State.NEW) {
            detectThread.start();
        }
        if (detectThread != null) {
            // getLooper waits until the started thread has prepared its looper, so handler is
            // ready before any post.
            handler = new Handler(detectThread.getLooper());
        }

        cameraUtil = new CameraUtil();
        // 返回按钮
        Button backBtn = (Button) view.findViewById(R.id.btn_back);
        ViewGroup.LayoutParams layoutParams = backBtn.getLayoutParams();
        // Makes the back button square, using its layout width.
        layoutParams.height = layoutParams.width;
        backBtn.setLayoutParams(layoutParams);
        // setResultListener must be called before the button is tapped.
        backBtn.setOnClickListener(btn -> resultListener.onCancel());

        initLayoutSize(view);
        initSurface();

        // The models load only the first time, and a recreated view reuses the existing instance.
        if (faceLite == null) {
            faceLite = Lite.d();
            initModel();
        }
    }

    public void setRegisterMode(boolean mode) {
        registerMode = mode;
    }

    /**
     * 根据错误码显示提示
     *
     * @param resultCode 错误码
     */
    private void showResultTip(int resultCode) {
        // Maps SDK result codes to tip strings; unlisted codes fall back to the
        // unlock_failed_argument text, which code 1 also uses.
        Map<Integer, Integer> resultMap = new HashMap<>();
        resultMap.put(13, R.string.unlock_failed_warning);
        resultMap.put(11, R.string.unlock_failed_offset_bottom);
        resultMap.put(8, R.string.unlock_failed_offset_left);
        resultMap.put(10, R.string.unlock_failed_offset_right);
        resultMap.put(9, R.string.unlock_failed_offset_top);
        resultMap.put(4, R.string.unlock_failed_quality);
        resultMap.put(7, R.string.unlock_failed_face_large);
        resultMap.put(6, R.string.unlock_failed_face_small);
        resultMap.put(3, R.string.unlock_failed);
        resultMap.put(5, R.string.unlock_failed_warning);
        resultMap.put(26, R.string.bad_light);
        resultMap.put(15, R.string.txt_camera_success_left);
        resultMap.put(17, R.string.txt_camera_success_right);
        resultMap.put(18, R.string.txt_camera_success_down);
        resultMap.put(16, R.string.txt_camera_success_top);
        resultMap.put(19, R.string.unlock_camera_steady);
        resultMap.put(20, R.string.attr_blur);
        resultMap.put(21, R.string.attr_eye_occlusion);
        resultMap.put(23, R.string.attr_mouth_occlusion);
        resultMap.put(1, R.string.unlock_failed_argument);
        resultMap.put(28, R.string.unlock_failed_face_blur);
        resultMap.put(27, R.string.unlock_failed_face_multi);
        resultMap.put(29, R.string.unlock_failed_face_not_complete);
        resultMap.put(30, R.string.attr_light_dark);
        resultMap.put(31, R.string.attr_light_high);
        resultMap.put(32, R.string.attr_light_shadow);
        resultMap.put(14, R.string.not_live);
        resultMap.put(12, R.string.unauthorized_user);
        resultMap.put(22, R.string.attr_eye_close);
        Integer resTemp = resultMap.get(resultCode);
        if (resTemp == null) {
            resTemp = R.string.unlock_failed_argument;
        }
        final int res = resTemp;
        // Code 14 also triggers faceLite.c() before the tip is shown.
        if (resultCode == 14) {
            faceLite.c();
        }
        // This runs on the detect thread, so the text and image change on the UI thread, and
        // nothing changes once the fragment has no activity. Only the unlock_camera_steady tip
        // uses the face_back_right image.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                    tipText.setText(getResources().getString(res));
                    if (res == (R.string.unlock_camera_steady)) {
                        faceBackView.setImageResource(R.drawable.face_back_right);
                    } else {
                        faceBackView.setImageResource(R.drawable.face_back_error);
                    }
            });
        }
    }

    public int getLayoutId() {
        return R.layout.face_scan_frag;
    }

    public void setResultListener(OnResultListener callback) {
        resultListener = callback;
    }

    /**
     * Lets a host open or close the frame gate directly, without taking previewLock.
     */
    public void setFrameLocked(boolean locked) {
        frameLocked = locked;
    }

    /**
     * Calls faceLite.a(i) for each index below the value of faceLite.a(), and requires faceLite to
     * be set.
     */
    public void clearFaces() {
        int faceCount = faceLite.a();
        for (int i = 0; i < faceCount; i++) {
            faceLite.a(i);
        }
    }

    /**
     * 检测人脸信息
     */
    private void detectFace(byte[] data, int w, int h) {
        // Runs on the detect thread for one frame at a time. The attribute call always runs, and
        // in register mode its result is replaced by the feature call's result.
        int[] faceno = new int[1];
        int[] attributes = new int[20];
        int ret;
        if (faceLite != null) {
            ret = faceLite.a(data, w, h, cameraAngle, true, false, attributes);
            if (registerMode) {
                ret = faceLite.a(data, w, h, cameraAngle, true, detectBuffer, featureBuffer, faceno);
                // On a zero result, the raw frame converted by bytesToString is stored under
                // "faceId" and the frame goes to onFaceImage. The gate stays closed, so detection
                // stops until startPreview or setFrameLocked reopens it.
                if (ret == 0 && resultListener != null) {
                    SharedPreferencesUtil.getInstance().putString("faceId", FaceppUtil.bytesToString(data));// 注册成功
                    resultListener.onFaceImage(data);// 发回摄像头帧数据
                    return;
                }
            } else {
                // A zero result reports success once and leaves the gate closed. Without a
                // listener, a zero result in either mode triggers no callback and also leaves the
                // gate closed.
                if (ret == 0) {
                    if (resultListener != null) {
                        resultListener.onResult(true);
                        return;
                    }
                }
            }

            if (ret != 0) // 不成功
            {
                // Only result 1 counts toward the fallback. On the sixth such result,
                // "faceDefaultPreview" is saved and the camera restarts; startPreview reopens the
                // gate and restartPreview resets failCount, so the method returns without showing
                // a tip.
                if (ret == 1) {
                    failCount++;// 识别失败超过5次时使用默认预览方案
                    if (failCount > 5) {
                        Log.d("", "set default preview");
                        SharedPreferencesUtil.getInstance().putBoolean("faceDefaultPreview", true);
                        releaseCamera();
                        startPreview();
                        restartPreview();
                        return;
                    }
                }
                showResultTip(ret);
                // Reopening the gate under previewLock lets the next preview frame through.
                synchronized (previewLock) {
                    frameLocked = false;
                }
            }
        } else {
            Log.d("", "lite = null");
        }
    }

    /**
     * 调节摄像头的缩放
     *
     * @param isIncrease 是否增大,否则减小
     * @param camera     要调节的摄像头
     * @param step       缩放步长
     */
    private void adjustZoom(boolean isIncrease, Camera camera, int step) {
        // Does nothing without a camera or zoom support. An increase from zoom 0 with step 2 and
        // maximum 10 gives 2, and a decrease happens only when the current zoom exceeds the step.
        // The new value is stored through MyApplication.setZoom before it is applied.
        if (camera == null) {
            return;
        }
        // 调焦
        Camera.Parameters p = camera.getParameters();
        // 检查设备是否支持缩放功能
        if (p.isZoomSupported()) {
            // 获取最大的缩放值
            int maxZoom = p.getMaxZoom();
            // 获取当前镜头的缩放值
            int zoom = p.getZoom();
            if (isIncrease && zoom + step < maxZoom) {
                zoom += step;
            } else if (zoom > 0 && zoom > step) {
                zoom -= step;
            }
            // 保存修改后的缩放值
            MyApplication.setZoom(zoom);
            p.setZoom(zoom);
            camera.setParameters(p);
        }
    }

}
