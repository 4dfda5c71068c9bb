package com.huawei.idcservice.commandimpl;

/**
 * 网能登录成功监听器
 */
public interface OnNetColLoginSuccessListener {

    /**
     * 登录成功触发该方法
     */
    void onNetColLoginSuccess();

}
