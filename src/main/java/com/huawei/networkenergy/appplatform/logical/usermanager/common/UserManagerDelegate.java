/*
 * Callback base for user-management requests, bound to a Handler through DelegateBase; subclasses
 * receive either a login right on success or an error code with a retry value.
 */
package com.huawei.networkenergy.appplatform.logical.usermanager.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

abstract public class UserManagerDelegate	extends DelegateBase{
	public static final int INVALID_VALUE = -1;

	protected UserManagerDelegate(Handler mHandler) {
		super(mHandler);
	}

	public abstract void procOnSuccess(int loginRight);
	public abstract void procOnError(int errorCode, int retry);
}
