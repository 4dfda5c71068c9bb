package com.huawei.idcservice.protocol.https2;

import android.annotation.SuppressLint;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts a server chain only when it leads, through valid signatures, to a certificate signed by
 * one of the given trusted certificates.
 */
public class HttpsX509TrustManager
        implements X509TrustManager {
    private List<Certificate> trustedCertificates;

    HttpsX509TrustManager(List<Certificate> trustedCertificatesParam) {
        this.trustedCertificates = trustedCertificatesParam;
    }

    /**
     * 不校验客户端的证书链，目前暂不使用
     *
     * @param certificates x509证书链
     * @param authType     认证类型
     */
    @Override
    @SuppressLint("TrustAllX509TrustManager")
    public void checkClientTrusted(X509Certificate[] certificates, String authType)
    {
    }

    /**
     * Checks server certificate and throw CertificateException if
     * check fails。
     *
     * @param chain server certificate
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Collects the cause of each failed step as a suppressed exception. It is thrown when the
        // chain ends without a trusted signer.
        CertificateException exception = new CertificateException(
                "HttpsX509TrustManager#checkServerTrusted()#verifyPublicKey() CertificateException");

        // Trusted certificates are required
        if (trustedCertificates == null || trustedCertificates.isEmpty()) {
            throw new CertificateException("The trusted certificates list is empty");
        }

        if (chain == null || chain.length == 0) {
            throw new CertificateException("The server certificate chain is empty");
        }

        /*
         * Walk the chain from the server certificate upwards: every certificate
         * must be within its validity dates and must either be signed by a
         * trusted certificate or by the next certificate of the chain.
         */
        for (int i = 0; i < chain.length; i++) {
            X509Certificate certificate = chain[i];
            // Check for validate dates
            try {
                // A certificate that is expired or not yet valid rejects the chain at once, before
                // any trust check.
                certificate.checkValidity();
            } catch (CertificateException e) {
                exception.addSuppressed(e);
                throw exception;
            }

            try {
                // Use trust certificate keystore for verify public key
                verifyPublicKey(certificate);
                // Accepts at the first certificate signed by a trusted certificate. Certificates
                // after it are not checked.
                return;
            } catch (CertificateException e) {
                exception.addSuppressed(e);
            }

            // The last certificate has no next signer, so the loop ends and the collected
            // exception is thrown.
            if (i + 1 >= chain.length) {
                break;
            }

            try {
                // Each certificate must be signed by the next one in the chain, which must be a CA
                // allowed to sign certificates. A broken link rejects at once.
                X509Certificate issuer = chain[i + 1];
                boolean[] keyUsage = issuer.getKeyUsage();
                if (issuer.getBasicConstraints() < 0
                        || (keyUsage != null && (keyUsage.length <= 5 || !keyUsage[5]))) {
                    throw new CertificateException("The issuer certificate is not allowed to sign certificates");
                }
                certificate.verify(issuer.getPublicKey());
            } catch (CertificateException | InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException
                    | SignatureException e) {
                exception.addSuppressed(e);
                throw exception;
            }
        }

        throw exception;
    }

    /**
     * Verify openssl generated certificate
     *
     * @param certificateParam Certificate to be verified
     */
    private void verifyPublicKey(X509Certificate certificateParam) throws CertificateException {
        // Passes when any trusted certificate's key verifies the signature. The cast relies on the
        // entries being X.509, as the X.509 factory in HttpsClient produces.
        List<X509Certificate> passedKeys = new ArrayList<>();

        CertificateException exception = new CertificateException(
                "HttpsX509TrustManager#checkServerTrusted()#verifyPublicKey() CertificateException");

        if (trustedCertificates == null || trustedCertificates.isEmpty()) {
            throw new CertificateException("The trusted certificates list is empty");
        }

        for (Certificate cert : trustedCertificates) {
            PublicKey publicKey = cert.getPublicKey();
            try {
                certificateParam.verify(publicKey);
                passedKeys.add((X509Certificate) cert);
            } catch (CertificateException | InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException
                    | SignatureException e) {
                exception.addSuppressed(e);
            }
        }

        if (passedKeys.isEmpty()) {
            throw exception;
        }
    }

    /**
     * Return accepted CA certificate, and we simply return an empty array [no CA is accepted]
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty list means no certificate authorities are advertised to the peer.
        return new X509Certificate[0];
    }
}
