/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.huawei.idcservice.domain;

public class RefreshCheckStatus {
}
