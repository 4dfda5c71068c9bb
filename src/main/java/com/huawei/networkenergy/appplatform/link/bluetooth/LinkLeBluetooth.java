/*
 * Declares LinkLeBluetooth, an empty class with no members or behaviour.
 */
package com.huawei.networkenergy.appplatform.link.bluetooth;

public class LinkLeBluetooth {
}
