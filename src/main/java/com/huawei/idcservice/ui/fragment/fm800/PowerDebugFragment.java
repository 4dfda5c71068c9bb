/*
 * Power-on debugging page that saves the step and then checks that the site is activated before
 * moving on to ECC debugging. Next disables its button, validates and saves. onDatabaseSaved
 * checks the login and, when logged in, calls checkBootStatus; otherwise onLogin picks up the flow
 * and requires user level 3. checkBootStatus queries activation on mExecutor and returns to the UI
 * thread to either open the ECC page or start activation. Each early exit shown here re-enables
 * the next button.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.util.EccActivationTool;
import com.huawei.networkenergy.appplatform.common.log.Log;

/**
 * 上电调试Fragment
 */
@NotProguard
public class PowerDebugFragment extends FM800InstallationFragment {

    /**
     * Status codes read from the third '='-separated field of the activation response. isActivated
     * treats only CODE_UNNECESSARY and CODE_PASS as activated.
     */
    private static final int CODE_NOT_PASS = 3;
    private static final int CODE_WAITING = 0;
    private static final int CODE_UNNECESSARY = 1;
    private static final int CODE_PASS = 2;
    public static int sProgress;

    @Override
    protected int getProgress() {
        return sProgress;
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }

    /**
     * Asks for the login dialog on this page. onLogin and onLoginDialogDismiss below handle what
     * follows it.
     */
    @Override
    protected boolean needShowLoginDialog() {
        return true;
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(FloodFragment.class);
    }

    @Override
    protected void next() {
        super.next();
        // Disabled first to block repeated taps while the save and the activation check run.
        setNextButtonEnable(false);

        if (!checkData()) {
            setNextButtonEnable(true);
            return;
        }

        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        mStep.setDataZh(toJson(mStepItems));
        mStep.setDataEn(toJson(mStepItems));
        mStep.setDone(true);

        saveData();
    }

    @Override
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        // When checkLogin is false, the activation check waits for onLogin. The next button stays
        // disabled until a login result or a dialog dismissal re-enables it.
        if (checkLogin()) {
            checkBootStatus();
        }
    }

    @Override
    protected void onLogin(boolean loginSuccess) {
        super.onLogin(loginSuccess);
        if (!loginSuccess) {
            setNextButtonEnable(true);
            return;
        }

        // Only user level 3 may continue. Any other level is logged out again and gets the button
        // back to retry.
        if (getUserLevel() != 3) {
            toast(R.string.fm800_login_with_admin);
            logout();
            setNextButtonEnable(true);
            return;
        }

        checkBootStatus();
    }

    @Override
    protected void onLoginDialogDismiss(DialogInterface dialog) {
        super.onLoginDialogDismiss(dialog);
        setNextButtonEnable(true);
    }

    /**
     * The activation query runs on mExecutor to keep the request off the UI thread. The result is
     * handed back through runOnUiThread because the button, toasts and fragment switch touch the
     * UI.
     */
    private void checkBootStatus() {
        mExecutor.submit(() -> {
            boolean isActivated = isActivated();
            runOnUiThread(() -> {
                setNextButtonEnable(true);
                if (isActivated) {
                    startFragment(ECCDebugBasicFragment.class);
                } else {
                    toast(R.string.fm800_password_authentication_on_first_boot);
                    // Without activation the user goes through EccActivationTool. The ECC
                    // debugging page opens only if it reports success; otherwise a failure toast
                    // is shown and the user stays here.
                    EccActivationTool.start(getActivity(), success -> {
                        if (success) {
                            toast(R.string.activate_site_done);
                            startFragment(ECCDebugBasicFragment.class);
                        } else {
                            toast(R.string.activate_fail);
                        }
                    });
                }
            });
        });
    }

    /**
     * Expects a response of the form first=second=third. It must split into exactly three parts,
     * the first must equal OK ignoring case, and the third must parse as code 1 or 2. For example,
     * OK=x=2 gives true, while OK=x=0 or ok=x=3 give false. OK=x= also gives false, because split
     * drops the trailing empty part and leaves two. A failed request, empty text or an unparsable
     * code yields false as well.
     */
    private boolean isActivated() {
        Entity entity = mFm800DataRequest.checkActivationStatus();
        if (!Entity.isSuccess(entity)) {
            return false;
        }

        String responseText = entity.getResponseText();
        if (TextUtils.isEmpty(responseText)) {
            return false;
        }

        try {
            String[] temp = responseText.split("=");
            if (temp.length != 3) {
                return false;
            }

            if (!"OK".equalsIgnoreCase(temp[0])) {
                return false;
            }

            String result = temp[2];
            try {
                int code = Integer.parseInt(result);
                return code == CODE_UNNECESSARY || code == CODE_PASS;
            } catch (NumberFormatException e) {
                Log.e("", e.getMessage());
            }
        } catch (Exception e) {
            Log.e("",e.getMessage());
        }
        return false;
    }
}
