/*
 * Subclass of ParameterSettingProtocol that adds no members of its own.
 */
package com.huawei.networkenergy.appplatform.logical.parameterconfig.bin;

import com.huawei.networkenergy.appplatform.logical.parameterconfig.common.ParameterSettingProtocol;

public class ParameterSettingBin extends ParameterSettingProtocol {
}
