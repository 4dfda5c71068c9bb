/*
 * Declares a serializable type with no fields or methods, so an instance carries no data.
 */
package com.huawei.idcservice.entity;

import java.io.Serializable;

public class CheckFileIsExistedInfo implements Serializable{

}
