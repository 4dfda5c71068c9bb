/*
 * Byte widths of Java's primitive integer types, for sizing binary fields.
 */
package com.huawei.networkenergy.appplatform.common.utils;

public class Length {
    public static final byte BYTE = 1;
    public static final byte SHORT = 2;
    public static final byte INT = 4;
    public static final byte LONG = 8;
}
