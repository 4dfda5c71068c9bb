/*
 * Declares an empty class with no fields or methods.
 */
package com.huawei.idcservice.util;

public class Setting
{
}
