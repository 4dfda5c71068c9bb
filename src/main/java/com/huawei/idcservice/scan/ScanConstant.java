/*
 * An empty public class in the scan package with no members.
 */
package com.huawei.idcservice.scan;

public class ScanConstant {
}
