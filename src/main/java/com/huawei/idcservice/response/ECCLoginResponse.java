/*
 * Login reply that adds a success flag, set through setSuccess, to the inherited result text.
 */
package com.huawei.idcservice.response;

import com.huawei.idcservice.protocol.Response;

/**
 * 登录应答：结果文本外加登录是否成功
 */
public class ECCLoginResponse extends Response {

    private boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
