/*
 * Delegating X509TrustManager: client and server checks go only to the first entry of
 * trustManagers and throw CertificateException when the list is empty. getAcceptedIssuers instead
 * concatenates the issuers of every entry. The protected list must be assigned before any method
 * is called.
 */
package com.huawei.secure.android.common;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * 内置证书默认校验类
 */
@Deprecated
public class HiCloudX509TrustManager implements X509TrustManager
{
    /**
     * Order matters, because only index 0 decides trust.
     */
    protected List<X509TrustManager> trustManagers;

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        if (trustManagers.isEmpty())
        {
            throw new CertificateException("checkClientTrusted CertificateException");
        }
        else
        {
            // Later managers are never consulted, even when the first one rejects the chain.
            trustManagers.get(0).checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        if (trustManagers.isEmpty())
        {
            throw new CertificateException("checkServerTrusted CertificateException");
        }
        else
        {
            trustManagers.get(0).checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        List<X509Certificate> tempTrustCerts = new ArrayList<X509Certificate>();

        // Issuers repeated across managers are kept, not merged.
        for (X509TrustManager tm : trustManagers)
        {
            tempTrustCerts.addAll(Arrays.asList(tm.getAcceptedIssuers()));
        }

        return tempTrustCerts.toArray(new X509Certificate[tempTrustCerts.size()]);
    }
}
