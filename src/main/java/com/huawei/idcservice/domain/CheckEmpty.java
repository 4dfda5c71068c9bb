/*
 * A single static blank-string test; the private constructor prevents instances.
 */
package com.huawei.idcservice.domain;

/**
 * 判空工具
 */
public final class CheckEmpty {

    private CheckEmpty() {
    }

    /**
     * @param str 字符串
     * @return null、空串或只含空白时为true
     */
    public static boolean isEmpty(String str) {
        return null == str || str.trim().isEmpty();
    }
}
