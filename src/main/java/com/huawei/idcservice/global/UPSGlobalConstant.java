/*
 * Declares a class with no members and no constants.
 */
package com.huawei.idcservice.global;

public class UPSGlobalConstant {
}
