package com.huawei.networkenergy.appplatform.logical.logexport.common;

/**
 * 日志基类
 */
public abstract class LogBase
{
    /**
     * 获取日志文件列表。
     *
     * @param delegate delegate
     * @return 返回get日志列表结果。
     */
    public abstract int getLogFileList(GetLogListDelegate delegate);
}
