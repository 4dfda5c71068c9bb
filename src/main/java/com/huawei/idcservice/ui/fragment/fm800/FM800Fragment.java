/*
 * Base class for the steps of a device setup wizard hosted by FM800BootWizardActivity: it inflates
 * the subclass layout, turns lifecycle and hide/show events into onVisible and onInvisible calls,
 * and reads or writes login state, user name, user level and site info on the host when the host
 * is that activity. Device login goes through a dialog whose confirm button sends
 * MSG_CHECK_VERIFICATION_CODE to mHandler. checkVerificationCode validates the input and fetches a
 * captcha on mExecutor, then either shows the captcha row or sends MSG_PERFORM_LOGIN, and
 * performLogin signs in and posts the result back. Each fragment keeps one step record in mStep,
 * filled after layout and stored through mDao by saveData. onAttach must run before any background
 * work, because it picks the executor and request object every other method uses.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import androidx.annotation.ArrayRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.dao.FM800SiteDao;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.fm800.FM800LoginResponse;
import com.huawei.idcservice.domain.fm800.FM800SiteStep;
import com.huawei.idcservice.global.ThreadUtil;
import com.huawei.idcservice.protocol.https2.FM800DataRequest;
import com.huawei.idcservice.protocol.https2.HttpsUtil;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.activity.fm800.CommonPopupWindow;
import com.huawei.idcservice.ui.activity.fm800.FM800BootWizardActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
import com.huawei.idcservice.util.JsonUtil;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.PhotoUtils;
import com.huawei.idcservice.util.Regex;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Pattern;

/**
 * Subclasses supply the layout, the step number and the visibility hooks. Most helpers here
 * quietly do nothing, or return "", -1 or null, when the hosting activity is not the wizard.
 */
@NotProguard
public abstract class FM800Fragment extends Fragment implements Handler.Callback {
    /**
     * Preference key that holds the address of the last successful login. initData reads it as the
     * dialog's default and performLogin writes it.
     */
    private static final String SP_KEY_IP = "com.huawei.idcservice.ui.fragment.fm800.ip";

    /**
     * Request codes passed to PhotoUtils by showPhotoDialog, so a subclass can tell camera results
     * from gallery results.
     */
    protected static final int CODE_TAKE_PHOTO = 1;
    protected static final int CODE_SELECT_PHOTO = 2;

    /**
     * Message codes dispatched by handleMessage. 0xFFFF - 16 is 65519 and 0xFFFF is 65535, so all
     * four codes are different.
     */
    protected static final int MSG_PERFORM_LOGIN = 0xFFFF - 16;
    protected static final int MSG_CHECK_VERIFICATION_CODE = 0xFFFF;
    protected static final int MSG_ON_DIALOG_DISMISS = 65502;
    protected static final int MSG_ON_DIALOG_SHOW = 65503;
    /**
     * Suffixes added to the invalid-name and invalid-password toasts. LanguageUtils.isChinese()
     * picks the ZH or EN pair.
     */
    private static final String USER_PASSWORD_FORMAT_ZH = "(可输入: a-zA-Z0-9!@#^~=$&*&()-_+\\[{}];\':\",<.>|/?, 6~20 个字符)";
    private static final String USER_PASSWORD_FORMAT_EN = "(Format: a-zA-Z0-9!@#^~=$%&*()-_+\\[{}];\':\",<.>|/?, 6~20 characters)";
    private static final String USER_NAME_FORMAT_ZH = "(可输入: a-zA-Z0-9, 1~20个字符)";
    private static final String USER_NAME_FORMAT_EN = "(Format: a-zA-Z0-9, 1~20 characters)";
    /**
     * Number of dotted parts a complete address has, used by verifyIp.
     */
    private static final int IP_LENGTH = 4;

    protected static final SharedPreferencesUtil SP_UTIL = SharedPreferencesUtil.getInstance();

    /**
     * Progress record for this step. initStep fills it and saveData inserts or updates it.
     */
    protected final FM800SiteStep mStep = new FM800SiteStep();
    /**
     * Taken from the wizard host in initStep. It stays null otherwise, and then saveData stores
     * nothing.
     */
    protected FM800SiteDao mDao;
    protected Drawable mWrongDrawable;
    public FM800DataRequest mFm800DataRequest;
    /**
     * Built with this fragment as its callback, so every message sent to it arrives in
     * handleMessage on the looper of the thread that constructed the fragment.
     */
    protected Handler mHandler = new Handler(this);
    /**
     * Shared with the wizard host, or a private pool, as chosen in onAttach. All network and
     * database work runs here.
     */
    public ExecutorService mExecutor;
    protected ScheduledExecutorService mScheduledExecutor = Executors.newScheduledThreadPool(1);
    /**
     * Set to "" each time the photo dialog opens and to the camera output path when the camera is
     * picked, so a gallery pick leaves it empty.
     */
    protected String currentPhotoFilePath;
    private CommonDialog mLoginDialog;
    protected HttpsUtil mHttpsUtil;
    private LoadingDialog loadingDialog;
    protected CreateSiteInfo siteInfo;
    /**
     * Login dialog widgets, bound again every time showLoginDialog builds a new dialog. They stay
     * null until the first dialog, and checkLoginPara and performLogin read them.
     */
    private EditText etIp, etUsername, etPassword, etVerificationCode;
    private ImageView ivVerificationCode;
    private LinearLayout llVerificationCode;
    /**
     * Set only when the host is the wizard activity. performLogin tells it about each result.
     */
    private OnDeviceLoginListener mOnDeviceLoginListener;
    protected Callback mCallback;
    private String mDefaultFM800Ip;
    /**
     * Text listener subclasses can attach to address fields. It forwards to onIpChanged.
     */
    protected EditTextWatcher.OnTextChangedListener onIpTextChangedListener = this::onIpChanged;
    /**
     * Set by the captcha fetch. While it is true, performLogin refuses an empty verification code.
     */
    private boolean hasVerificationCode = false;

    /**
     * Copy of the last onHiddenChanged value. onResume, onPause and showLoginDialog check it so a
     * hidden step gets no visibility calls and no dialog.
     */
    protected boolean isHidden = false;

    private View pageView;
    private ImageView showPwdIv;
    private boolean isShowPwd = false;

    private boolean checkLoginPara() {
        String ip = etIp.getText().toString();
        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();

        if (TextUtils.isEmpty(ip)) {
            toast(R.string.input_ip_address);
            return false;
        }

        if (!Pattern.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$",
                ip)) {
            toast(R.string.fm800_invalid_ip);
            return false;
        }

        if (TextUtils.isEmpty(username)) {
            toast(R.string.input_user_name);
            return false;
        }

        if (!Pattern.matches("^[a-zA-Z0-9]{1,20}$", username)) {
            toast(getInvalidUserNameTips());
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            toast(R.string.input_password);
            return false;
        }

        if (!Pattern.matches("^[a-zA-Z0-9!@#^~=$%&*()-_+\\[{}\\];:'\",<.>|/?]{6,20}$", password)) {
            toast(getInvalidPasswordTips());
            return false;
        }
        return true;
    }

    /**
     * Runs when the login dialog's confirm button is pressed. With an empty code field it asks the
     * device for a captcha image, and with a typed code it goes straight to login.
     */
    private void checkVerificationCode() {
        if (!checkLoginPara()) {
            return;
        }
        mExecutor.submit(() -> {
            // The address is stored statically before the request, so the captcha request goes to
            // the address the user just typed.
            FM800DataRequest.setEccIp(etIp.getText().toString());
            String input = etVerificationCode.getText().toString();
            if (TextUtils.isEmpty(input)) {
                setLoadingDialogText(getString(R.string.fm800_check_verification_code));
                showLoading(false);
                setLoadingDialogText(getString(R.string.fm800_check_verification_code));
                showLoading(false);
                // Blocking network call, allowed here because it runs on mExecutor.
                byte[] bytes = mFm800DataRequest.getVerifyCodeImage();
                dismissLoading();

                // A null result means the request failed. The dialog stays as it is and login is
                // not attempted.
                if (null == bytes) {
                    toast(R.string.fm800_failed_to_load_data);
                    return;
                }

                // An empty array means the device asks for no captcha. Any other array is decoded
                // as an image for the captcha row.
                if (bytes.length == 0) {
                    hasVerificationCode = false;
                }

                if (bytes.length != 0) {
                    hasVerificationCode = true;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // View changes are posted to mHandler so they run on its looper rather than
                    // the executor thread.
                    mHandler.post(() -> ivVerificationCode.setImageBitmap(bitmap));
                }

                mHandler.post(() -> {
                    if (hasVerificationCode) {
                        llVerificationCode.setVisibility(View.VISIBLE);
                        toast(R.string.input_vcode);
                    } else {
                        llVerificationCode.setVisibility(View.GONE);
                        // With no captcha, login continues without a second button press.
                        mHandler.obtainMessage(MSG_PERFORM_LOGIN).sendToTarget();
                    }
                });
            } else {
                // A code is already typed, so the captcha is not fetched again.
                mHandler.obtainMessage(MSG_PERFORM_LOGIN).sendToTarget();
            }
        });
    }

    private void fragmentInvisible() {
        onInvisible();
    }

    private void fragmentVisible() {
        onVisible();
    }

    /**
     * Builds the localized invalid-password toast: the resource text followed by the ZH or EN
     * format suffix.
     */
    private String getInvalidPasswordTips() {
        String hint = getString(R.string.fm800_invalid_password);
        if (LanguageUtils.isChinese()) {
            hint += USER_PASSWORD_FORMAT_ZH;
        } else {
            hint += USER_PASSWORD_FORMAT_EN;
        }
        return hint;
    }

    /**
     * Same pattern as the password tips, for the user name.
     */
    private String getInvalidUserNameTips() {
        String hint = getString(R.string.fm800_invalid_username);
        if (LanguageUtils.isChinese()) {
            hint += USER_NAME_FORMAT_ZH;
        } else {
            hint += USER_NAME_FORMAT_EN;
        }
        return hint;
    }

    /**
     * Runs after afterLayout and onViewsBound, so those hooks still see null mHttpsUtil and
     * mWrongDrawable. It reports the step number to mCallback and loads the saved login address,
     * falling back to the fm800_ecc_ip string resource.
     */
    private void initData() {
        if (null != mCallback) {
            mCallback.onFragmentChanged(getProgress());
        }

        mHttpsUtil = HttpsUtil.getInstance();
        mWrongDrawable = getWrongDrawable();

        // The wizard activity itself receives login results.
        if (getActivity() instanceof FM800BootWizardActivity) {
            mOnDeviceLoginListener = (FM800BootWizardActivity) getActivity();
        }

        String eccIp = getString(R.string.fm800_ecc_ip);
        mDefaultFM800Ip = SP_UTIL.getString(SP_KEY_IP, eccIp);
    }

    /**
     * Fills mStep only when hosted by the wizard. A missing serial number becomes "null_" plus the
     * current milliseconds, so the record still has a key.
     */
    private void initStep() {
        FragmentActivity activity = getActivity();
        siteInfo = getSiteInfo();
        if (activity instanceof FM800BootWizardActivity) {
            FM800BootWizardActivity boostrapActivity = (FM800BootWizardActivity) activity;
            String equipmentSn = boostrapActivity.getSn();
            String time = String.valueOf(System.currentTimeMillis());
            if (TextUtils.isEmpty(equipmentSn)) {
                equipmentSn = "null_" + time;
            }
            mDao = boostrapActivity.getDao();
            mStep.setSn(equipmentSn);
            mStep.setStepId(getProgress());
            // Only one name field is filled: the Chinese one when the language index is 1, the
            // English one otherwise.
            if (LanguageUtils.getLanguageIndex() == 1) {
                mStep.setStepNameZh(getProgressName());
            } else {
                mStep.setStepNameEn(getProgressName());
            }
            // Both times start as now. saveData later swaps in the stored creation time when a
            // record for this step already exists.
            mStep.setCreateTime(time);
            mStep.setLastModifyTime(time);
            mStep.setDone(false);
        }
    }

    /**
     * Creates the shared loading dialog, which every showLoading variant reuses. On dismiss its
     * text goes back to the generic loading message, so a custom text never carries over to the
     * next show.
     */
    private void initView() {
        loadingDialog = new LoadingDialog(getActivity(), true);
        loadingDialog.setOnDismissListener(d -> {
            loadingDialog.setLoadingMessage(getString(R.string.fm800_loading));
            mHandler.obtainMessage(MSG_ON_DIALOG_DISMISS);
        });
        loadingDialog.setOnShowListener(d -> {
            mHandler.obtainMessage(MSG_ON_DIALOG_SHOW);
        });
    }

    /**
     * Runs for MSG_PERFORM_LOGIN. It checks the fields again, because the message can follow a
     * captcha round trip during which the user could edit them.
     */
    private void performLogin() {
        if (!checkLoginPara()) {
            return;
        }
        FM800DataRequest.setEccIp(etIp.getText().toString());

        boolean keyRight = true;
        String code = etVerificationCode.getText().toString();
        // A code is required only after a captcha was actually shown. Without a captcha, the empty
        // field is sent as is.
        if (hasVerificationCode && TextUtils.isEmpty(code)) {
            keyRight = false;
        }

        if (!keyRight) {
            toast(R.string.fm800_invalid_verification_code);
            return;
        }

        // The login runs on the executor. Its result goes to the host before any UI reaction, so
        // isLogin() is already up to date inside the posted block.
        mExecutor.submit(() -> {
            setLoadingDialogText(getString(R.string.fm800_signing_in));
            showLoading(false);
            setLoadingDialogText(getString(R.string.fm800_signing_in));
            showLoading(false);
            String userName = etUsername.getText().toString();
            String userPassword = etPassword.getText().toString();
            int language = getLanguageFlag();
            FM800LoginResponse res = mFm800DataRequest.loginWithSession(
                    language, userName, userPassword, code);
            // User level, login flag and user name are written to the host whatever the outcome,
            // so a failed attempt clears the login flag.
            setUserLevel(mFm800DataRequest.getUserLevel());
            dismissLoading();
            boolean loginSucceed = res.isLoginSucceed();
            setLogin(loginSucceed);
            setUserName(userName);

            // Success closes the dialog and saves the address used, and failure shows the device
            // message when there is one. onLogin runs after both.
            mHandler.post(() -> {
                if (loginSucceed) {
                    mLoginDialog.dismiss();
                    toast(R.string.fm800_login_successful);
                    // Saves the address set earlier in this method, which becomes the default the
                    // next time the dialog opens.
                    SP_UTIL.putString(SP_KEY_IP, FM800DataRequest.getEccIp());
                    if (null != mOnDeviceLoginListener) {
                        mOnDeviceLoginListener.onSuccessful();
                    }
                } else {
                    if (!TextUtils.isEmpty(res.getMessage())) {
                        toast(res.getMessage());
                    } else {
                        toast(R.string.fm800_login_failed);
                    }
                    if (null != mOnDeviceLoginListener) {
                        mOnDeviceLoginListener.onFailed();
                    }
                }
                onLogin(loginSucceed);
            });
        });
    }

    /**
     * Sets the password field's input type and eye icon from the current isShowPwd value and then
     * flips it, so each tap switches to the other state.
     */
    private void showPwd(ImageView imageView) {

        if (isShowPwd) {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imageView.setImageResource(R.drawable.ic_pwd_show);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imageView.setImageResource(R.drawable.ic_pwd_hide);
        }
        isShowPwd = !isShowPwd;
    }

    protected void callback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Returns true when the host reports a session. Otherwise it toasts and opens the login
     * dialog, which may still stay closed because of needShowLoginDialog or isHidden, and returns
     * false.
     */
    protected boolean checkLogin() {
        if (isLogin()) {
            return true;
        }
        toast(R.string.fm800_link_net);
        showLoginDialog();
        return false;
    }

    /**
     * Goes through runOnUiThread so it can be called from executor threads. The text reset means
     * the next showLoading starts with the default message.
     */
    protected void dismissLoading() {
        runOnUiThread(() -> {
            if (null != loadingDialog) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.setLoadingMessage(getString(R.string.fm800_loading));
            }
        });
    }

    /**
     * Searches only the view inflated in onCreateView, so calling it before that fails on a null
     * pageView.
     */
    protected <V extends View> V findViewById(@IdRes int resource) {
        return pageView.findViewById(resource);
    }

    /**
     * Ends the session first, then closes the host. requireNonNull throws if the fragment is
     * already detached.
     */
    protected void finish() {
        logout();
        Objects.requireNonNull(getActivity()).finish();
    }

    protected String getEquipmentSn() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return "";
        }
        return ((FM800BootWizardActivity) activity).getEquipmentSn();
    }

    protected int getLanguageFlag() {
        return LanguageUtils.getLanguageIndex();
    }

    /**
     * getProgress() is 1-based: progress 1 reads element 0 of fm800_step_name. A progress outside
     * the array throws.
     */
    protected String getProgressName() {
        if (null == getActivity()) {
            return "";
        }
        return getActivity().getResources().getStringArray(R.array.fm800_step_name)[getProgress() - 1];
    }

    protected CreateSiteInfo getSiteInfo() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return null;
        }
        return ((FM800BootWizardActivity) activity).getSiteInfo();
    }

    protected String getSn() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return "";
        }
        return ((FM800BootWizardActivity) activity).getSn();
    }

    /**
     * Wraps each string in a one-entry map under the key "type", shown in tv_item. For example,
     * ["A", "B"] gives two rows. Returns null for a null or empty list or a detached fragment.
     */
    protected SimpleAdapter getSpinnerAdapter(List<String> tacticsList) {
        FragmentActivity activity = getActivity();
        if (tacticsList == null || tacticsList.isEmpty() || activity == null) {
            return null;
        }
        String[] from = {"type"};
        int[] to = {R.id.tv_item};
        List<Map<String, String>> lisData = new ArrayList<>();
        Map<String, String> map1;
        for (String tactics : tacticsList) {
            map1 = new HashMap<>();
            map1.put("type", tactics);
            lisData.add(map1);
        }
        return new SimpleAdapter(activity, lisData, R.layout.spinner_time_zone_selector, from, to);
    }

    protected String[] getStringsArray(@ArrayRes int res) {
        return getResources().getStringArray(res);
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the resource array, so callers cannot add or
     * remove items.
     */
    protected List<String> getStringsList(@ArrayRes int res) {
        return Arrays.asList(getStringsArray(res));
    }

    /**
     * -1 means there is no wizard host to ask.
     */
    protected int getUserLevel() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return -1;
        }
        return ((FM800BootWizardActivity) activity).getUserLevel();
    }

    protected String getUserName() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return "";
        }
        return ((FM800BootWizardActivity) activity).getUserName();
    }

    protected Drawable getWrongDrawable() {
        return Objects.requireNonNull(getActivity()).getDrawable(R.drawable.wrong);
    }

    /**
     * Returns false, so after this dispatch the Handler also runs its own handleMessage for the
     * same message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ON_DIALOG_DISMISS:
                onVisible();
                break;
            case MSG_ON_DIALOG_SHOW:
                onInvisible();
                break;
            case MSG_CHECK_VERIFICATION_CODE:
                checkVerificationCode();
                break;
            case MSG_PERFORM_LOGIN:
                performLogin();
                break;
            default:
                break;
        }
        return false;
    }

    protected boolean isLogin() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return false;
        }
        return ((FM800BootWizardActivity) activity).isLogin();
    }

    protected void logout() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return;
        }
        ((FM800BootWizardActivity) activity).logout();
    }

    /**
     * Order matters: afterLayout and onViewsBound run before initData and initStep, so onComplete
     * is the first hook that sees the step record, the saved address and the error icon.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        afterLayout(savedInstanceState);
        onViewsBound(pageView);
        initData();
        initStep();
        onComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Under the wizard, all steps share the host's executor and request object, and so its
     * session. Elsewhere the fragment makes a pool sized to the CPU count and a new request
     * object.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof FM800BootWizardActivity) {
            FM800BootWizardActivity bootWizardActivity = (FM800BootWizardActivity) activity;
            mExecutor = bootWizardActivity.getExecutor();
            mFm800DataRequest = bootWizardActivity.getFm800DataRequest();
        } else {
            mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            mFm800DataRequest = new FM800DataRequest();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching. The stored view backs the findViewById helper.
        pageView = inflater.inflate(layoutId(), container, false);
        return pageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * When the step is shown again, the host is told which step is current before onVisible runs.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (null != mCallback) {
                mCallback.onFragmentChanged(getProgress());
            }
        }

        isHidden = hidden;
        if (hidden) {
            fragmentInvisible();
        } else {
            fragmentVisible();
        }
    }

    /**
     * Validates an address field on each change. A failed match shows an error with a 50 by 50
     * icon, and the Boolean result goes into the view tag for later checks. mWrongDrawable is set
     * only in initData.
     */
    protected void onIpChanged(EditText editText, Editable editable, int flag) {
        boolean isLegal = Regex.IP_PATTERN.matcher(editable).find();
        if (!isLegal) {
            mWrongDrawable.setBounds(0, 0, 50, 50);
            editText.setError(getString(R.string.fm800_invalid_parameter), mWrongDrawable);
        }
        editText.setTag(isLegal);
    }

    protected abstract void afterLayout(Bundle savedInstanceState);

    /**
     * 1-based step number, used as the step id in mStep, as the index into the step-name array and
     * in onFragmentChanged.
     */
    protected abstract int getProgress();

    /**
     * Empty hook that subclasses can override to receive results.
     */
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    protected abstract boolean isNextClickable();

    protected abstract boolean isPreviousClickable();

    @LayoutRes
    protected abstract int layoutId();

    /**
     * When this returns false, showLoginDialog does nothing, even if checkLogin asks for it.
     */
    protected abstract boolean needShowLoginDialog();

    protected abstract void next();

    protected abstract void onComplete();

    /**
     * Called on the UI thread after saveData stores the record. It is not called when the stored
     * row cannot be found.
     */
    protected void onDatabaseSaved() {

    }

    protected abstract void onInvisible();

    /**
     * Called on mHandler after every login attempt, after the dialog, toast and listener have been
     * handled.
     */
    protected void onLogin(boolean loginSucceed) {
    }

    public abstract void onLoginFailed();

    public abstract void onLogout();

    /**
     * Returns to full screen, undoing the setFullScreen(false) call made when the login dialog was
     * shown.
     */
    protected void onLoginDialogDismiss(DialogInterface dialog) {
        ViewUtil.setFullScreen(true, getActivity());
    }

    /**
     * onPause and onResume call the hooks only while the step is visible. Hidden steps get those
     * calls from onHiddenChanged instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden) {
            onInvisible();
        }
    }

    /**
     * Same check as onIpChanged, using the port pattern.
     */
    protected void onPortChanged(EditText editText, Editable editable) {
        boolean isLegal = Regex.PORT_PATTERN.matcher(editable).find();
        if (!isLegal) {
            mWrongDrawable.setBounds(0, 0, 50, 50);
            editText.setError(getString(R.string.fm800_invalid_parameter), mWrongDrawable);
        }
        editText.setTag(isLegal);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            onVisible();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Boxes the resource ids into a list for the preview. A null or empty argument shows nothing.
     */
    protected void previewPictures(@DrawableRes int... pictures) {
        if (null == pictures) {
            return;
        }
        if (0 == pictures.length) {
            return;
        }
        ArrayList<Integer> list = new ArrayList<>(pictures.length);
        for (int picture : pictures) {
            list.add(picture);
        }
        ViewUtil.showResourcePreview(list, getActivity());
    }

    /**
     * On the main thread the runnable is posted rather than run inline, so it runs after the
     * current work. Off the main thread it is dropped silently if the fragment is detached.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (ThreadUtil.isMainThread()) {
            mHandler.post(runnable);
        } else {
            Activity activity = getActivity();
            if (null == activity) {
                return;
            }
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Runs on the executor. An existing record is found again by serial number and step id so the
     * update keeps its id and original creation time. If that lookup returns null, nothing is
     * written.
     */
    protected void saveData() {
        mExecutor.submit(() -> {
            if (null == mDao) {
                return;
            }
            if (mDao.hasStep(mStep)) {
                FM800SiteStep step = mDao.findStepBySnAndStepId(mStep.getSn(), mStep.getStepId());
                if (null == step) {
                    return;
                }
                mStep.setCreateTime(step.getCreateTime());
                mStep.setId(step.getId());
                mDao.updateStep(mStep);
            } else {
                mDao.addStep(mStep);
            }

            runOnUiThread(this::onDatabaseSaved);
        });
    }

    /**
     * Empty values are ignored, so an existing serial on the host is not cleared.
     */
    protected void setEquipmentSn(String location) {
        if (TextUtils.isEmpty(location)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return;
        }
        ((FM800BootWizardActivity) activity).setEquipmentSn(location);
    }

    protected abstract void setNextButtonEnable(boolean enable);

    /**
     * Assumes initView has created loadingDialog.
     */
    protected void setLoadingDialogText(String str) {
        runOnUiThread(() -> loadingDialog.setLoadingMessage(str));
    }

    protected void setLogin(boolean isLogin) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return;
        }
        ((FM800BootWizardActivity) activity).setLogin(isLogin);
    }

    protected abstract void previous();

    protected abstract void setPreviousButtonEnable(boolean enable);

    protected abstract void setProgress(int value);

    protected void setUserLevel(int userLevel) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return;
        }
        ((FM800BootWizardActivity) activity).setUserLevel(userLevel);
    }

    protected void setUserName(String name) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FM800BootWizardActivity)) {
            return;
        }
        ((FM800BootWizardActivity) activity).setUserName(name);
    }

    /**
     * The first flag goes to the dialog's constructor and the second to setCanceledOnTouchOutside.
     */
    public void showConfirmDialog(@StringRes int message, boolean dismissWhenTouchOutside, boolean confirmWhenTouchOutside, ConfirmCommDialog.OnConfirmListener listener) {
        ConfirmCommDialog dialog = new ConfirmCommDialog(getActivity(), getString(message), dismissWhenTouchOutside);
        dialog.setOnConfirmListener(listener);
        dialog.setCanceledOnTouchOutside(confirmWhenTouchOutside);
        dialog.show();
    }

    /**
     * The left button always cancels. The right button closes the dialog only when
     * canceledOnClickRightButton is true.
     */
    protected void showDialog(String title, String message, boolean canceledOnClickRightButton, CommonDialog.OnLeftBtnClickListener onLeftBtnClickListener, CommonDialog.OnRightBtnClickListener onRightBtnClickListener) {
        new CommonDialog.Builder(getActivity())
                .setTitle(title)
                .setMessageText(message)
                .setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.fm800_confirm)
                .setLeftBtnVisibility(View.VISIBLE)
                .setCenterBtnVisibility(View.GONE)
                .setRightBtnVisibility(View.VISIBLE)
                .setCanceledOnClickLeftButton(true)
                .setLeftBtnClickListener(onLeftBtnClickListener)
                .setRightBtnClickListener(onRightBtnClickListener)
                .setCanceledOnClickRightButton(canceledOnClickRightButton)
                .create()
                .show();
    }

    /**
     * Always returns false, so validators can fail with one statement, as verifyIp does.
     */
    protected boolean showErr(int tips) {
        toast(tips);
        return false;
    }

    /**
     * A dialog that is already showing is dismissed and shown again instead of being left as is.
     */
    protected void showLoading() {
        runOnUiThread(() -> {
            if (null != loadingDialog) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * Builds a new dialog on every call, closing any open one, and rebinds the field references to
     * the new views. Because the dialog does not close on an outside tap, only cancel or a
     * successful login dismisses it.
     */
    protected void showLoginDialog() {
        if (!needShowLoginDialog()) {
            return;
        }
        if (isHidden) {
            return;
        }

        runOnUiThread(() -> {
            if (null != mLoginDialog) {
                if (mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                }
            }
            mLoginDialog = new CommonDialog.Builder(getActivity())
                    .setTitle(R.string.fm800_device_login)
                    .setMessageView(R.layout.dialog_fm800_login)
                    .setOnMessageViewBoundListener((dialog, child) -> {
                        etIp = child.findViewById(R.id.et_ip);
                        etUsername = child.findViewById(R.id.et_username);
                        etPassword = child.findViewById(R.id.et_password);
                        llVerificationCode = child.findViewById(R.id.ll_verification_code);
                        etVerificationCode = child.findViewById(R.id.et_verification_code);
                        ivVerificationCode = child.findViewById(R.id.iv_verification_code);
                        showPwdIv = child.findViewById(R.id.show_pwd_iv);

                        // The captcha row stays hidden until a fetch returns an image.
                        llVerificationCode.setVisibility(View.GONE);
                        showPwdIv.setOnClickListener((view) -> showPwd((ImageView) view));
                        etIp.setText(mDefaultFM800Ip);
                        etIp.addTextChangedListener(new EditTextWatcher(etIp, null, 0) {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                super.onTextChanged(s, start, before, count);

                                String input = s.toString();
                                boolean result = FM800Fragment.this.verifyIp(input);
                                if (result) {
                                    return;
                                }

                                // Drop the typed input that made the address invalid
                                String inputStr = deleteCharAt(s, start, before, count);
                                setTextSilently(inputStr);
                                setCursor(start);
                            }
                        });
                    })
                    .setCanceledOnTouchOutside(false)
                    .setCanceledOnClickLeftButton(true)
                    .setCenterBtnVisibility(View.GONE)
                    .setLeftBtnText(R.string.cancel)
                    .setRightBtnText(R.string.fm800_confirm)
                    .setOnDismissListener(this::onLoginDialogDismiss)
                    .setRightBtnClickListener(view -> mHandler.obtainMessage(MSG_CHECK_VERIFICATION_CODE).sendToTarget())
                    .create();
            mLoginDialog.show();
            // The dialog leaves full-screen mode while it is open, and a picture preview from a
            // drawable resource opens along with it.
            ViewUtil.setFullScreen(false, getActivity());
            previewPictures(R.drawable.fm800_wifi_director);
        });
    }

    /**
     * The choice is matched by text against the first item: the camera option stores its output
     * path, and the gallery option leaves the path "". Every open dialog from the helper is closed
     * afterwards.
     */
    protected void showPhotoDialog(Activity context) {
        currentPhotoFilePath = "";
        List<String> items = new ArrayList<>(2);
        items.add(getResources().getString(R.string.photo_cam));
        items.add(getResources().getString(R.string.photo_gal));
        IOSDialogUtil.show(context, items, position -> {
            if (items.get(position).equals(items.get(0))) {
                currentPhotoFilePath = PhotoUtils.takePhotoToPath(context, FM800Fragment.CODE_TAKE_PHOTO);

            } else {
                PhotoUtils.openImagePickerForResult(context, FM800Fragment.CODE_SELECT_PHOTO);
            }
            IOSDialogUtil.dismissAll();
        });
    }

    /**
     * Popup with a caller-chosen size that reports item clicks to the listener.
     */
    protected void showPopupWindow(int width, int height, View anchor, List<String> items, CommonPopupWindow.OnItemClickListener listener) {
        new CommonPopupWindow.Builder(getActivity())
                .setWidth(width)
                .setHeight(height)
                .setData(items)
                .setAnchor(anchor)
                .setOnItemClickListener(listener)
                .create()
                .show();
    }

    /**
     * Navigation is posted to the UI thread and happens only when the host is the wizard.
     */
    protected <T extends FM800Fragment> void startFragment(Class<T> clazz, Bundle data) {
        runOnUiThread(() -> {
            FragmentActivity activity = getActivity();
            if (!(activity instanceof FM800BootWizardActivity)) {
                return;
            }
            ((FM800BootWizardActivity) activity).startFragment(clazz, data);
        });
    }

    protected String toJson(Object object) {
        return JsonUtil.toJson(object);
    }

    protected void toast(@StringRes int tips) {
        toast(getString(tips));
    }

    /**
     * Checks a partly typed address as the user types, so incomplete input passes: "192.168."
     * splits into two parts and is accepted. Empty input returns false without a toast. Every
     * other failure toasts through showErr. The first part must be 1–233 and the later parts
     * 0–255, so "0" is rejected only in the first part. Examples: "1..2" fails on its empty middle part,
     * "10.0.0.1." fails as four parts plus a dot, and "1.2.3.4.5" fails as five parts.
     */
    protected boolean verifyIp(String ipAddress) {
        String[] ip = ipAddress.split("\\.");
        if (TextUtils.isEmpty(ipAddress)) {
            return false;
        }
        if (ipAddress.startsWith(".")) {
            // 以"."开头
            return showErr(R.string.fm800_video_external_ip_err);
        }
        if (ipAddress.endsWith("..")) {
            // 以".."结尾
            return showErr(R.string.fm800_video_external_ip_err);
        }
        if (ip.length == IP_LENGTH && ipAddress.endsWith(".")) {
            // 已有四段且以"."结尾
            return showErr(R.string.fm800_video_external_ip_err);
        }
        if (ip.length > IP_LENGTH) {
            // 超过四段
            return showErr(R.string.fm800_video_external_ip_err);
        }
        for (int i = 0; i < ip.length; i++) {
            String pattern = "(0|[1-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])";
            if (i == 0) {
                pattern = "([1-9]|[1-9][0-9]|1[0-9][0-9]|2[0-2][0-9]|23[0-3])";
            }
            if (!Pattern.matches(pattern, ip[i])) {
                return showErr(R.string.fm800_video_external_ip_err);
            }
        }
        return true;
    }

    /**
     * cancelable only decides whether a tap outside the dialog cancels it.
     */
    protected void showLoading(boolean cancelable) {
        runOnUiThread(() -> {
            if (null != loadingDialog) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.setCanceledOnTouchOutside(cancelable);
                loadingDialog.show();
            }
        });
    }

    protected <T extends FM800Fragment> void startFragment(Class<T> clazz) {
        startFragment(clazz, null);
    }

    /**
     * Like showLoading(boolean), and also sets the dialog's dismissible flag.
     */
    protected void showLoading(boolean cancelable, boolean dismissible) {
        runOnUiThread(() -> {
            if (null != loadingDialog) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.setCanceledOnTouchOutside(cancelable);
                loadingDialog.setDismissible(dismissible);
                loadingDialog.show();
            }
        });
    }

    /**
     * When redirectToLoginIfNot is true and there is no session, checkLogin opens the login dialog
     * and no navigation happens.
     */
    protected <T extends FM800Fragment> void startFragment(Class<T> clazz, boolean redirectToLoginIfNot) {
        if (!redirectToLoginIfNot) {
            startFragment(clazz);
            return;
        }
        if (checkLogin()) {
            startFragment(clazz);
        }
    }

    protected void toast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    protected void showLoading(int message) {
        showLoading(getString(message));
    }

    protected void previewPictures(String... paths) {
        if (null == paths) {
            return;
        }
        if (0 == paths.length) {
            return;
        }
        ViewUtil.showFilePreview(Arrays.asList(paths), getActivity());
    }

    /**
     * A null or empty message keeps the dialog's current text. The text change is queued through
     * runOnUiThread twice, so it can reach the dialog after it is already showing.
     */
    protected void showLoading(String message) {
        runOnUiThread(() -> {
            if (!TextUtils.isEmpty(message)) {
                setLoadingDialogText(message);
            }
        });
        showLoading(false);
    }

    /**
     * The popup is as wide as the anchor, and -2 is the WRAP_CONTENT value for its height.
     */
    protected void showPopupWindow(View anchor, List<String> items, CommonPopupWindow.OnItemClickListener listener) {
        new CommonPopupWindow.Builder(getActivity())
                .setWidth(anchor.getWidth())
                .setHeight(-2)
                .setData(items)
                .setAnchor(anchor)
                .setOnItemClickListener(listener)
                .create()
                .show();
    }

    /**
     * Previews the drawables in order. A null or empty argument shows nothing.
     */
    protected void previewPictures(Drawable... drawables) {
        if (null == drawables) {
            return;
        }
        if (0 == drawables.length) {
            return;
        }
        List<Drawable> list = Arrays.asList(drawables);
        ViewUtil.showDrawablePreview(getActivity(), list);
    }

    /**
     * Same layout as the listener version, with events going to a CommonPopupWindow.Callback.
     */
    public void showPopupWindow(View anchor, List<String> items, CommonPopupWindow.Callback callback) {
        new CommonPopupWindow.Builder(getActivity())
                .setWidth(anchor.getWidth())
                .setHeight(-2)
                .setData(items)
                .setAnchor(anchor)
                .callback(callback)
                .create()
                .show();
    }

    protected void showPopupWindow(int width, int height, View anchor, List<String> items, CommonPopupWindow.Callback callback) {
        new CommonPopupWindow.Builder(getActivity())
                .setWidth(width)
                .setHeight(height)
                .setData(items)
                .setAnchor(anchor)
                .callback(callback)
                .create()
                .show();
    }

    protected abstract void onVisible();

    protected abstract void onViewsBound(View root);

    /**
     * Host-side wizard navigation. onFragmentChanged receives getProgress() from initData and
     * whenever a hidden step is shown again.
     */
    public interface Callback {
        void onFragmentChanged(int stepId);

        void onNext();

        void onPrevious();
    }

    /**
     * Receives the result of each login attempt. The wizard host fills this role automatically.
     */
    public interface OnDeviceLoginListener {
        void onFailed();

        void onSuccessful();
    }
}
