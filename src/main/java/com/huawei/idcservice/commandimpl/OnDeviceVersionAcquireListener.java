package com.huawei.idcservice.commandimpl;

/**
 * 设备版本获取监听器
 */
public interface OnDeviceVersionAcquireListener {

    /**
     * 版本获取成功时触发该方法
     *
     * @param version 获取到的版本
     */
    void onAcquired(String version);
}
