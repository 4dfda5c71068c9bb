/*
 * Empty class with no fields, constructors or methods beyond those inherited from Object.
 */
package com.huawei.idcservice.entity;

public class UrlData{

}
