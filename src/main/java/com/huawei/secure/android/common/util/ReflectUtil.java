/*
 * Declares an empty public class with no fields or methods.
 */
package com.huawei.secure.android.common.util;

public class ReflectUtil {
}
