/*
 * Lets a user log in to a UPS or FM800 device from a form holding four IP octet fields, a port,
 * credentials and an optional verification-code image. A click on the login button validates and
 * saves the form, then picks one of three flows: FM800, old-style UPS through UPSDataRequest, or
 * new-style UPS through UPSDataRequest2. For UPS devices the first press probes the code endpoint
 * to tell old from new models, and the result is kept in DeviceConnectStore and the isRequestCode
 * flag. Network work runs on single-thread executors, which post message codes to mHandler so that
 * toasts, field resets and dialogs run on the handler's thread. A successful login stores the CSRF
 * token name and value globally and ends by calling the registered listener.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.FM800LoginResponse;
import com.huawei.idcservice.domain.ups5000.UPSLoginResponse;
import com.huawei.idcservice.domain.ups5000.UPSResultMsgInfo;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.MX509TrustManager;
import com.huawei.idcservice.protocol.https.NetUtil;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.protocol.https2.FM800DataRequest;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;
import com.huawei.idcservice.service.CheckUpsUserStateService;
import com.huawei.idcservice.ui.dialog.BigDialog;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.FileUtils;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the certificate-check callback for MX509TrustManager, which the attribute
 * constructor registers, so expired-certificate warnings surface as toasts from this view.
 */
public class UPSloginView extends FrameLayout implements View.OnClickListener , MX509TrustManager.CheckCertInterface{
    /**
     * Result of the last old-style UPS login; it is written on an executor thread and read
     * straight after the call.
     */
    private UPSResultMsgInfo info = null;
    private Context context;
    /**
     * Form fields for the old-style UPS login; the map is reused and its keys are overwritten on
     * every attempt.
     */
    private Map<String, String> params = new HashMap<>();
    //login success
    private static final int MSG_LOGIN_SUCCESS = 0;
    //login failed
    private static final int MSG_LOGIN_FAILED = 1;
    // 获取验证码失败
    private static final int MSG_GET_VCODE_FAILED = 11;

    /**
     * Message codes below are sent from executor threads and handled by mHandler.
     */
    private static final int MSG_FM800_LOGIN_SUCCESSD = 3;

    private static final int MSG_FM800_LOGIN_FAILED = 4;

    private static final int MSG_GET_VCODE_SUCCES = 12;

    private static final int MSG_FM800_GET_VCODE_SUCCES = 13;

    private static final int MSG_FM800_GET_VCODE_FAILED = 14;

    private static final int MSG_FM800_HIDE_VCODE = 15;

    /**
     * Sent once the probe in login() has classified the UPS, so the handler can set the code row
     * and start the matching login.
     */
    private static final int JUDGEISNEWUPS = 16;

    private static final int REQUESTFAILED = 17; // 请求失败

    /**
     * The four IPv4 octets, joined with dots into iptwo before every request.
     */
    private EditText etIp1, etIp2, etIp3, etIp4;
    private EditText etPort,etVcode;
    private EditText etUsername, etPwd;
    private String ipfirst;
    private RelativeLayout rlVcode;
    /**
     * The octet fields in order; the constructor uses it to move focus from each field to the
     * next.
     */
    private List<EditText> textList;
    private Button btLogin;
    ImageView ivVcode;
    private FM800DataRequest mFm800DataRequest;
    protected Bitmap mImgCode;
    private UPSLoginResponse loginResponse;
    /**
     * Old-style UPS client; created on demand by login() or getUPSVCode(), and it must exist
     * before handleUPSLogin() runs.
     */
    private UPSDataRequest request = null;
    /**
     * New-style UPS client, used both for the probe and for the new-style login and code image.
     */
    private UPSDataRequest2 mUpsRequest = new UPSDataRequest2();
    /**
     * Becomes true once the probe finds that a code is needed, or gets a non-200 reply; after
     * that, login presses skip the probe. It is never reset to true for the no-code replies, so
     * those devices are probed on every press.
     */
    private boolean isRequestCode = false;
    private String imgCodeName;
    // 设备类型
    public String mDeviceType;
    /**
     * True when the device demands a verification code; it controls the code row and whether a
     * failed new-style login fetches a fresh image.
     */
    private boolean needVerifyCode;

    private OnUpsLoginSuccessListener listener;

    private String iptwo;
    public String userName;
    String pwd;
    String code;
    String port;

    /**
     * Built with no looper argument, so it is bound to the looper of the thread that creates the
     * view. Every branch that touches views or shows dialogs arrives here from the executor
     * threads.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Starts the user-state service before telling the listener, so the service is
                // running when the host reacts.
                case MSG_LOGIN_SUCCESS:
                    ProgressUtil.dismissLoading();
                    startService();
                    listener.onUpsLoginSuccess();
                    break;
                case MSG_LOGIN_FAILED:
                    ProgressUtil.dismissLoading();

                    // Old-style UPS: a saved "loginresult" text is matched against the localized
                    // failure and wrong-code strings to decide which fields to clear.
                    if (!DeviceConnectStore.isNewUps()) {
                        String loginResultString = SharedPreferencesUtil.getInstance().getString
                                ("loginresult","");
                        // 设置登录错误
                        if (loginResultString.contains(getResources().getString
                                (R.string.login_failed))) {
                            ToastUtil.showShortToastCentered(getResources().getString(R.string.toast_login));
                            etPwd.setText("");
                            etVcode.setText("");
                        }else if (loginResultString.contains(getResources().getString
                                (R.string.error_code)))
                        { // 验证码错误

                            ToastUtil.showShortToastCentered(getResources().getString(R.string.toast_code));
                            etVcode.setText("");

                        }
                        // Old-style devices always reload the code image after a failure, whatever
                        // the reason.
                        getUPSVCode();
                    }
                    else{
                        ToastUtil.showShortToastCentered(getResources().getString(R.string.toast_login));
                        etPwd.setText("");
                        etVcode.setText("");
                        // 判断是否需要获取验证码
                        if(needVerifyCode)
                        {
                            getNewUpsVcode();
                        }
                    }
                    break;
                // 获取验证码成功
                case MSG_GET_VCODE_SUCCES:
                    ivVcode.setImageBitmap(mImgCode);
                    break;
                // 获取验证码失败
                case MSG_GET_VCODE_FAILED:
                    ToastUtil.showShortToastCentered(getResources().getString(R.string.get_verification_code_fail));
                    break;
                case MSG_FM800_GET_VCODE_FAILED:
                    ToastUtil.showShortToastCentered(getResources().getString(R.string.get_verification_code_fail));
                    break;
                // FM800无需验证码，隐藏验证码
                case MSG_FM800_HIDE_VCODE:
                    ToastUtil.showShortToastCentered(getResources().getString(R.string.fm800_no_need_code));
                    hideVcode();
                    break;
                // 登录FM800成功
                case MSG_FM800_LOGIN_SUCCESSD:
                    // Success is reported only after the user closes the confirmation dialog, and
                    // only if a listener is set.
                    if(listener!=null){
                        BigDialog.showDialogSafely(context, mHandler, "", context.getString(R.string.login_message), 1,
                                new BigDialog.DialogListener() {
                                    @Override
                                    public void click() {
                                        listener.onUpsLoginSuccess();
                                    }
                                });
                    }
                    break;
                // 登录FM800失败
                case MSG_FM800_LOGIN_FAILED:
                    ToastUtil.showShortToastCentered(getResources().getString(R.string.toast_login));
                    break;

                // The probe has run by now: new-style devices show the code row only when needed,
                // while old-style devices always show it. Either way the login continues at once
                // with the form's current values.
                case JUDGEISNEWUPS:{
                    if (DeviceConnectStore.isNewUps()) {
                        if(needVerifyCode){
                            rlVcode.setVisibility(View.VISIBLE);
                        }else{
                            rlVcode.setVisibility(View.GONE);
                        }
                        handleNewUPSLogin();
                    } else {
                        rlVcode.setVisibility(View.VISIBLE);
                        handleUPSLogin();
                    }
                    break;
                }
                case REQUESTFAILED: {
                    ToastUtil.showShortToastCentered(getResources().getString(R.string.update_network_error));
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shown when the trust manager reports an expired certificate; invalid and ok results are
     * ignored here.
     */
    @Override
    public void checkExpired() {
        ToastUtil.showShortToastCentered(context.getString(R.string.cer_check_outdate));
    }

    @Override
    public void checkInvalid() {
    }

    @Override
    public void checkOk() {
    }


    /**
     * Implemented by the host to leave the login screen once the user confirms success.
     */
    public interface OnUpsLoginSuccessListener {
        void onUpsLoginSuccess();
    }

    public void setUpsOnLoginSuccessListener(OnUpsLoginSuccessListener listener) {
        this.listener = listener;
    }

    public UPSloginView(Context context) {
        super(context);
    }

    /**
     * Inflates the form, finds all views, restores the saved octets and port (default "443") and
     * adds the octet navigation watchers.
     */
    public UPSloginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_login, this);
        // The registration is static, so the most recently built view receives the certificate
        // callbacks.
        MX509TrustManager.setCheckCertsListener(this);

        etIp1 = (EditText) findViewById(R.id.et_ip1);
        etIp2 = (EditText) findViewById(R.id.et_ip2);
        etIp3 = (EditText) findViewById(R.id.et_ip3);
        etIp4 = (EditText) findViewById(R.id.et_ip4);

        textList = new ArrayList<>();
        textList.add(etIp1);
        textList.add(etIp2);
        textList.add(etIp3);
        textList.add(etIp4);

        etPort = (EditText) findViewById(R.id.et_port);
        btLogin = (Button) findViewById(R.id.bt_login);

        rlVcode = (RelativeLayout) findViewById(R.id.rl_vcode);
        // The code row starts visible only for the FM800 type; for UPS devices JUDGEISNEWUPS
        // decides it later.
        if(!"FM800".equals(mDeviceType)) {
            rlVcode.setVisibility(View.GONE);
        }else{
            rlVcode.setVisibility(View.VISIBLE);
        }
        etVcode = (EditText) findViewById(R.id.et_vcode);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        ivVcode = (ImageView) findViewById(R.id.iv_vcode);

        GlobalStore.applyNoActionMenu(etIp1);
        GlobalStore.applyNoActionMenu(etIp2);
        GlobalStore.applyNoActionMenu(etIp3);
        GlobalStore.applyNoActionMenu(etIp4);
        GlobalStore.applyNoActionMenu(etPort);
        GlobalStore.applyNoActionMenu(etUsername);
        GlobalStore.applyNoActionMenu(etPwd);
        GlobalStore.applyNoActionMenu(etVcode);

        SharedPreferencesUtil sharedPreferencesUtils = SharedPreferencesUtil.getInstance();
        etIp1.setText(sharedPreferencesUtils.getString("etIp1", ""));
        etIp2.setText(sharedPreferencesUtils.getString("etIp2", ""));
        etIp3.setText(sharedPreferencesUtils.getString("etIp3", ""));
        etIp4.setText(sharedPreferencesUtils.getString("etIp4", ""));

        // The saved port goes back into the field, but the global device port is set to 443 below
        // until storePort() runs on a click.
        etPort.setText(sharedPreferencesUtils.getString("etPort","443"));

        // The address saved from the last session is published as both the UPS address and the
        // device host before the user edits anything.
        ipfirst = sharedPreferencesUtils.getString("etIp1", null) + "."
                + sharedPreferencesUtils.getString("etIp2", null) + "."
                + sharedPreferencesUtils.getString("etIp3", null) + "."
                + sharedPreferencesUtils.getString("etIp4", null);
        DeviceConnectStore.setUpsAddress(ipfirst);
        DeviceConnectStore.setDeviceHost(ipfirst);
        DeviceConnectStore.setDevicePort(443);

        ivVcode.setOnClickListener(this);
        btLogin.setOnClickListener(this);

        // Runs only to size - 1, so the first three octet fields get a watcher, each knowing its
        // successor; the fourth has none.
        for (int i = 0; i < textList.size() - 1; i++) {
            final EditText et = textList.get(i);
            final EditText etNext = textList.get(i + 1);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Edits made through setText here fire this watcher again, so each correction
                    // must leave text that passes the checks unchanged.
                    if (s.length() > 0) {
                        String temp = s.toString();
                        // Accepts a lone "0", or a number with no leading zero followed by any
                        // number of dots. Example: "19." passes, "01" fails and is cut back to
                        // "0".
                        Pattern pattern = Pattern.compile("0|[1-9][0-9]*+[\\.]*");
                        Matcher matcher = pattern.matcher(temp);
                        // A rejected keystroke is undone by dropping the last character.
                        if (!matcher.matches()) {
                            String newText = temp.substring(0, s.length() - 1);
                            et.setText(newText);
                        } else {
                            // A typed dot means the octet is done: "19." becomes "19" and focus
                            // moves to the next field.
                            if (temp.contains(".")) {
                                String newText = temp.substring(0, s.length() - 1);
                                et.setText(newText);
                                etNext.requestFocus();
                            } else if (temp.length() > 0 && Integer.parseInt(temp) > 255) {
                                et.setText(temp.substring(0, s.length() - 1));
                                et.setSelection(temp.length() - 1);
                            }

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    public UPSloginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before the first click, since login(), onClick() and checkLoginPara() branch
     * on the "FM800" value.
     */
    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    /**
     * 登录获取验证码
     */

    private void getNewUpsVcode() {
        // Fetches the new-style UPS code image off the UI thread and decodes it into ivVcode; an
        // empty or null result shows a station-failure toast instead.
        Executors.newSingleThreadExecutor().submit(() -> {
            byte[] vcodeBytes = null;
            vcodeBytes = mUpsRequest.fetchVerifyCodeImage();
            if (null == vcodeBytes || vcodeBytes.length == 0) {
                ToastUtil.showShortToastCentered(getResources().getString(
                        R.string.get_station_failed_ups_cn));
            } else {
                Bitmap vcodeBitmap = BitmapFactory.decodeByteArray(
                        vcodeBytes, 0, vcodeBytes.length);
                // Bitmap decoding happens here, but the view is updated through post so it changes
                // on the UI thread.
                ivVcode.post(() -> ivVcode.setImageBitmap(vcodeBitmap));
            }
        });
    }

    /**
     * Returns true when the form is incomplete, after showing a toast; false means the login may
     * proceed. The checks run in order: octets, port, user name, password, then the code only for
     * old-style UPS.
     */
    private boolean checkLoginPara(boolean isNewUps) {
        iptwo = etIp1.getText().toString().trim() + "." + etIp2.getText().toString().trim() + "."
                + etIp3.getText().toString().trim() + "." + etIp4.getText().toString().trim();

        // The fields are saved before validation, so even a rejected attempt is remembered for the
        // next launch.
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        preferences.putString("etIp1", etIp1.getText().toString().trim());
        preferences.putString("etIp2", etIp2.getText().toString().trim());
        preferences.putString("etIp3", etIp3.getText().toString().trim());
        preferences.putString("etIp4", etIp4.getText().toString().trim());
        preferences.putString("etPort", etPort.getText().toString().trim());
        preferences.putString("usrname", etUsername.getText().toString().trim());

        // Any blank octet stops the login before the other fields are read, so userName, port, pwd
        // and code still hold the previous attempt's values.
        if (StringUtils.isEmpty(etIp1.getText().toString().trim()) || StringUtils.isEmpty(etIp2.getText().toString().trim())
                || StringUtils.isEmpty(etIp3.getText().toString().trim())
                || StringUtils.isEmpty(etIp4.getText().toString().trim())) {
            ToastUtil.showShortToastCentered(context.getResources().getString(R.string.please_setting_ip));
            return true;
        }

        userName = etUsername.getText().toString().trim();
        port = etPort.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        code = etVcode.getText().toString().trim();

        if (StringUtils.isEmpty(port)) {
            ToastUtil.showShortToastCentered(context.getResources().getString(R.string.please_setting_port));
            return true;
        }
        if (StringUtils.isEmpty(userName)) {
            ToastUtil.showShortToastCentered(context.getResources().getString(R.string.please_setting_username));
            return true;
        }
        if (StringUtils.isEmpty(pwd)) {
            ToastUtil.showShortToastCentered(context.getResources().getString(R.string.please_setting_password));
            return true;
        }

        // The general address is set for every device type; FM800 also receives it as the device
        // host.
        DeviceConnectStore.setAddress(iptwo);

        // FM800 needs no code, so it passes once the shared fields are filled.
        if("FM800".equals(mDeviceType)) {
            // 将IP地址存入全局变量
            DeviceConnectStore.setDeviceHost(iptwo);
            return false;
        }

        // New-style UPS leaves the code check to handleNewUPSLogin(), which knows from
        // needVerifyCode whether one is required.
        if(!isNewUps) {
            if (StringUtils.isEmpty(code)) {
                ToastUtil.showShortToastCentered(context.getResources().getString(R.string.input_vcode));
                return true;
            }
        }
        return false;
    }

    /**
     * Old-style UPS login. Returns false if validation fails and true once the request has been
     * submitted; callers ignore the value.
     */
    private boolean handleUPSLogin() {
        if(checkLoginPara(false))
        {
            return false;
        }
        // 将IP地址存入全局变量
        DeviceConnectStore.setUpsAddress(iptwo);
        // "pwdinput" is sent blank; the password travels only in "pwd".
        params.put("usrname", userName);
        params.put("pwdinput", "");
        params.put("langlist", LanguageUtils.getLanguageCode() + "");
        params.put("vercodeinput", code);
        // Base64 with DEFAULT flags ends in a line break, which is removed: "abc" is sent as
        // "YWJj".
        params.put("pwd", Base64.encodeToString(pwd.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).replace("\n", ""));

        // request must already exist here; login() creates it before reaching this method.
        Executors.newSingleThreadExecutor().submit(() -> {
            ProgressUtil.showLoading(getResources().getString(R.string.logining), true, null);
            info = request.login(params);
            // The token is parsed whether or not the login succeeded; parseToken() ignores empty
            // input.
            parseToken(request.getCsrfInfo());

            // Success shows the confirmation dialog directly, and the success message is sent only
            // after the user taps it.
            if (info != null && info.isSuccess()) {
                ProgressUtil.dismissLoading();
                BigDialog.showDialogSafely(context, mHandler, "", context.getString(R.string.login_message), 1,
                        new BigDialog.DialogListener() {
                            @Override
                            public void click() {
                                mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                            }
                        });
            } else {
                // The failure path sends the message before hiding the loader; the handler hides
                // it again.
                mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                ProgressUtil.dismissLoading();
            }
        });
        return  true;
    }

    /**
     * 登录FM800
     */
    private void handleFM800Login() {
        // The FM800 client is created lazily and shared with getFM800VCode().
        if (mFm800DataRequest == null) {
            mFm800DataRequest = new FM800DataRequest();
        }
        // Called with false, but the FM800 branch in checkLoginPara() returns before the code
        // check anyway.
        if(checkLoginPara(false))
        {
            return;
        }
        Executors.newSingleThreadExecutor().submit(() -> {
            ProgressUtil.showLoading(getResources().getString(R.string.logining), true, null);
            // FM800 logins never send a code; an empty string goes in its place.
            FM800LoginResponse fm800LoginResponse = mFm800DataRequest.login(userName, pwd, LanguageUtils.getLanguageCode(), "");
            if (fm800LoginResponse != null && fm800LoginResponse.isLoginSucceed()) {
                // The CSRF token comes from a separate call after login and is stored only when
                // that call returns HTTP 200; the login still counts as a success without it.
                Entity entity = mFm800DataRequest.getCsrfToken();

                if (entity != null) {
                    if (entity.getStatus() == HttpURLConnection.HTTP_OK) {
                        String token = entity.getResponseText();
                        parseToken(token);
                    }
                }
                mHandler.sendEmptyMessage(MSG_FM800_LOGIN_SUCCESSD);
            } else {
                mHandler.sendEmptyMessage(MSG_FM800_LOGIN_FAILED);
            }
            ProgressUtil.dismissLoading();
        });
    }

    /**
     * Starts a login from a button press. FM800 goes straight to its login; UPS either reuses the
     * earlier probe result or first probes the code endpoint to learn the device kind.
     */
    private void login() {
        if("FM800".equals(mDeviceType)) {
            handleFM800Login();
        }else {
            // Created here so the old-style paths (handleUPSLogin and getUPSVCode) find a client.
            if( request == null){
                request = new UPSDataRequest(context);
            }

            // Skips the probe once a code requirement is known; DeviceConnectStore.isNewUps()
            // still holds the kind found earlier.
            if(isRequestCode){
                if (DeviceConnectStore.isNewUps()) {
                    handleNewUPSLogin();
                }else{
                    rlVcode.setVisibility(View.VISIBLE);
                    handleUPSLogin();
                }
            }else {
                // The probe: any reply marks the device kind, and a null reply only shows a
                // network-error toast.
                Executors.newSingleThreadExecutor().submit(() -> {
                    HttpsResponse responseData;
                    responseData = mUpsRequest.fetchVerifyCodeResponse();

                    if (responseData != null) {
                        Message msg = new Message();
                        imgCodeName = responseData.getString();
                        // An HTTP 200 reply means a new-style UPS; the body says whether a code is
                        // needed.
                        if (responseData.getCode() == HttpURLConnection.HTTP_OK) {
                            // These three replies mean no code is needed, so the row is hidden and
                            // the login goes ahead without one.
                            if("NoVertify".equals(imgCodeName)
                                    ||"".equals(imgCodeName)
                                    ||"ERR".equals(imgCodeName)) {
                                // 不需要验证码
                                needVerifyCode = false;
                                isRequestCode = false;
                            }else {
                                // 需要验证码
                                needVerifyCode = true;
                                isRequestCode = true;
                                getNewUpsVcode();
                            }
                            // Set before JUDGEISNEWUPS is posted, because the handler reads it to
                            // choose the login flow.
                            DeviceConnectStore.setNewUps(true);
                        } else {
                            // 直接当做需要验证码，给用户显示输入框与验证码
                            isRequestCode = true;
                            // Any non-200 reply is treated as an old-style UPS that needs a code,
                            // so the old-style image is loaded at once.
                            needVerifyCode = true;
                            getUPSVCode();
                            DeviceConnectStore.setNewUps(false);
                        }
                        // The probe and the login happen in a single press: the handler logs in
                        // right after this message.
                        msg.what = JUDGEISNEWUPS;
                        mHandler.sendMessage(msg);
                    } else {
                        // The flags stay unchanged, so the next press probes again.
                        mHandler.sendEmptyMessage(REQUESTFAILED);
                    }
                });
            }
        }
    }

    /**
     * New-style UPS login. With a code required, an empty code only shows a toast; otherwise the
     * user name, password, language and code (or an empty string) go to UPSDataRequest2.
     */
    private void handleNewUPSLogin() {
        if(checkLoginPara(true))
        {
            return;
        }
        // 将IP地址存入全局变量
        DeviceConnectStore.setUpsAddress(iptwo);

        // Both branches below do the same work and differ only in the code they send.
        Executors.newSingleThreadExecutor().submit(() -> {
            // 验证码存在处理
            if (needVerifyCode) {
                // The code is checked here rather than in checkLoginPara(), because only this flow
                // knows whether the device asked for one.
                if (StringUtils.isEmpty(code)) {
                    ToastUtil.showShortToastCentered(context.getResources().getString(R.string.input_vcode));
                } else {
                    ProgressUtil.showLoading(getResources().getString(
                            R.string.logining), true, null);
                    // Success needs both a successful reply and a non-empty CSRF string; anything
                    // else is reported as a failure.
                    loginResponse = mUpsRequest.login(userName, pwd, LanguageUtils.getLanguageCode(), code);
                    if (loginResponse != null) {
                        if (loginResponse.isLoginSucceed()) {
                            // The user id and login name are stored before the token, so they are
                            // already set when the success message leads to startService().
                            DeviceConnectStore.setUserId(loginResponse.getUserId());
                            DeviceConnectStore.setLoginName(userName);
                            // Example: a CSRF string "token_name=x;token_value=y" becomes token
                            // name "x" and token "y" in DeviceConnectStore.
                            String token = mUpsRequest.getCsrfInfo();
                            parseToken(token);
                            // A successful login with no CSRF string is still reported as a
                            // failure.
                            if (!TextUtils.isEmpty(token)) {
                                BigDialog.showDialogSafely(context, mHandler, "", context.getString(R.string.login_message), 1,
                                        new BigDialog.DialogListener() {
                                            @Override
                                            public void click() {
                                                mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                                            }
                                        });
                            } else {
                                mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                            }
                        } else {
                            // 提示登陆失败
                            mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                        }
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    }
                }
                // 验证码不存在处理
            } else {
                ProgressUtil.showLoading(getResources().getString(R.string.logining), true, null);
                // Same sequence as the code branch, with an empty code.
                loginResponse = mUpsRequest.login(userName, pwd, LanguageUtils.getLanguageCode(), "");
                if (loginResponse != null) {
                    if (loginResponse.isLoginSucceed()) {
                        DeviceConnectStore.setUserId(loginResponse.getUserId());
                        DeviceConnectStore.setLoginName(userName);
                        String token = mUpsRequest.getCsrfInfo();
                        parseToken(token);
                        if (!TextUtils.isEmpty(token)) {
                            BigDialog.showDialogSafely(context, mHandler, "", context.getString(R.string.login_message), 1,
                                    new BigDialog.DialogListener() {
                                        @Override
                                        public void click() {
                                            mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                                        }
                                    });
                        } else {
                            mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                        }
                    } else {
                        // 提示登陆失败
                        mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                }
            }
        });
    }

    /**
     * Reads the token name and value from a semicolon-separated key=value string into
     * DeviceConnectStore. Empty or null input leaves the stored values unchanged.
     */
    private void parseToken(String info) {
        if (StringUtils.isEmpty(info)) {
            return;
        }
        // A name is matched case-insensitively anywhere in its segment, so " Token_Name=abc" still
        // sets "abc".
        String[] cookiesRaw = info.split(";");
        String key, value;
        for (int i = 0; i < cookiesRaw.length; i++) {
            // Only the text between the first and second "=" is kept: "token_value=a=b" stores
            // "a". A segment with no "=" is skipped.
            String[] kv = cookiesRaw[i].split("=");
            if (cookiesRaw[i].toLowerCase().contains("token_name")) {
                if (kv.length > 1) {
                    key = kv[1];
                    DeviceConnectStore.setTokenName(key);
                }
            } else if (cookiesRaw[i].toLowerCase().contains("token_value")) {
                if (kv.length > 1) {
                    value = kv[1];
                    DeviceConnectStore.setToken(value);
                }
            }
        }
    }


    /**
     * 获取FM800验证码
     */
    public void getFM800VCode() {
        // The client is shared with handleFM800Login(), so either one may create it first.
        if (mFm800DataRequest == null) {
            mFm800DataRequest = new FM800DataRequest();
        }
        Executors.newSingleThreadExecutor().submit(() -> {
            ProgressUtil.showLoading(getResources().getString(
                    R.string.logining), true, null);
            // The three outcomes of the image fetch: null means failure, an empty array means the
            // device needs no code, and anything else is decoded and shown.
            byte[] vcodeBytes = mFm800DataRequest.getVerifyCodeImage();
            ProgressUtil.dismissLoading();
            // A null result keeps the row as it is and only shows a failure toast.
            if (null == vcodeBytes) {
                mHandler.sendEmptyMessage(MSG_FM800_GET_VCODE_FAILED);
            } else if (vcodeBytes.length == 0) {
                // 验证码图片为空，说明无需验证码
                mHandler.sendEmptyMessage(MSG_FM800_HIDE_VCODE);
            } else {
                // An array that does not decode as an image leaves the old image in place.
                ivVcode.post(new Runnable() {
                    @Override
                    public void run() {
                        ivVcode.setVisibility(VISIBLE);
                        Bitmap vcodeBitmap = BitmapFactory.decodeByteArray(
                                vcodeBytes, 0, vcodeBytes.length);
                        if (vcodeBitmap != null) {
                            ivVcode.setImageBitmap(vcodeBitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 登录获取验证码
     */

    public void getUPSVCode() {
        // Without a network connection nothing is requested and the loader is never shown.
        if (!NetUtil.isNetworkOnline(context)) {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.no_netWork));
            return;
        }
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.showLoading(getResources().getString(R.string.gettingCode), true, null);

                // Created here too, so the code button works before any login press has run.
                if (request == null) {
                    request = new UPSDataRequest(context);
                }

                // The stream is read fully into memory and then closed quietly on both the failure
                // and the success path.
                InputStream is = request.getVerifyCodeImage();
                final byte[] codeArr;
                codeArr = FileUtils.toByteArray(is);
                // A null or empty image ends the fetch with a failure toast and leaves the
                // previous image.
                if (null == codeArr || codeArr.length == 0) {
                    Log.e("", "网络繁忙,请重试");
                    mHandler.sendEmptyMessage(MSG_GET_VCODE_FAILED);
                    ProgressUtil.dismissLoading();
                    com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(is);
                    return;
                }
                // Decoding and display run on the UI thread; the loader is hidden from the worker
                // thread without waiting for it.
                ivVcode.post(new Runnable() {
                    @Override
                    public void run() {
                        ivVcode.setVisibility(VISIBLE);
                        Bitmap vcodeBitmap = BitmapFactory.decodeByteArray(
                                codeArr, 0, codeArr.length);
                        if (vcodeBitmap != null) {
                            ivVcode.setImageBitmap(vcodeBitmap);
                        }
                    }
                });
                ProgressUtil.dismissLoading();
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(is);
            }
        });
    }

    /**
     * Used when an FM800 reports that no code is needed.
     */
    public void hideVcode() {
        rlVcode.setVisibility(GONE);
    }


    @Override
    public void onClick(View v) {
        // A tap on the code image only needs the first octet, while the login button below needs
        // all four.
        if (v.getId() == R.id.iv_vcode) {
            if (etIp1.getText().toString().trim().length() == 0) {
                ToastUtil.showShortToast(getResources().getString(R.string.ip_first));
                return;
            }
            // The address and port are published globally first, because the code request reads
            // them from DeviceConnectStore.
            iptwo = etIp1.getText().toString().trim() + "." + etIp2.getText().toString().trim() + "."
                    + etIp3.getText().toString().trim() + "." + etIp4.getText().toString().trim();

            // 将IP地址存入全局变量
            DeviceConnectStore.setUpsAddress(iptwo);
            storePort();

            // The joined address is saved under "iptwo", a key the constructor does not read back.
            SharedPreferencesUtil bt = SharedPreferencesUtil.getInstance();
            bt.putString("iptwo", iptwo);
            bt.putString("etPort", etPort.getText().toString().trim());

            // The device kind chooses the endpoint: FM800, new-style UPS (known only after a
            // probe), otherwise old-style UPS.
            if("FM800".equals(mDeviceType)) {
                getFM800VCode();
            }else if (DeviceConnectStore.isNewUps()) {
                getNewUpsVcode();
            }else{
                getUPSVCode();
            }
        } else if (v.getId() == R.id.bt_login) {
            // All four octets are required here; checkLoginPara() later repeats the check and also
            // saves the fields.
            if (TextUtils.isEmpty(etIp1.getText().toString().trim())
                    || TextUtils.isEmpty(etIp2.getText().toString().trim())
                    || TextUtils.isEmpty(etIp3.getText().toString().trim())
                    || TextUtils.isEmpty(etIp4.getText().toString().trim())) {

                ToastUtil.showShortToast(getResources().getString(R.string.ip_first));
                return;
            }

            iptwo = etIp1.getText().toString().trim() + "." + etIp2.getText().toString().trim() + "."
                    + etIp3.getText().toString().trim() + "." + etIp4.getText().toString().trim();
            // 将IP地址存入全局变量
            DeviceConnectStore.setUpsAddress(iptwo);
            // The port has to be in the global store before login() starts any request.
            storePort();

            login();
        }
    }

    /**
     * 将端口存入全局变量，端口输入框为空时用443
     */
    private void storePort() {
        // For example, a blank field gives 443 and "8443" gives 8443.
        String portText = etPort.getText().toString().trim();
        DeviceConnectStore.setUpsPort(TextUtils.isEmpty(portText) ? 443 : Integer.parseInt(portText));
    }

    protected void startService() {
        // The intent is kept in GlobalStore before the service is started, so other code can reach
        // it later.
        Intent intent = new Intent(context, CheckUpsUserStateService.class);
        GlobalStore.setIntent(intent);
        context.startService(intent);
    }
}
