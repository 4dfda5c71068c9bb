/*
 * Builds the client TLS socket factory from two key stores. createSocketFactory loads a PKCS12
 * store with the client key and a trust store of the platform default type through loadKeyStore,
 * which reads each one from a file path or, failing that, from the app assets. Any load failure
 * makes loadKeyStore return null, and createSocketFactory then returns null instead of a factory.
 */
package com.huawei.idcservice.util;

import android.content.Context;

import com.huawei.networkenergy.appplatform.common.log.Log;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Key stores and the TLS socket factory of the secure channel to the server.
 */
public final class MakeSafeAisle {
    private MakeSafeAisle() {
    }

    /**
     * Loads the key store of type {@code type} from {@code path} (a file, or else an asset of the
     * app) opened with {@code password}. Null when it is missing or cannot be opened.
     */
    public static KeyStore loadKeyStore(Context context, String type, String path, String password) {
        // A null path or password gives null without touching the file system or the assets.
        if (path == null || password == null) {
            return null;
        }
        InputStream in = null;
        try {
            File file = new File(path);
            // A real file at path wins over an asset of the same name; with no such file and no
            // context there is nowhere else to look.
            if (file.isFile()) {
                in = new FileInputStream(file);
            } else if (context != null) {
                in = context.getAssets().open(path);
            } else {
                return null;
            }
            KeyStore keyStore = KeyStore.getInstance(type);
            keyStore.load(in, password.toCharArray());
            return keyStore;
        } catch (IOException | GeneralSecurityException e) {
            Log.e("", "loadKeyStore failed: " + e.getMessage());
            return null;
        } finally {
            // The stream is closed on every path, success or failure; a close error is only logged
            // and does not change the returned store.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("", "close failed: " + e.getMessage());
                }
            }
        }
    }

    /**
     * A socket factory that presents the PKCS12 client key store {@code keyStoreName} and trusts
     * the key store {@code trustStoreName}. Null when either cannot be loaded.
     */
    public static SSLSocketFactory createSocketFactory(Context context, String keyStoreName, String keyStorePwd,
            String trustStoreName, String trustStorePwd) {
        KeyStore keyStore = loadKeyStore(context, "PKCS12", keyStoreName, keyStorePwd);
        // Both stores are loaded before the check, so a failure of each one is logged in the same
        // call.
        KeyStore trustStore = loadKeyStore(context, KeyStore.getDefaultType(), trustStoreName, trustStorePwd);
        if (keyStore == null || trustStore == null) {
            return null;
        }
        try {
            // keyStorePwd is passed again because the factory needs it to read the private key
            // entries, not only to open the store.
            return new SSLSocketFactory(keyStore, keyStorePwd, trustStore);
        } catch (GeneralSecurityException e) {
            Log.e("", "createSocketFactory failed: " + e.getMessage());
            return null;
        }
    }
}
