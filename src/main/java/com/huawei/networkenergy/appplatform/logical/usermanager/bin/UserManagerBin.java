/*
 * Protocol subclass that hands its handler to the base class and overrides login to return 0
 * without calling the delegate.
 */
package com.huawei.networkenergy.appplatform.logical.usermanager.bin;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.logical.usermanager.common.UserManagerDelegate;
import com.huawei.networkenergy.appplatform.logical.usermanager.common.UserManagerProtocol;

public class UserManagerBin extends UserManagerProtocol{
	public UserManagerBin(Handler handler) {
		super(handler);
	}

	@Override
	public int login(String userName, String password,
			UserManagerDelegate delegate) {
		return 0;
	}
}
