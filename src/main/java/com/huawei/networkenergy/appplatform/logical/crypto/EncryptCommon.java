/*
 * Locates, loads and saves the file-backed KeyStore of the platform AES path, and holds the
 * SDK-level check that decides between that path and the library's.
 */
package com.huawei.networkenergy.appplatform.logical.crypto;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

class EncryptCommon {
    /**
     * caculate keystore file path
     *
     * @param context caller context
     * @return keystore path
     */
    public static String getKeyStoreFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/PlatformKeyStore";
    }

    /**
     * Returns a store of the default type, filled from the file when it exists and otherwise
     * empty, so a first run works without a file.
     */
    static KeyStore loadKeyStore(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        String keyStoreFilePath = EncryptCommon.getKeyStoreFilePath(context);
        KeyStore mKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Continue loading in the KeyStore file
        File file = new File(keyStoreFilePath);
        if (file.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(keyStoreFilePath);
                mKeyStore.load(is, null);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } else {
            mKeyStore.load(null);
        }
        return mKeyStore;
    }

    /**
     * Rewrites the whole file from the in-memory store, without a password.
     */
    static void saveKeyStore(KeyStore mKeyStore, String keyStoreFilePath) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(keyStoreFilePath);
            mKeyStore.store(fos, null);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * API level 23 is Android 6.0.
     */
    static boolean isAndroidKeyStoreSupported() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
