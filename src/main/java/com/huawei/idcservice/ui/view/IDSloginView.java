/*
 * Login form for a server reached by a four-part IPv4 address and port, with username, password
 * and a verification-code row that appears only when the server asks for it. Clicks start work on
 * background threads (login() and getVCode()), and each result comes back to the UI as a message
 * code on mHandler. The worker threads share request, failMessage and mImgCode, and each sets
 * these before posting the message that reads them. A successful login saves the address and port,
 * which initEditText() loads into the fields the next time this constructor runs, and then starts
 * CheckUserStateService and notifies the listener.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.ECCDataRequest;
import com.huawei.idcservice.protocol.https.MX509TrustManager;
import com.huawei.idcservice.protocol.https.NetUtil;
import com.huawei.idcservice.service.CheckUserStateService;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.FileUtils;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class IDSloginView extends FrameLayout implements View.OnClickListener, MX509TrustManager.CheckCertInterface {

	/**
	 * Message codes that background tasks post to mHandler; handleMessage tells them apart only by
	 * their distinct values.
	 */
	private static final int MSG_LOGIN_SUCCESS = 0;
	private static final int MSG_LOGIN_FAILED = 1;
	private static final int MSG_NOT_NEED_VCODE = 6;
	private static final int MSG_GET_VCODE_FAILED = 11;
	private static final int MSG_GET_VCODE_SUCCES = 12;
	private static final int MSG_NEED_VCODE = 13;

	private EditText etIp1;
	private EditText etIp2;
	private EditText etIp3;
	private EditText etIp4;

	private List<EditText> textList;

	private EditText etPort;
	private EditText etUsername;
	private EditText etPwd;

	private Button btLogin;
	private String ip;
	private String port;
	private String username;
	private String pwd;

	protected Bitmap mImgCode;
	private RelativeLayout rlVcode;
	private EditText etVcode;
	private ImageView ivVcode;
	private View lineVcode;
	private String vCode;

	/**
	 * Written by the login worker just before it posts MSG_LOGIN_FAILED, then shown as the toast
	 * text by the handler.
	 */
	private String failMessage = null;

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the view, so widget
	 * updates asked for by worker threads run there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				saveLoginInfo();
				startService();
				hideVcode();
				if (listener != null) {
					listener.onLoginSuccess();
				}
				break;

			case MSG_LOGIN_FAILED:
				ToastUtil.showShortToastCentered(failMessage);
				clearUsernAndPw();
				// A fresh verification image is requested after a failure only when
				// NetUtil.isNetworkOnline(context) holds.
				if (NetUtil.isNetworkOnline(context)) {
					getVCode();
				}
				break;
			case MSG_NOT_NEED_VCODE:
				hideVcode();
				break;
			case MSG_GET_VCODE_FAILED:
				ToastUtil.showShortToastCentered(getResources().getString(R.string.vcode_fail));
				break;
			case MSG_NEED_VCODE:
				initVcode();
				break;
			case MSG_GET_VCODE_SUCCES:
				ivVcode.setImageBitmap(mImgCode);
				break;
			default:
				break;
			}
		}

		// Clears the code field along with the username and password, so all three must be entered
		// again after a failed attempt.
		private void clearUsernAndPw() {
			etUsername.setText("");
			etPwd.setText("");
			etVcode.setText("");
		}

	};

	/**
	 * Created lazily by whichever of login() or getVCode() runs first, then reused by both.
	 */
	private ECCDataRequest request = null;
	private Context context;

	public IDSloginView(Context context) {
		super(context);
	}

	public IDSloginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_login, this);
		// Registers this view for certificate-check callbacks; only checkExpired reacts.
		MX509TrustManager.setCheckCertsListener(this);

		etIp1 = (EditText) findViewById(R.id.et_ip1);
		etIp2 = (EditText) findViewById(R.id.et_ip2);
		etIp3 = (EditText) findViewById(R.id.et_ip3);
		etIp4 = (EditText) findViewById(R.id.et_ip4);

		// The four octet fields, in order, so the loop below can pair each field with the one
		// after it.
		textList = new ArrayList<EditText>();
		textList.add(etIp1);
		textList.add(etIp2);
		textList.add(etIp3);
		textList.add(etIp4);

		etPort = (EditText) findViewById(R.id.et_port);
		etUsername = (EditText) findViewById(R.id.et_username);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		btLogin = (Button) findViewById(R.id.bt_login);

		rlVcode = (RelativeLayout) findViewById(R.id.rl_vcode);
		rlVcode.setVisibility(View.GONE);
		etVcode = (EditText) findViewById(R.id.et_vcode);
		ivVcode = (ImageView) findViewById(R.id.iv_vcode);
		ivVcode.setOnClickListener(this);
		lineVcode = (View) findViewById(R.id.line_vcode);

		btLogin.setOnClickListener(this);

		initEditText();

		GlobalStore.applyNoActionMenu(etIp1);
		GlobalStore.applyNoActionMenu(etIp2);
		GlobalStore.applyNoActionMenu(etIp3);
		GlobalStore.applyNoActionMenu(etIp4);
		GlobalStore.applyNoActionMenu(etPort);
		GlobalStore.applyNoActionMenu(etUsername);
		GlobalStore.applyNoActionMenu(etPwd);
		GlobalStore.applyNoActionMenu(etVcode);
		// The loop stops at size - 1, so only the first three fields get this watcher and the
		// fourth is neither filtered nor auto-advanced.
		for (int i = 0; i < textList.size() - 1; i++) {
			final EditText etFirst = textList.get(i);
			final EditText etNext = textList.get(i + 1);
			etFirst.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() > 0) {
						String text = s.toString();
						// Accepts "0" alone, or digits with no leading zero followed by any dots:
						// "192" and "19." match, "01" does not.
						Pattern pattern = Pattern.compile("0|[1-9][0-9]*+[\\.]*");
						Matcher matcher = pattern.matcher(text);
						// A text that does not match loses its last character, e.g. "01" becomes
						// "0"; setText fires this watcher again on the shorter text.
						if (!matcher.matches()) {
							text = s.toString();
							text = text.substring(0, s.length() - 1);
							etFirst.setText(text);
							return;
						}
						// A trailing dot acts as "next field": "192." is cut back to "192" and
						// focus moves on.
						if (text.contains(".")) {
							text = s.toString();
							text = text.substring(0, s.length() - 1);
							etFirst.setText(text);
							etNext.requestFocus();
							return;
						}
						if (text.length() > 0) {
							int sum = Integer.parseInt(text);
							// Values above 255 drop the last typed digit, e.g. "256" becomes "25",
							// and the cursor goes to index 2, the end of the shorter text.
							if (sum > 255) {
								etFirst.setText(text.substring(0, s.length() - 1));
								etFirst.setSelection(text.length() - 1);
							}
						}

					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}

	public IDSloginView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initEditText() {
		String ip = SharedPreferencesUtil.getInstance().getString("ip_save", "");
		// Only a saved value with exactly four parts fills the octet fields; otherwise they stay
		// as inflated, while the port falls back to "443".
		String[] split = StringUtils.splitNormalized(ip, ".");
		if (split.length == 4) {
			etIp1.setText(split[0]);
			etIp2.setText(split[1]);
			etIp3.setText(split[2]);
			etIp4.setText(split[3]);
		}
		etPort.setText(SharedPreferencesUtil.getInstance().getString("port_save", "443"));
	}

	private void initInput() {

		ip = etIp1.getText().toString().trim() + "." + etIp2.getText().toString().trim() + "."
				+ etIp3.getText().toString().trim()+"."+etIp4.getText().toString().trim();
		port = etPort.getText().toString().trim();
		username = etUsername.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		vCode = etVcode.getText().toString().trim();
		if (StringUtils.isEmpty(ip)) {
			ToastUtil.showShortToast(getResources().getString(R.string.please_setting_ip));
			return;
		}
		if (StringUtils.isEmpty(port)) {
			ToastUtil.showShortToast(getResources().getString(R.string.please_setting_port));
			return;
		}
		if (StringUtils.isEmpty(username)) {
			ToastUtil.showShortToast(getResources().getString(R.string.please_setting_username));
			return;
		}
		if (StringUtils.isEmpty(pwd)) {
			ToastUtil.showShortToast(getResources().getString(R.string.please_setting_password));
			return;
		}
		// A code is required only while its row is visible, that is after getVCode() was told the
		// server displays one.
		if (rlVcode.getVisibility() == View.VISIBLE) {
			if (StringUtils.isEmpty(vCode)) {
				ToastUtil.showShortToast(getResources().getString(R.string.vcode_fail));
				return;
			}
		}

		// The address and port are stored in DeviceConnectStore before login() starts.
		DeviceConnectStore.setAddress(ip);
		DeviceConnectStore.setPort(Integer.parseInt(port));

		login();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_vcode) {
			getVCode();
		} else if (v.getId() == R.id.bt_login) {
			initInput();
		}
	}

	private void initVcode() {
		rlVcode.setVisibility(View.VISIBLE);
		lineVcode.setVisibility(View.VISIBLE);
	}

	/**
	 * Each call submits to a new single-thread executor. HTTP 200 stops the long poll and posts
	 * success; any other code posts failure with the response text, or login_fail when that text
	 * is empty; a null response posts failure with request_fail.
	 */
	private void login() {
		Executors.newSingleThreadExecutor().submit(new Runnable() {

			@Override
			public void run() {
				ProgressUtil.showLoading(getResources().getString(R.string.logining), true, null);
				if (request == null) {
					request = new ECCDataRequest(context);
				}
				// The port text is saved under "etPort" on every attempt, while "port_save" is
				// written only after success.
				SharedPreferencesUtil.getInstance().putString("etPort", etPort.getText().toString().trim());
				Map params = new HashMap();
				params.put("usrname", username);
				params.put("string", pwd);
				params.put("vercodeinput", vCode);
				params.put("langlist", LanguageUtils.getLanguageCode() + "");

				HttpsResponse resposen = null;
				resposen = request.login(params);
				if (resposen != null) {
					if (resposen.getCode() == HttpsURLConnection.HTTP_OK) {
						request.stopLongPoll();
						mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
					} else {
						failMessage = resposen.getString();
						if (StringUtils.isEmpty(failMessage)) {
							failMessage = context.getString(R.string.login_fail);
						}
						mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
					}
				} else {
					failMessage = context.getResources().getString(R.string.request_fail);
					mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
				}
				ProgressUtil.dismissLoading();
			}
		});
	}

	/**
	 * Runs only on MSG_LOGIN_SUCCESS, so the saved address is always one that logged in
	 * successfully.
	 */
	private void saveLoginInfo() {
		SharedPreferencesUtil.getInstance().putString("ip_save", ip);
		SharedPreferencesUtil.getInstance().putString("port_save", port);

	}

	@Override
	public void checkOk() {

	}

	@Override
	public void checkExpired() {
		// An expired certificate only raises a toast; the login request itself is not stopped
		// here.
		ToastUtil.showShortToastCentered(context.getString(R.string.cer_check_outdate));
	}

	@Override
	public void checkInvalid() {

	}

	/**
	 * Runs on tapping the code image and after a failed login while online. It asks the server
	 * whether a code is displayed; if so, it reads the image stream into bytes and decodes them
	 * into mImgCode, and a null or empty result posts MSG_GET_VCODE_FAILED.
	 */
	public void getVCode() {
		Executors.newSingleThreadExecutor().submit(new Runnable() {

			@Override
			public void run() {
				if (request == null) {
					request = new ECCDataRequest(context);
				}
				// The code row is shown only when request.getVerifyDisplayState() returns "Display". It is shown
				// before the image is fetched, so it stays visible even if the fetch fails.
				if (!"Display".equals(request.getVerifyDisplayState())) {
					mHandler.sendEmptyMessage(MSG_NOT_NEED_VCODE);
				} else {
					mHandler.sendEmptyMessage(MSG_NEED_VCODE);
					InputStream in = request.getVerifyCodeImage();
					byte[] flagArray = FileUtils.toByteArray(in);
					if (flagArray == null || flagArray.length == 0) {
						mHandler.sendEmptyMessage(MSG_GET_VCODE_FAILED);
					} else {
						// mImgCode is assigned before the message is posted, so the handler sets
						// the newly decoded bitmap.
						mImgCode = BitmapFactory.decodeByteArray(flagArray, 0, flagArray.length);
						mHandler.sendEmptyMessage(MSG_GET_VCODE_SUCCES);
						com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(in);
					}
				}

			}
		});

	}

	protected void hideVcode() {
		rlVcode.setVisibility(View.GONE);
	}

	/**
	 * Called once a login succeeds, after the address is saved, the service is started and the
	 * code row is hidden.
	 */
	public interface OnLoginSuccessListener {
		void onLoginSuccess();
	}

	private OnLoginSuccessListener listener;

	public void setOnLoginSuccessListener(OnLoginSuccessListener listener) {
		this.listener = listener;
	}

	protected void startService() {
		// The intent is also kept in GlobalStore before the service is started with it.
		Intent intent = new Intent(context, CheckUserStateService.class);
		GlobalStore.setIntent(intent);
		context.startService(intent);
	}
	
}
