/*
 * Holds four cipher suite names read from configuration and applies them to SSL sockets;
 * SecureSocketFactory reuses the same array.
 */
package com.huawei.idcservice.sendler;

import com.huawei.idcservice.util.PropertyUtil;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

public class SafeUtil {
    /**
     * Read once, when the class is initialised.
     */
    static final String[] cipherSuites =
            new String[]{PropertyUtil.getConfigValue("ecdheRsaAes128CBC"),
                    PropertyUtil.getConfigValue("ecdheRsaAes256CBC"),
                    PropertyUtil.getConfigValue("rsaAes128CBC"),
                    PropertyUtil.getConfigValue("rsaAes256CBC")};

    public static void applyCipherSuites(Socket socket) {
        // Non-SSL sockets are left unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledCipherSuites(cipherSuites);
        }
    }
}
