/*
 * Marker interface with no members, implemented by the empty protocol factory.
 */
package com.huawei.idcservice.sendler;

public interface ISSLProtocolFactory {

}
