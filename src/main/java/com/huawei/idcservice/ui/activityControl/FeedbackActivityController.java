/*
 * Submits a user feedback entry to a server and reports the outcome to a caller on the main
 * thread. submitFeedback resolves the server URL from the activity, fills a reused
 * FeedbackRequestBody and runs SubmitFeedbackTask through ThreadUtil. The task posts the body's
 * parameters with HttpUtils, parses the reply into a FeedbackHtmlEntry and sends message 16 or 32
 * to callbackHandler. callbackHandler then calls onSucceeded or onFailed on the SubmitCallback.
 * The activity and callback are held only through weak references. FeedbackTextWatcher is a
 * separate helper that reports whether an edited text is longer than a limit.
 */
package com.huawei.idcservice.ui.activityControl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.huawei.idcservice.domain.FeedbackHtmlEntry;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.global.ThreadUtil;
import com.huawei.idcservice.protocol.http.Entry;
import com.huawei.idcservice.protocol.http.HttpClient;
import com.huawei.idcservice.protocol.http.HttpUtils;
import com.huawei.idcservice.protocol.http.ReqTag;
import com.huawei.idcservice.ui.activity.FeedbackActivity;
import com.huawei.idcservice.util.ServerUtil;
import com.huawei.idcservice.util.Write;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FeedbackActivityController {
    private HttpUtils httpUtils = HttpUtils.getInstance();

    private WeakReference<FeedbackActivity> activityRef;

    private FeedbackRequestBody requestBody;

    private WeakReference<SubmitCallback> callbackRef;

    /**
     * Set on each submit and read by the task when it posts, so submitFeedback must run before the
     * task.
     */
    private String baseUrl = "";

    /**
     * Bound to the main looper, so both callback methods run on the UI thread whatever thread the
     * HTTP reply comes on.
     */
    private Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = "";
            if (msg.obj instanceof String) {
                message = (String) msg.obj;
            }

            // callbackRef is set in submitFeedback before the task runs; if the caller's callback
            // has been collected, the result only gets a debug log line.
            if (callbackRef.get() == null) {
                Write.debug("[" + getClass().getSimpleName() + "] feedback request completed: " + message + ", callback is null");
                return;
            }

            switch (msg.what) {
                case 16:
                    callbackRef.get().onSucceeded(message);
                    break;
                case 32:
                    callbackRef.get().onFailed(message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Declared after callbackHandler, so the handler is already built when this initializer runs;
     * one task instance is reused for every submission.
     */
    private SubmitFeedbackTask submitTask = new SubmitFeedbackTask(callbackHandler);

    public FeedbackActivityController(FeedbackActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void submitFeedback(String title, String content, SubmitCallback callback) {
        baseUrl = ServerUtil.getServerUrl(activityRef.get());
        callbackRef = new WeakReference<>(callback);

        FeedbackRequestBody body  = buildRequestBody(title, content);

        submitTask.setRequestBody(body);
        ThreadUtil.execute(submitTask);
    }

    private FeedbackRequestBody buildRequestBody(String title, String content) {
        // One body is reused: reset clears the per-request fields, but cmd, deviceId, serviceType,
        // toolName and source are left out of it, and deviceId is reassigned just below.
        if (requestBody == null) requestBody = new FeedbackRequestBody();
        requestBody.reset();
        requestBody.title = title;
        requestBody.content = content;
        requestBody.deviceId = GlobalStore.getDeviceId();
        // GlobalStore.getProject() must return a project here, since its id is read without a null
        // check.
        requestBody.projectId = GlobalStore.getProject().getProjectId();
        requestBody.level = String.valueOf(1);
        requestBody.appVersion = "1.1.00.110";
        return requestBody;
    }

    private class SubmitFeedbackTask implements Runnable {
        private Handler handler;
        private FeedbackRequestBody requestBody;

        private SubmitFeedbackTask(Handler handler) {
            this.handler = handler;
        }

        public void setRequestBody(FeedbackRequestBody body) {
            this.requestBody = body;
        }

        public void run() {
            if (!isParamsValid()) {
                return;
            }

            // Success and failure replies go through the same parsing, because the outcome is
            // judged from the reply body, not from which callback fired.
            httpUtils.postAsync(baseUrl, requestBody.toParams(), ReqTag.SUBMIT_FEEDBACK, new HttpClient.Callback() {
                @Override
                public void onSuccess(Entry entry) {
                    handleResponse(entry);
                }

                @Override
                public void onFailure(Entry entry) {
                    handleResponse(entry);
                }
            });
        }

        private boolean isParamsValid() {
            // Fails early through the same message path when the activity has been collected or no
            // body was set, so the callback still hears back.
            if (activityRef.get() == null || requestBody == null) {
                sendFailure("invalid params: Null object: activity.get() = " + activityRef.get() + ", body = " + requestBody);
                return false;
            }

            return true;
        }

        private void handleResponse(Entry entry) {
            // Parses a fresh Entry filled from the reply through reset().copyFrom.
            Entry newEntry = new Entry().reset().copyFrom(entry);
            String message = newEntry.getBody();
            String errMsg = newEntry.getMessage();
            FeedbackHtmlEntry htmlEntry = new FeedbackHtmlEntry(message).parse();
            String codeStr = htmlEntry.getCode();
            String responseCmd = htmlEntry.getCmd();

            // Checks run in order: the reply command must be AddFeedbackQuestion, the code must be
            // non-empty, then it must parse as an int; the first check that fails sends a failure
            // with errMsg attached.
            if (!"AddFeedbackQuestion".equals(responseCmd)) {
                sendFailure("error response cmd: "
                        + " request cmd = " + requestBody.cmd
                        + ", response cmd = " + responseCmd
                        + " errMsg: " + errMsg);
                return;
            }

            if (TextUtils.isEmpty(codeStr)) {
                sendFailure("error response code: "
                        + " request code = " + codeStr
                        + "errMsg: " + errMsg);
                return;
            }

            int resultCode;
            try {
                resultCode = Integer.parseInt(codeStr);
            } catch (NumberFormatException e) {
                sendFailure("error parse code: "
                        + " request code = " + codeStr
                        + "errMsg: " + errMsg);
                return;
            }

            dispatchResult(resultCode, htmlEntry, errMsg);
        }

        private void dispatchResult(int result, FeedbackHtmlEntry entry, String errMsg) {
            String extra = "description: " + entry.getDescription() + ", code: " + entry.getCode() + "errMsg: " + errMsg ;
            // Only code 0 counts as success; a parsed 2, for example, still goes to onFailed with
            // the description and code.
            if (result == 0) {
                sendSuccess(extra);
            } else {
                sendFailure(extra);
            }
        }

        private void sendSuccess(String message) {
            // Messages 16 and 32 are the two values that callbackHandler's switch maps to
            // onSucceeded and onFailed.
            Message m = handler.obtainMessage(16);
            sendMessage(m, message);
        }

        private void sendFailure(String message) {
            Message m = handler.obtainMessage(32);
            sendMessage(m, message);
        }

        private void sendMessage(Message m, String message) {
            m.obj = message;
            m.sendToTarget();
        }
    }

    private static class FeedbackRequestBody {

        private String cmd = "AddFeedbackQuestion";

        private String deviceId = "";

        private String title = "";

        private String content = "";

        private String level = "";

        private String projectId = "";

        private String serviceType = "tools_Energy";

        private String toolName = "tools_Energy_iDC";

        private String appVersion = "";

        private String source = "tools";

        private String character = "";

        private String description = "";

        private String remark = "";

        private String ccUser = "";

        private String userId = "";

        private Map<String, String> toParams() {
            // Thirteen entries are put: description and remark stay on the body but are not sent,
            // and content is sent under the key contentStr.
            Map<String, String> params = new HashMap<>(15);
            params.put("CMD", cmd);
            params.put("deviceId", deviceId);
            params.put("title", title);
            params.put("contentStr", content);
            params.put("level", level);
            params.put("character", character);
            params.put("serviceType", serviceType);
            params.put("toolName", toolName);
            params.put("appVersion", appVersion);
            params.put("ccUser", ccUser);
            params.put("projectId", projectId);
            params.put("source", source);
            params.put("userId", userId);

            return params;
        }

        private void reset() {
            title = "";
            content = "";
            level = "";
            character = "";
            ccUser = "";
            projectId = "";
            userId = "";
            description = "";
            remark = "";
            appVersion = "";
        }
    }

    public static abstract class FeedbackTextWatcher implements TextWatcher {
        private int maxLength;

        protected FeedbackTextWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void afterTextChanged(Editable s) {
            // The flag passed is true when the text is longer than maxLength; with maxLength 10,
            // eleven characters give true, while ten characters or a null Editable give false.
            isValid(s != null && s.length() > maxLength);
        }

        public abstract void isValid(boolean valid);
    }

    public interface SubmitCallback {
        void onSucceeded(String extra);
        void onFailed(String extra);
    }
}
