package com.huawei.networkenergy.appplatform.link.common;

/**
 * 与设备建立链接接口，包括连接和关闭
 * 
 */
public interface LinkBase {
    /**
     * 链接类型
     */
    public enum LinkType {
        /**
         * WIFI链接
         */
        LINK_WIFI,

        /**
         * 蓝牙传统链接
         */
        LINK_CLASSIC_BULETOOTH,

        /**
         * 低功耗蓝牙链接
         */
        LINK_LE_BULETOOTH,

        /**
         * 有线USB链接
         */
        LINK_USB
    }

    /**
     * 链接到设备，结果通过注册的LinkStatusDelegate通知
     * 
     * @return 0表示请求连接成功
     * 
     */
    int connect();

    /**
     * 断开与设备的链接
     * 
     * @return 0表示请求断开连接成功
     * 
     */
    int close();

    /**
     * 注册链接状态的delegate，链接状态改变会回调注册的delegate
     * 
     * @param delegate
     *            状态回调
     */
    void regLinkStatusDelegate(LinkStatusDelegate delegate);

    /**
     * 注销链接状态的delegate
     */
    void unRegLinkStatusDelegate();

    /**
     * 获得链接类型
     * 
     * @return 链接类型
     * 
     */
    LinkType getLinkType();
}
