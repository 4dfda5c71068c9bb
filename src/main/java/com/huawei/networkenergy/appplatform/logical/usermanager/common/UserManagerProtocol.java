/*
 * Base for user-management protocols: it holds the handler given at construction and a device
 * address starting at 0, while login, reLogin and modifyPassword return 0 and do nothing unless a
 * subclass overrides them.
 */
package com.huawei.networkenergy.appplatform.logical.usermanager.common;

import android.os.Handler;

public class UserManagerProtocol {
	private Handler mHandler;
	private int mEquipAddr = 0;
	
	public UserManagerProtocol(Handler handler) {
		mHandler = handler;
	}

	public int login(String userName, String password,
			UserManagerDelegate delegate) {
		return 0;
	}

	public int modifyPassword(String userName, String oldPassword, String newPassword, UserManagerDelegate delegate) {
		return 0;
	}
	
	public int reLogin(byte[] userId, byte[] token, UserManagerDelegate delegate) {
		return 0;
	}
	
	public int getEquipAddr() {
		return mEquipAddr;
	}

	public Handler getHandler() {
		return mHandler;
	}
	
	public void setEquipAddr(int destAddr) {
		mEquipAddr = destAddr;
	}
}
