package com.huawei.networkenergy.appplatform.link.common;

/**
 * 与设备通信链路的数据收发接口
 */
public interface LinkInterface {
    /**
     * 发送数据给设备
     * 
     * @param data
     *            数据
     * 
     * @return 请求发送结果，0表示成功
     */
    int sendLinkData(byte[] data);

    /**
     * 注册接收数据的delegate
     * 
     * @param delegate
     *            接收设备数据的回调
     * 
     */
    void regLinkDataDelegate(LinkDataDelegate delegate);
}
