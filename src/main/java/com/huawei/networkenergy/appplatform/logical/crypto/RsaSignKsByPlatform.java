/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.huawei.networkenergy.appplatform.logical.crypto;

class RsaSignKsByPlatform {

}
