/*
 * Empty class with no fields or methods.
 */
package com.huawei.idcservice.util.math;

public class AreaUtil {
}
