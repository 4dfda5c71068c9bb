/*
 * Entry point for login, re-login and password changes: each method checks its arguments, then
 * passes the request to the protocol object chosen by setAuthType. init must run first, because it
 * stores the Modbus link and handler that the protocol objects are built with, and it selects
 * challenge authentication.
 */
package com.huawei.networkenergy.appplatform.logical.usermanager.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.logicaltask.LogicalTask;
import com.huawei.networkenergy.appplatform.logical.usermanager.modbus.UserManagerModbus;
import com.huawei.networkenergy.appplatform.logical.usermanager.modbus.UserManagerModbusRtu;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;

public class UserManager {
	public enum AuthType {
		CHALLENGE_AUTH,
		RTU_AUTH,

		;
	}

	private Modbus mMbs;
	private Handler mHandler;
	private static UserManager mInstance = null;
	private UserManagerProtocol mProtocol;
	private UserManagerModbus mUserManagerModbus;
	private UserManagerModbusRtu mUserManagerModbusRtu;
	
	public static UserManager getInstance() {
		if (mInstance == null)
			mInstance = new UserManager();

		return mInstance;
	}

	public int init(Handler handler, Modbus modbus) {
		// The handler comes from LogicalTask, not from the argument.
		mHandler = LogicalTask.getInstance().getHandler();
		mMbs = modbus;
		// set default protocol.
		setAuthType(AuthType.CHALLENGE_AUTH);
		return 0;
	}

	public int login(String userName, String password, final UserManagerDelegate delegate) {
		// A null or empty name or password is reported through procOnError on the delegate's
		// handler with retry 0, and the method returns 0; with no delegate it returns -1.
		if ((userName == null) || (password == null) || userName.isEmpty() || password.isEmpty()) {
			if(delegate != null) {
				delegate.excuteOnHandler(new Runnable() {
					@Override
					public void run() {
						delegate.procOnError(ErrCode.USER_MGR_INPUT_PARA_ERROR, 0);
					}
				});
				return 0;
			}
			return -1;
		}
		Log.e("", "start login");
		mProtocol.login(userName, password, delegate);
		return 0;
	}

	public int reLogin(byte[] userId, byte[] token, UserManagerDelegate delegate) {
		// Both arrays must be non-null because their lengths are read directly; a zero-length one
		// returns -1.
		if ((userId.length == 0) || (token.length == 0)) {
			return -1;
		}
		mProtocol.reLogin(userId, token, delegate);
		return 0;
	}
	
	public int modifyPassword(String userName, String oldPassword, String newPassword, UserManagerDelegate delegate) {
		if (userName.isEmpty() || oldPassword.isEmpty() || newPassword.isEmpty()) {
			return -1;
		}
		mProtocol.modifyPassword(userName, oldPassword, newPassword, delegate);
		return 0;
	}
	
	public int getUserList(String[] userNames) {
		return 0;
	}

	public int getUserInfo(byte userId) {
		return 0;
	}

	/**
	 * Each protocol object is built once and then reused, so it keeps the Modbus link and handler
	 * it was created with; a null type leaves mProtocol unchanged.
	 */
	public void setAuthType(AuthType type) {
		if (type == AuthType.CHALLENGE_AUTH) {
			if (mUserManagerModbus == null) {
				mUserManagerModbus = new UserManagerModbus(mMbs, mHandler);
			}
			mProtocol = mUserManagerModbus;
		} else if (type == AuthType.RTU_AUTH) {
			if (mUserManagerModbusRtu == null) {
				mUserManagerModbusRtu = new UserManagerModbusRtu(mMbs, mHandler);
			}
			mProtocol = mUserManagerModbusRtu;
		}
	}
	
	public void setEquipAddr(int destAddr) {
		// Only the protocol selected at call time receives the address.
		mProtocol.setEquipAddr(destAddr);
	}
}
