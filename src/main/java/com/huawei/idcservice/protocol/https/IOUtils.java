package com.huawei.idcservice.protocol.https;

/**
 * io工具类
 * 
 *
 */
public class IOUtils
{
}
