package com.huawei.networkenergy.appplatform.logical.usermanager.https;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;
import com.huawei.networkenergy.appplatform.logical.usermanager.https.UserManagerHttpsInfo.ErrorInfo;
import com.huawei.networkenergy.appplatform.logical.usermanager.https.UserManagerHttpsInfo.LoginInfo;
import com.huawei.networkenergy.appplatform.logical.usermanager.https.UserManagerHttpsInfo.RecertInfo;

/**
 * UserManager https
 */
public abstract class UserManagerHttpsDelegate extends DelegateBase {
    /**
     * Success types sent by UserManagerHttps are: 0 login, 1 recert enable, 2 recert done, 3
     * logout, 4 user state, 5, 6 and 8 for user-state actions, 9 privilege, and 10 CSRF. In
     * procOnError, type is the error id and errorCode the HTTP code or 0.
     */
    protected UserManagerHttpsDelegate(Handler handler) {
        super(handler);
    }

    /**
     * callback function
     *
     * @param type       type
     * @param loginInfo  login information
     * @param recertInfo recertification information
     */
    public abstract void procOnSuccess(int type, LoginInfo loginInfo, RecertInfo recertInfo);

    /**
     * error callback function
     *
     * @param type      type
     * @param errorCode error code
     * @param errorInfo error info
     */
    public abstract void procOnError(int type, int errorCode, ErrorInfo errorInfo);
}
