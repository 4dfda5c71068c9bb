/*
 * Validates a server certificate chain by pinning the leaf public key. The chain is recorded, the
 * leaf's validity period is checked, the chain goes to the platform's default trust manager on
 * newer API levels, and the leaf's encoded key is compared as hex text to expectedPublicKey.
 * getAcceptedIssuers returns whatever chain the last checkServerTrusted call recorded.
 */
package com.huawei.idcservice.sendler;

import android.os.Build;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class IdcTrustManager implements X509TrustManager {

    /**
     * Built on the first checkServerTrusted call above API 22 and reused afterwards.
     */
    private X509TrustManager delegateTrustManager;

    private String expectedPublicKey;

    /**
     * 服务器证书
     */
    private List<X509Certificate> serverCertificates;

    /**
     * get serverCertificates
     *
     * @return List<X509Certificate>
     */
    public List<X509Certificate> getServerCertificates() {
        return serverCertificates;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The chain is stored before any check, so getServerCertificates also exposes a chain that
        // is then rejected.
        List<X509Certificate> serverCerts = new ArrayList();
        for (X509Certificate cert : chain) {
            serverCerts.add(cert);
        }
        setServerCertificates(serverCerts);
        // Stays empty for an empty chain, which skips every check below.
        String pubicKey = "";
        if (chain.length > 0) {
            // 检查证书时间
            X509Certificate expectCertificate = chain[0];
            expectCertificate.checkValidity();
            // On API level 22 and lower the platform chain check is skipped and only logged; the
            // key comparison still runs.
            if (Build.VERSION.SDK_INT <= 22){
                Log.d("","APP Not Support:"+ Build.VERSION.SDK_INT);
            } else {
                if (delegateTrustManager == null) {
                    delegateTrustManager = defaultTrustManager();
                }
                delegateTrustManager.checkServerTrusted(chain, authType);
            }
            RSAPublicKey rsaPublicKey = (RSAPublicKey) expectCertificate.getPublicKey();
            // Signum 1 reads the bytes as unsigned, and the hex output is lowercase with leading
            // zeros dropped, so bytes 0x0A 0xFF give "aff"; equalsIgnoreCase below absorbs the
            // case.
            pubicKey = new BigInteger(1, rsaPublicKey.getEncoded()).toString(16);
        }
        if (!pubicKey.equalsIgnoreCase(expectedPublicKey)) {
            throw new CertificateException("checkServerTrusted: check public key Expcetion ");
        }
    }

    /**
     * 获取受信任的证书列表，用一个list保存
     *
     * @return X509Certificate[]
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reflects the most recent checkServerTrusted call rather than a fixed issuer set.
        List<X509Certificate> certificatesList = getServerCertificates();
        X509Certificate[] certificates = new X509Certificate[certificatesList.size()];
        return certificatesList.toArray(certificates);
    }

    private static X509TrustManager defaultTrustManager() throws CertificateException {
        // A lookup failure and a factory without an X509 manager both surface as
        // CertificateException.
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("default X509TrustManager not found");
    }

    /**
     * set serverCertificates
     *
     * @param serverCertificates 服务器证书链
     */
    public void setServerCertificates(List<X509Certificate> serverCertificates) {
        this.serverCertificates = serverCertificates;
    }
}
