/*
 * Checks the four inputs on the main thread, stores host and port for the Modbus link, and then
 * logs in on a worker thread. The worker reports through mHandler, which is bound to the main
 * looper. A failure shows failMessage and clears the password. A success saves the address and
 * port and calls the login listener, after any version read has already reached the version
 * listener. The fields ip, port, username, pwd and failMessage carry values between the click, the
 * worker and the handler.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.huawei.idcservice.R;
import com.huawei.idcservice.commandimpl.OnDeviceVersionAcquireListener;
import com.huawei.idcservice.commandimpl.OnNetColLoginSuccessListener;
import com.huawei.idcservice.communicator.NetCol8000Communicator;
import com.huawei.idcservice.domain.netcol8000.LoginData;
import com.huawei.idcservice.domain.netcol8000.NetCol8000Response;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.service.NetColConTask;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;

import java.util.concurrent.Executors;

/**
 * Login form of the NetCol devices: address, port, user name and password. The login runs over
 * the Modbus TCP link (LoginData, function 0x41 sub 0x0B); on success the device version
 * (registers 656 x 16) is read and the idle/heartbeat task is started.
 */
public class NetColLoginView extends FrameLayout implements View.OnClickListener {

	private static final int MSG_LOGIN_SUCCESS = 0;
	private static final int MSG_LOGIN_FAILED = 1;
	private static final int MSG_VERSION = 2;

	private EditText etIp;
	private EditText etPort;
	private EditText etUsername;
	private EditText etPwd;
	private Button btLogin;

	private String ip;
	private String port;
	private String username;
	private String pwd;

	/**
	 * Written by the worker just before MSG_LOGIN_FAILED is sent, and read by the handler when
	 * that message arrives.
	 */
	private String failMessage = null;

	private OnNetColLoginSuccessListener loginSuccessListener;

	private OnDeviceVersionAcquireListener versionAcquireListener;

	/**
	 * Results of the worker thread are handled on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				saveLoginInfo();
				if (loginSuccessListener != null) {
					loginSuccessListener.onNetColLoginSuccess();
				}
				break;
			case MSG_LOGIN_FAILED:
				ToastUtil.showShortToast(failMessage);
				etPwd.setText("");
				break;
			case MSG_VERSION:
				if (versionAcquireListener != null) {
					versionAcquireListener.onAcquired((String) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	public NetColLoginView(Context context) {
		this(context, null);
	}

	public NetColLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_netcol_login, this);
		etIp = (EditText) findViewById(R.id.netcol_et_ip);
		etPort = (EditText) findViewById(R.id.netcol_et_port);
		etUsername = (EditText) findViewById(R.id.netcol_et_username);
		etPwd = (EditText) findViewById(R.id.netcol_et_pwd);
		btLogin = (Button) findViewById(R.id.netcol_bt_login);
		btLogin.setOnClickListener(this);
		// Only the address and port are prefilled, from the values saved after the last successful
		// login.
		etIp.setText(SharedPreferencesUtil.getInstance().getString("netcol_ip_save", ""));
		etPort.setText(SharedPreferencesUtil.getInstance().getString("netcol_port_save", ""));
	}

	public void setNetColnLoginSuccessListener(OnNetColLoginSuccessListener listener) {
		this.loginSuccessListener = listener;
	}

	public void setOnDeviceVersionAcquireListener(OnDeviceVersionAcquireListener listener) {
		this.versionAcquireListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.netcol_bt_login) {
			initInput();
		}
	}

	private void initInput() {
		// All four inputs are trimmed before they are checked and used.
		ip = etIp.getText().toString().trim();
		port = etPort.getText().toString().trim();
		username = etUsername.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		// The first empty field stops the login with its message.
		if (StringUtils.isEmpty(ip)) {
			ToastUtil.showShortToast(getResources().getString(R.string.please_setting_ip));
			return;
		}
		// The port must be one to five digits, e.g. 502 passes while 80a or 123456 fail, so the
		// parseInt below cannot throw.
		if (StringUtils.isEmpty(port) || !port.matches("[0-9]{1,5}")) {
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

		// The Modbus link reads its host and port from these two settings (Request / LoginData).
		DeviceConnectStore.setDeviceHost(ip);
		DeviceConnectStore.setDevicePort(Integer.parseInt(port));
		login();
	}

	private void login() {
		// Each login submits to a new single-thread executor, which keeps the network calls off
		// the main thread.
		Executors.newSingleThreadExecutor().submit(new Runnable() {

			@Override
			public void run() {
				ProgressUtil.showLoading(getResources().getString(R.string.logining), false, null);
				try {
					LoginData loginData = new LoginData(username, pwd,
							(byte) Integer.parseInt(DeviceConnectStore.getModbusDeviceAddress()));
					loginData.loginByModbusTcp();
					// A login counts as failed if the exception flag is set or any exception text
					// is present; that text becomes the toast, or the generic login_fail string
					// when the text is empty.
					if (loginData.isException() || !StringUtils.isEmpty(loginData.getExceptionInfo())) {
						failMessage = loginData.getExceptionInfo();
						if (StringUtils.isEmpty(failMessage)) {
							failMessage = getResources().getString(R.string.login_fail);
						}
						mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
						// Returning here still runs the finally block, so the loading dialog is
						// closed on the failure path too.
						return;
					}
					// Started before the version read, so it runs even if no version arrives.
					NetColConTask.getInstance().scheduleTimeTask();
					// the version reaches the listener before the success that passes it on
					readVersion();
					mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
				} finally {
					// Closes the dialog opened at the top of run whatever the outcome; an
					// unchecked exception still propagates after this.
					ProgressUtil.dismissLoading();
				}
			}
		});
	}

	/**
	 * Reads the version text of the device (registers 656..671) and hands it to the listener.
	 */
	private void readVersion() {
		Request request = new Request();
		request.buildFileVersionQuery(DeviceConnectStore.getModbusDeviceAddress(), "3", "656", "16");
		NetCol8000Response response = (NetCol8000Response) new NetCol8000Communicator().sendRequest(request);
		// With no response or no result info, no version message is sent and the version listener
		// is not called; the success message still follows.
		if (response != null && response.getResultInfo() != null) {
			// The value travels as msg.obj, which the handler casts back to String.
			Message msg = mHandler.obtainMessage(MSG_VERSION, response.getResultInfo().getValue());
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread from the success message and stores the inputs that passed the
	 * checks under the same keys the constructor reads.
	 */
	private void saveLoginInfo() {
		SharedPreferencesUtil.getInstance().putString("netcol_ip_save", ip);
		SharedPreferencesUtil.getInstance().putString("netcol_port_save", port);
	}
}
