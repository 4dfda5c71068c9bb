package com.huawei.idcservice.protocol.http;

/**
 * 请求标志枚举（反馈服务）
 */
public enum ReqTag {
    /**
     * The tag an Entry carries after reset.
     */
    NULL,
    SUBMIT_FEEDBACK,
    HISTORY_FEEDBACK
}
