/*
 * X509TrustManager that wraps the platform trust manager built from a given KeyStore and adds
 * reporting. Server chains are checked for presence, then for the validity dates of the first
 * certificate, then for trust. Results go to a static CheckCertInterface listener shared by all
 * instances, through checkOk, checkExpired or checkInvalid. When closeOnError is set, an empty
 * chain or a failed date, trust or argument check also closes the SocketManager socket before the
 * exception propagates. Client checks and accepted issuers are delegated unchanged.
 */
package com.huawei.idcservice.protocol.https;

import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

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
 * https可信证书管理
 * 
 * 
 */
public class MX509TrustManager implements X509TrustManager
{
    /**
     * 默认管理器
     */
    private javax.net.ssl.X509TrustManager trustManager = null;
    /**
     * 出现异常后是否立刻断开
     */
    private boolean closeOnError;
    /**
     * 检查证书监听接口
     */
    private static CheckCertInterface checkCertsListener;
    
    /**
     * 构造函数
     * 
     * @param trustStore
     *            证书库
     * @param closeOnError
     *            出现异常是否中断连接
     * @throws KeyStoreException
     *             证书库异常
     * @throws NoSuchAlgorithmException
     *             没有可用的信任管理器
     */
    public MX509TrustManager(final KeyStore trustStore,
        final boolean closeOnError) throws KeyStoreException,
        NoSuchAlgorithmException
    {
        this.closeOnError = closeOnError;
        
        /**
         * We'll use a TrustManagerFactory, which is capable of handling public
         * key certificates.
         */
        TrustManagerFactory tkmf =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory fall back to the platform's default
        // trust store.
        tkmf.init(trustStore);
        TrustManager tm[] = tkmf.getTrustManagers();
        
        /* Pick first matched, return */
        for (int i = 0; i < tm.length; i++)
        {
            // The first X509TrustManager among the factory's managers is kept.
            if (tm[i] instanceof javax.net.ssl.X509TrustManager)
            {
                trustManager = (javax.net.ssl.X509TrustManager) tm[i];
                return;
            }
        }
        
        /**
         * If no X509TrustManager is in the chain, just pick the first one
         */
        if (tm.length == 0)
        {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        
        trustManager = (javax.net.ssl.X509TrustManager) tm[0];
    }
    
    /**
     * 设置检查证书的监听器
     * 
     * @param listener
     *            CheckCertInterface
     */
    public static void setCheckCertsListener(final CheckCertInterface listener)
    {
        // The listener is static, so setting it replaces it for every instance; with null,
        // outcomes are only written to the debug log.
        checkCertsListener = listener;
    }
    
    /** 通知证书无效 */
    private void notifyInvalid()
    {
        if (null != checkCertsListener)
        {
            checkCertsListener.checkInvalid();
        }
        else
        {
            Log.d("", " ' checkCertsListener ' is null.");
        }
    }
    
    @Override
    public void checkClientTrusted(final X509Certificate[] x509Certificates,
        final String authType) throws CertificateException
    {
        trustManager.checkClientTrusted(x509Certificates, authType);
    }
    
    @Override
    public void checkServerTrusted(final X509Certificate[] x509Certificates,
        final String rootType) throws CertificateException
    {
        // A null or zero-length chain is rejected before any delegation and reported as invalid.
        boolean isChainValid =
            (null != x509Certificates) && (x509Certificates.length > 0);
        if (!isChainValid)
        {
            closeSockets(closeOnError);
            if (checkCertsListener != null)
            {
                checkCertsListener.checkInvalid();
            }
            else
            {
                Log.d("", " ' checkCerts ' is null.");
            }
            notifyInvalid();
            throw new CertificateException("certificate chain is empty");
            
        }
        
        // 检查证书到期，有效期在证书验证前
        try
        {
            // Only the leaf certificate's dates are checked here, against the current time, before
            // the delegate verifies the chain. An expired or not-yet-valid leaf therefore reports
            // checkExpired rather than checkInvalid.
            x509Certificates[0].checkValidity();
            
            trustManager.checkServerTrusted(x509Certificates, rootType);

            // 证书没有问题时，调用回调函数
            if (checkCertsListener != null)
            {
                checkCertsListener.checkOk();
            }
            else
            {
                Log.d("", " ' checkCerts ' is null.");
            }

        }
        catch (CertificateExpiredException e)
        {
            closeSockets(closeOnError);
            /**
             * 证书已过期
             */
            notifyExpired();
            throw e;
        }
        catch (CertificateNotYetValidException e)
        {
            closeSockets(closeOnError);
            /**
             * 证书尚未生效
             */
            notifyExpired();
            throw e;
            
        }
        catch (CertificateException ce)
        {
            closeSockets(closeOnError);
            // In this branch the listener call depends on a stored CertsType other than -1, the
            // default when the preference is unset.
            int certsType =
                SharedPreferencesUtil.getInstance()
                    .getInt("CertsType", -1);
            if (checkCertsListener != null)
            {
                
                if (certsType != -1)
                {
                    /**
                     * 服务器证书无效
                     */
                    checkCertsListener.checkInvalid();
                    
                }
                
            }
            else
            {
                Log.d("", " ' checkCerts ' is null.");
            }
            
            notifyInvalid();
            throw ce;
        }
        catch (IllegalArgumentException iae)
        {
            // 根证书无效
            closeSockets(closeOnError);
            // An IllegalArgumentException from the delegate, such as one caused by an empty
            // rootType, is treated as an invalid chain and rethrown wrapped in a
            // CertificateException.
            if (checkCertsListener != null)
            {
                checkCertsListener.checkInvalid();
            }
            else
            {
                Log.d("", " ' checkCerts ' is null.");
                
            }
            notifyInvalid();
            throw new CertificateException(iae);
        }
        catch (Exception e)
        {
            // Any other exception is only logged and wrapped; the socket stays open and no
            // listener is told.
            Log.d("", "checkServerTrusted err: "
                + e.getMessage());
            throw new CertificateException(e);
        }
        
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        // Accepted issuers are those of the wrapped manager, so they come from the KeyStore given
        // to the constructor.
        return trustManager.getAcceptedIssuers();
    }
    
    /** 通知证书过期 */
    private void notifyExpired()
    {
        if (checkCertsListener != null)
        {
            checkCertsListener.checkExpired();
        }
        else
        {
            Log.d("", " ' checkCerts ' is null.");
        }
    }
    
    /**
     * 关闭连接
     * 
     * @param shouldClose
     *            直接关闭标志
     */
    private void closeSockets(final boolean shouldClose)
    {
        // With closeOnError false, failures leave the socket open, and only the exception and the
        // listener report signal the problem.
        if (shouldClose)
        {
            SocketManager.getInstance().closeSocket();
        }
    }
    
    /**
     * check result interface
     * 
     * 
     */
    public interface CheckCertInterface
    {
        
        /**
         * 证书无效
         */
        void checkInvalid();
        
        /**
         * 证书没有问题
         */
        void checkOk();
        
        /**
         * 证书过期
         */
        void checkExpired();
    }
}
