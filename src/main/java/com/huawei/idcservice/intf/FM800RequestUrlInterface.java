/*
 * Declares no members, so implementers gain no methods or constants.
 */
package com.huawei.idcservice.intf;

public interface FM800RequestUrlInterface
{
}
