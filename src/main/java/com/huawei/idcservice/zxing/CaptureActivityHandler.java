/*
 * Drives the decode loop between the camera and a DecodeRunnable running on its own executor
 * thread. The constructor starts the preview and, because state begins at SUCCESS, submits the
 * runnable and asks for a preview frame to be sent to the runnable's handler as a decode message.
 * A decode_succeeded message passes the Result to the activity, and decode_failed requests another
 * frame at once. restart_preview starts a new round only after a success. quitSync stops the
 * preview, tells the decode handler to quit and drops any pending result messages.
 */
package com.huawei.idcservice.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.huawei.idcservice.R;

import java.util.concurrent.Executors;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 *
 */
public class CaptureActivityHandler extends Handler {

    private final CaptureBaseActivity activity;
    private final DecodeRunnable decodeRunnable;
    private final CameraManager cameraManager;
    /**
     * SUCCESS allows a new round, PREVIEW means a frame is being decoded, and DONE is set on quit.
     */
    private State state;

    public CaptureActivityHandler(CaptureBaseActivity activity, CameraManager cameraManager) {
        this.activity = activity;
        this.decodeRunnable = new DecodeRunnable(activity);
        this.state = State.SUCCESS;
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        requestDecode(decodeRunnable);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            requestDecode(decodeRunnable);
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            // state is set back to SUCCESS first, so a later restart_preview can start a new
            // round.
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            // We're decoding as fast as possible, so when one decode fails,
            // start another.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeRunnable.getHandler(), R.id.decode);
        } else if (message.what == R.id.return_scan_result) {
            activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
            activity.finish();
        }
    }

    public void quitSync() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeRunnable.getHandler(), R.id.quit);
        quit.sendToTarget();
        // 清除尚未处理的解码结果消息
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * 请求解码
     * success：解码成功 preview：解码失败，重新请求预览图像
     */
    private void requestDecode(DecodeRunnable runnable) {
        // A restart while a round is already running is ignored; each new round submits the
        // runnable to a new single-thread executor.
        if (state == State.SUCCESS) {
            Executors.newSingleThreadExecutor().submit(decodeRunnable);
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(runnable.getHandler(), R.id.decode);
        }
    }

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

}
