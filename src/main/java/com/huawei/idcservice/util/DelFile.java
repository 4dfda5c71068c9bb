/*
 * Declares an empty public class with no fields or methods.
 */
package com.huawei.idcservice.util;

public class DelFile {}
