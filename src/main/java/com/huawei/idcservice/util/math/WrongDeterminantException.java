/*
 * Checked exception type that declares no members of its own.
 */
package com.huawei.idcservice.util.math;

public class WrongDeterminantException extends Exception {
}
