package com.huawei.networkenergy.appplatform.protocol.https;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps the default X509TrustManager for the given store. It adds a validity-date check on the
 * leaf certificate and reports each server check to a static listener.
 */
public class CertificateTrustManager implements X509TrustManager
{
    private X509TrustManager mX509TrustManager;

    public CertificateTrustManager(KeyStore trustStore) throws KeyStoreException, NoSuchAlgorithmException
    {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        TrustManager[] trustmanagers = tmf.getTrustManagers();
        
        // The first X509TrustManager found is used.
        for(int i =0;i<trustmanagers.length;i++)
        {
            if(trustmanagers[i] instanceof X509TrustManager)
            {
                mX509TrustManager = ((X509TrustManager)trustmanagers[i]);
                return ;
            }
        }
        
        if(trustmanagers.length==0)
        {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        
        mX509TrustManager = ((X509TrustManager)trustmanagers[0]);   
    }
    
    /**
     * Static, so one listener serves every instance and the last one set wins; null turns
     * reporting off.
     */
    private static CheckResult mCheckResult = null;
    public static void setCheckResultListener(CheckResult result)
    {
        mCheckResult = result;
    }
    
    private void setResult(int error)
    {
        if(mCheckResult!=null)
        {
            mCheckResult.getCertificateVerifyResult(error);
        }
    }
        
    public interface CheckResult
    {
        void getCertificateVerifyResult(int result);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException
    {
        mX509TrustManager.checkClientTrusted(arg0, arg1);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return mX509TrustManager.getAcceptedIssuers();
    }

    // Verification failures are reported to the CheckResult listener and logged, then thrown.
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
    {
        // Result codes: 0 means success, ErrCode.HTTPS_CERTIFICATE_EXPIRED means the leaf is expired
        // or not yet valid, and ErrCode.HTTPS_CERTIFICATE_INVALID covers an empty chain and every
        // other failure.
        if(chain == null || chain.length<=0)
        {
            //empty certificate chain
            setResult(ErrCode.HTTPS_CERTIFICATE_INVALID);
            throw new IllegalArgumentException("empty certificate chain");
        }

        try
        {
            // The dates are checked before the path, so date errors report
            // ErrCode.HTTPS_CERTIFICATE_EXPIRED. The expired and not-yet-valid catches must stay
            // ahead of the CertificateException catch, since both are subclasses of it.
            chain[0].checkValidity();
            mX509TrustManager.checkServerTrusted(chain, authType);
            setResult(0);
        }
        catch (CertificateExpiredException cee)
        {
            //if certificate has expired
            setResult(ErrCode.HTTPS_CERTIFICATE_EXPIRED);
            Log.e("", cee.getMessage());
            throw new IllegalArgumentException(cee);
        }
        catch (CertificateNotYetValidException cnyve)
        {
            //if certificate cannot yet be validated
            setResult(ErrCode.HTTPS_CERTIFICATE_EXPIRED);
            Log.e("", cnyve.getMessage());
            throw new IllegalArgumentException(cnyve);
        }
        catch (CertificateException ce)
        {
            //certificate exception
            setResult(ErrCode.HTTPS_CERTIFICATE_INVALID);
            Log.e("", ce.getMessage());
            throw new IllegalArgumentException(ce);
        }
        catch(IllegalArgumentException e)
        {
            //the argument is invalid
            setResult(ErrCode.HTTPS_CERTIFICATE_INVALID);
            throw e;
        }
    }
}
