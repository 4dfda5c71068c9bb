/*
 * Fetches the current project's feedback history from the server on a worker thread and reports
 * the outcome on the main thread through a weakly held Callback. loadHistory captures the server
 * URL and callback, refills the reused request body with device and project ids, and hands the
 * reused task to ThreadUtil. The task posts the body as form parameters, checks the reply's
 * command and code, parses its task payload into Feedback objects and stores them in feedbackList.
 * Outcomes travel as handler messages: 16 carries success text, 32 carries failure text, 17
 * signals that parsing ended.
 */
package com.huawei.idcservice.ui.activityControl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.idcservice.domain.Feedback;
import com.huawei.idcservice.domain.FeedbackHtmlEntry;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.global.ThreadUtil;
import com.huawei.idcservice.protocol.http.Entry;
import com.huawei.idcservice.protocol.http.HttpUtils;
import com.huawei.idcservice.protocol.http.ReqTag;
import com.huawei.idcservice.ui.activity.HistoryFeedbackActivity;
import com.huawei.idcservice.util.JsonUtil;
import com.huawei.idcservice.util.ServerUtil;
import com.huawei.idcservice.util.Write;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryFeedbackActivityController {

    /**
     * Seconds-precision pattern whose parse results serve as sort keys in sortByCreateTime.
     */
    private static final SimpleDateFormat DATE_FORMAT;

    static {
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    /**
     * The worker replaces this reference rather than mutating the list, so each callback receives
     * whichever list is current when its message is handled.
     */
    private List<Feedback> feedbackList = new ArrayList<Feedback>(16);

    private HttpUtils httpUtils = HttpUtils.getInstance();

    /**
     * Weak references keep the controller from holding the activity or callback alive; once the
     * callback is collected, incoming messages are only logged.
     */
    private WeakReference<HistoryFeedbackActivity> activityRef;

    private WeakReference<Callback> callbackRef;

    private String serverUrl = "";

    /**
     * Bound to the main looper, so every Callback method runs on the UI thread whichever thread
     * posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages sent with sendEmptyMessage(17) carry no obj and arrive here as an empty
            // string.
            String obj = msg.obj instanceof String
                    ? (String)msg.obj
                    : "";
            // callbackRef is assigned in loadHistory before the task is submitted, so it is set by
            // the time any message arrives.
            if (callbackRef.get() == null) {
                Write.logDebug(
                        "[" + getClass().getSimpleName() + "] feedback request completed: " + obj + ", callback is null");
                return;
            }
            // After a request has been made, run sends 17 following whatever 16 or 32 it produced
            // while parsing; when hasValidParams fails, only 32 is sent.
            switch (msg.what) {
            case 16: {
                callbackRef.get().onSucceeded(obj);
                return;
            }
            case 32: {
                callbackRef.get().onFailed(feedbackList, obj);
                return;
            }
            case 17: {
                callbackRef.get().onParsed(feedbackList);
                return;
            }
            default: {
                return;
            }
            }
        }
    };

    /**
     * A single task instance is reused across loadHistory calls, and each call overwrites its body
     * before the task is submitted.
     */
    private HistoryFeedbackTask task = new HistoryFeedbackTask(handler);

    /**
     * Created on first use and then mutated in place by buildRequestBody.
     */
    private HistoryFeedbackRequestBody requestBody;

    public HistoryFeedbackActivityController(HistoryFeedbackActivity activity) {
        activityRef = new WeakReference<HistoryFeedbackActivity>(activity);
    }

    public void loadHistory(Callback callback) {
        serverUrl = ServerUtil.getServerUrl(activityRef.get());
        callbackRef = new WeakReference<Callback>(callback);
        task.setRequestBody(buildRequestBody());
        ThreadUtil.execute(task);
    }

    @SuppressLint("MissingPermission")
    private HistoryFeedbackRequestBody buildRequestBody() {
        if (requestBody == null) {
            requestBody = new HistoryFeedbackRequestBody();
        }
        requestBody.clearProjectId();
        String deviceId = GlobalStore.getDeviceId();
        // The telephony id is used only when the global store has none and the activity is still
        // reachable; SuppressLint silences the missing-permission lint check for this call.
        if (activityRef.get() != null && TextUtils.isEmpty(deviceId)) {
            deviceId = ((TelephonyManager)activityRef.get().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        // Requires a current project in GlobalStore, because getProjectId is called on it
        // directly.
        String projectId = GlobalStore.getCurrentProject().getProjectId();
        requestBody.deviceId = deviceId;
        requestBody.projectId = projectId;
        return requestBody;
    }

    /**
     * Always returns a new list and never reorders the argument; null or empty input gives an
     * empty list. Sorting is ascending by createTime, and Collections.sort is stable, so equal
     * times keep their input order.
     */
    public List<Feedback> sortByCreateTime(List<Feedback> feedbackList) {
        List<Feedback> result;
        if (feedbackList == null || feedbackList.isEmpty()) {
            result = new ArrayList<Feedback>(0);
        } else {
            result = new ArrayList<Feedback>(feedbackList);
            Collections.sort(result, new Comparator<Feedback>() {

                @Override
                public int compare(Feedback left, Feedback right) {
                    return compareByTime(left, right);
                }

                public int compareByTime(Feedback left, Feedback right) {
                    // Taking the sign of the long difference, instead of casting it to int, keeps
                    // the result correct for gaps beyond the int range; two times 1000 ms apart
                    // give -1.
                    long cmp = getTimeMillis(left) - getTimeMillis(right);
                    return Long.signum(cmp);
                }

                private long getTimeMillis(Feedback feedback) {
                    String createTime = feedback.getCreateTime();
                    // A createTime that fails to parse keeps 0 and therefore sorts ahead of every
                    // date after the epoch.
                    long millis = 0;
                    try {
                        millis = DATE_FORMAT.parse(createTime).getTime();
                    } catch (ParseException e) {
                        Write.logDebug(e.getLocalizedMessage());
                    }
                    return millis;
                }
            });
        }
        return result;
    }

    /**
     * Serialized as form parameters by toParams; cmd is also compared with the command echoed in
     * the reply.
     */
    private static class HistoryFeedbackRequestBody {

        private String cmd = "GetFeedbackQuestion";

        private String deviceId = "";

        private String projectId = "";

        private String serviceType = "tools_Energy";

        private String toolName = "tools_Energy_iDC";

        private Map<String, String> toParams() {
            Map<String, String> params = new HashMap<String, String>(15);
            params.put("CMD", cmd);
            params.put("deviceId", deviceId);
            params.put("serviceType", serviceType);
            params.put("toolName", toolName);
            params.put("projectId", projectId);
            return params;
        }

        private void clearProjectId() {
            projectId = "";
        }
    }

    private class HistoryFeedbackTask implements Runnable {

        private Handler handler;

        private HistoryFeedbackRequestBody requestBody;

        private HistoryFeedbackTask(Handler handler) {
            this.handler = handler;
        }

        public void setRequestBody(HistoryFeedbackRequestBody requestBody) {
            this.requestBody = requestBody;
        }

        @Override
        public void run() {
            // Missing activity or body ends the run after a single failure message, with no
            // request made.
            if (!hasValidParams()) {
                return;
            }
            // The shared list is replaced with an empty one before the request, so during the
            // request it is empty to any reader.
            HistoryFeedbackActivityController.this.feedbackList = new ArrayList<Feedback>(16);
            // A blocking call, which is why it runs on the ThreadUtil worker and not on the main
            // thread.
            Entry response = httpUtils.post(serverUrl, requestBody.toParams(), ReqTag.HISTORY_FEEDBACK);
            // A null reply is reported as a failure, and parsing then continues with an empty
            // payload.
            if (response == null) {
                sendFailure("error response: null, request cmd = " + requestBody.cmd);
            }
            String task = response == null ? "" : parseResponse(response);
            List<Feedback> feedbackList = JsonUtil.parseList(task, Feedback.class);
            // Copying into a fresh ArrayList gives the controller its own mutable list, separate
            // from the object the parser returned.
            HistoryFeedbackActivityController.this.feedbackList = new ArrayList<Feedback>(feedbackList);
            handler.sendEmptyMessage(17);
        }

        private boolean hasValidParams() {
            if (activityRef.get() != null && requestBody != null) {
                return true;
            }
            sendFailure("invalid params: Null object: activity.get() = "
                    + activityRef.get() + ", body = " + requestBody);
            return false;
        }

        private String parseResponse(Entry response) {
            Entry responseCopy = new Entry().reset().copyFrom(response);
            String task = responseCopy.getBody();
            String errMsg = responseCopy.getMessage();
            FeedbackHtmlEntry htmlEntry = new FeedbackHtmlEntry(task).parse();
            String codeStr = htmlEntry.getCode();
            int code = 0;
            String responseCmd = htmlEntry.getCmd();
            // Checks run in order: the command echo must match, then the code must be present,
            // numeric and zero. Each failed check sends 32 and returns null. A code of "0" leads
            // to success, while "5" sends the description text as a failure.
            if (!requestBody.cmd.equals(responseCmd)) {
                sendFailure("error response cmd:  request cmd = "
                        + requestBody.cmd + ", response cmd = " + responseCmd + " errMsg: " + errMsg);
                return null;
            }
            if (TextUtils.isEmpty(codeStr)) {
                sendFailure("error response code:  request code = " + codeStr + ", errMsg: " + errMsg);
                return null;
            } else {
                try {
                    code = Integer.parseInt(codeStr);
                } catch (NumberFormatException e) {
                    sendFailure("error parse code:  request code = " + codeStr + ", errMsg: " + errMsg);
                    return null;
                }
            }
            // The same text is sent on both outcomes; a non-zero code routes it to sendFailure
            // instead.
            String succeededMsg = "description: " + htmlEntry.getDescription()
                    + ", code: " + htmlEntry.getCode() + "errMsg: " + errMsg;
            if (code != 0) {
                sendFailure(succeededMsg);
                return null;
            }
            sendSuccess(succeededMsg);
            return htmlEntry.getTask();
        }

        private void sendSuccess(String msg) {
            dispatchMessage(handler.obtainMessage(16), msg);
        }

        private void sendFailure(String msg) {
            dispatchMessage(handler.obtainMessage(32), msg);
        }

        /**
         * obtainMessage already targets the main-looper handler, so sendToTarget delivers the
         * message there.
         */
        private void dispatchMessage(Message message, String msg) {
            message.obj = msg;
            message.sendToTarget();
        }
    }

    public interface Callback {

        void onSucceeded(String message);

        void onFailed(List<Feedback> feedbackList, String errMsg);

        void onParsed(List<Feedback> feedbackList);
    }
}
