/*
 * Runs a device activation sequence on a background thread while a loading dialog names each step,
 * then reports success or failure to a callback on the main thread. start creates one ActivateTask
 * per call. The task checks activation status, fetches barcode fields, derives an activation code
 * from a password and salt, and submits it. Each remote reply is parsed as three "="-separated
 * fields, and the first must be OK. The progress values 0, 25, 50, 75 and 100 published from
 * doInBackground choose the step text in onProgressUpdate. The activity is held weakly, and every
 * UI helper first checks that it is still alive.
 */
package com.huawei.idcservice.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.StringRes;

import com.huawei.idcservice.R;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.protocol.https2.FM800DataRequest;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class EccActivationTool {
    /**
     * Must be called on the main thread, because AsyncTask.execute requires it; each call builds
     * an independent task, so two calls run two activations.
     */
    @MainThread
    public static void start(Activity activity, ActivateCallback callback) {
        ActivateTask task = new ActivateTask(activity);
        task.setCallback(callback);
        task.execute();
    }

    /**
     * Delivered from onPostExecute, and not called at all if the activity was collected before the
     * task finished.
     */
    public interface ActivateCallback {
        @MainThread
        void onResult(boolean success);
    }

    private static class ActivateTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Weak, so a running task does not keep a closed activity in memory; it can clear at any
         * time, so every use goes through isActivityGone or a null check.
         */
        private WeakReference<Activity> activityRef;
        /**
         * Created lazily by showLoading and reused for the rest of the task.
         */
        private LoadingDialog loadingDialog;

        /**
         * Created per task, so request state is never shared between tasks.
         */
        private FM800DataRequest request = new FM800DataRequest();

        private ActivateCallback callback;

        public void setCallback(ActivateCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        private ActivateTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isActivityGone()) {
                return;
            }
            showLoading(activityRef.get().getString(R.string.begin_boot));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Each published value must match a case in onProgressUpdate to get its own step text.
            publishProgress(0);

            if (request == null) {
                publishProgress(100);
                return false;
            }

            // Cancellation is checked only here, before the first remote call; the later steps run
            // to completion.
            if (isCancelled()) {
                publishProgress(100);
                showToastRes(R.string.fm800_activation_task_cancelled);
                return false;
            }

            // A device that reports status 1 or 2 ends the task with success, without deriving or
            // sending a code.
            if (isAlreadyActivated()) {
                publishProgress(100);
                showToastRes(R.string.fm800_device_already_activated);
                return true;
            }

            publishProgress(25);

            // Expects exactly three "|"-separated fields; for example, the reply "OK=x=pw|sa|t"
            // gives ["pw", "sa", "t"]. Any failure inside getBarcodeParts yields an empty array
            // and is rejected here.
            String[] parts = getBarcodeParts();
            if (parts.length != 3) {
                publishProgress(100);
                showToastRes(R.string.fm800_get_barcode_failed);
                return false;
            }

            // Falls back to getVerificationParts when the third barcode field is empty; whichever
            // source is used, parts[0] becomes the password and parts[1] the salt.
            String twoPartSalt = parts[2];
            if (TextUtils.isEmpty(twoPartSalt)) {
                parts = getVerificationParts();
                if (parts.length != 3) {
                    showToastRes(R.string.fm800_verification_code_validity_invalid);
                    return false;
                }
            }

            String password = parts[0];
            String salt = parts[1];
            publishProgress(50);

            String activationCode = computeKey(password, salt);
            publishProgress(75);

            // True only when the device accepts the code; the result reaches the callback through
            // onPostExecute.
            boolean result = verifyActivation(activationCode);
            publishProgress(100);
            return result;
        }

        private boolean isActivityGone() {
            // Treats a never-set reference, a collected activity and a finishing activity alike,
            // so no dialog or string is ever requested from a dying activity.
            return activityRef == null || activityRef.get() == null || activityRef.get().isFinishing();
        }

        /**
         * Dismisses a dialog that is already showing before showing it again with the new text;
         * does nothing once the activity is gone.
         */
        private void showLoading(String message) {
            if (isActivityGone()) {
                return;
            }

            Activity activity = activityRef.get();
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity, false);
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.setLoadingMessage(message);
            loadingDialog.show();
        }

        /**
         * Changes the text only on a dialog that is already showing, so progress before
         * showLoading or after dismissal is dropped.
         */
        private void updateLoadingMessage(String message) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.setLoadingMessage(message);
                loadingDialog.show();
            }
        }

        private void showToast(String message) {
            ToastUtil.showToast(message);
        }

        /**
         * Resolves the text through getString2, which returns an empty string once the activity is
         * gone.
         */
        private void showToastRes(@StringRes int messageRes) {
            String message = getString2(messageRes);
            showToast(message);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // If the activity was collected, this returns before dismissing the dialog or calling
            // the callback, so the caller gets no result.
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            dismissLoading();

            // A null result is reported as failure.
            boolean result = aBoolean == null ? false : aBoolean;
            if (callback != null) {
                callback.onResult(result);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (isActivityGone()) {
                return;
            }

            if (values == null || values.length == 0) {
                return;
            }


            // 0 marks "no match": a value outside the five cases leaves it at 0 and falls back to
            // the activation text.
            @StringRes int resId = 0;
            switch (values[0]) {
                case 0:
                    resId = R.string.check_activation_status;
                    break;
                case 25:
                    resId = R.string.get_barcode_and_verification_code;
                    break;
                case 50:
                    resId = R.string.calculate_boot_password;
                    break;
                case 75:
                    resId = R.string.activation;
                    break;
                case 100:
                    resId = R.string.activation_done;
                    break;
            }

            if (resId == 0) {
                resId = R.string.activation;
            }

            String message = getString2(resId);
            String loading = getString2(R.string.loading_format);
            // The step text is put into the loading_format resource; Locale.ENGLISH keeps any
            // locale-sensitive formatting the same whatever the device language.
            message = String.format(Locale.ENGLISH, loading, message);

            updateLoadingMessage(message);
        }

        private String getString2(@StringRes int resId) {
            if (isActivityGone()) {
                return "";
            }
            Activity activity = activityRef.get();
            return activity.getString(resId);
        }

        private String computeKey(String password, String salt) {
            return PBKDF2.derive(password, salt);
        }

        /**
         * Accepts only a reply of the form OK=<anything>=OK, with both checks ignoring case; for
         * example, "ok=1=OK" passes and "OK=1=FAIL" fails. A failed request, an empty body or a
         * field count other than three also returns false.
         */
        private boolean verifyActivation(String activationCode) {
            Entity entity = request.activateDevice(activationCode);
            if (!Entity.isSuccess(entity)) {
                return false;
            }

            String json = entity.getResponseText();

            if (TextUtils.isEmpty(json)) {
                return false;
            }

            // String.split drops trailing empty strings, so a reply such as "OK=x=" yields two
            // fields and is rejected.
            String[] parts = json.split("=");
            if (parts.length != 3) {
                return false;
            }

            String flag = parts[0];
            if (!"OK".equalsIgnoreCase(flag)) {
                return false;
            }

            String result = parts[2];

            return "OK".equalsIgnoreCase(result);
        }

        private String[] getBarcodeParts() {
            Entity entity = request.getBootCodeInfo();
            if (!Entity.isSuccess(entity)) {
                return new String[0];
            }
            String json = entity.getResponseText();
            if (TextUtils.isEmpty(json)) {
                return new String[0];
            }

            String[] parts = json.split("=");
            if (parts.length != 3) {
                return new String[0];
            }

            String random = parts[0];

            if (!"OK".equalsIgnoreCase(random)) {
                return new String[0];
            }

            // The middle field is ignored; only the third is split on "|", which is escaped
            // because split takes a regular expression.
            parts = parts[2].split("\\|");
            return parts;
        }

        /**
         * Same reply format and parsing as getBarcodeParts, but the data comes from
         * getNewBootCodeInfo.
         */
        private String[] getVerificationParts() {
            Entity entity = request.getNewBootCodeInfo();
            if (!Entity.isSuccess(entity)) {
                return new String[0];
            }

            String json = entity.getResponseText();

            if (TextUtils.isEmpty(json)) {
                return new String[0];
            }

            String[] parts = json.split("=");
            if (parts.length != 3) {
                return new String[0];
            }

            String random = parts[0];

            if (!"OK".equalsIgnoreCase(random)) {
                return new String[0];
            }

            parts = parts[2].split("\\|");
            return parts;
        }

        /**
         * Reads a reply of the form OK=<anything>=<status> and treats status 1 or 2 as activated;
         * for example, "OK=x=2" returns true and "OK=x=0" returns false. A failed request, a
         * malformed reply or a non-numeric status all count as not activated, so the task goes on
         * to the activation steps.
         */
        private boolean isAlreadyActivated() {
            Entity entity = request.checkActivationStatus();
            if (!Entity.isSuccess(entity)) {
                return false;
            }
            String json = entity.getResponseText();
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            try {
                String[] parts = json.split("=");
                if (parts.length != 3) {
                    return false;
                }

                String random = parts[0];

                if (!"OK".equalsIgnoreCase(random)) {
                    return false;
                }

                json = parts[2];
                try {
                    int status = Integer.parseInt(json);
                    // 1 or 2 == activated
                    return status == 1 || status == 2;

                } catch (NumberFormatException e) {
                    // A non-numeric status is logged and falls through to the final return false.
                    Log.e("", e.getMessage());
                }
            } catch (Exception e) {
                Log.e("", e.getMessage());
                return false;
            }
            return false;
        }

        /**
         * Guards against both a dialog that was never created and one already dismissed.
         */
        private void dismissLoading() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
