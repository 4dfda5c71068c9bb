package com.huawei.networkenergy.appplatform.logical.parameterconfig.common;

/**
 * 参数配置协议
 *
 */
public abstract class ParameterSettingProtocol
{
}
