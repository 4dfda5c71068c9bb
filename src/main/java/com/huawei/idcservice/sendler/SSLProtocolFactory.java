/*
 * Empty protocol factory; the constructor ignores its Context argument.
 */
package com.huawei.idcservice.sendler;

import android.content.Context;

public class SSLProtocolFactory implements ISSLProtocolFactory {
    public SSLProtocolFactory(Context context) {
    }
}
