/*
 * Declares an empty class with no constants, fields or methods.
 */
package com.huawei.idcservice.global;

public class ECCGlobalConstant
{
}
