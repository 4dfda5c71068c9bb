/*
 * Declares no constants or members; the class body is empty.
 */
package com.huawei.idcservice.global;

public class ModbusConsts {
}
