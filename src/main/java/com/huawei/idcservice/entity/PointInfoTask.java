/*
 * Serializable class with no fields or methods of its own.
 */
package com.huawei.idcservice.entity;

import java.io.Serializable;

public class PointInfoTask implements Serializable {
}
