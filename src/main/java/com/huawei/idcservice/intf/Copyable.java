/*
 * Implementers return a copy of themselves, typed as T.
 */
package com.huawei.idcservice.intf;

public interface Copyable<T> {
    T copy();
}
