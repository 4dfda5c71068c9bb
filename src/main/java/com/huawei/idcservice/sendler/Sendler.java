/*
 * Empty marker interface that the HTTPS sender class implements.
 */
package com.huawei.idcservice.sendler;

public interface Sendler {

}
