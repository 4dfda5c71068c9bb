/*
 * Declares an interface with no members of its own.
 */
package com.huawei.idcservice.entity;

/**
 * Has no methods, so implementing it adds no behavior.
 */
public interface TaskKey {
}
