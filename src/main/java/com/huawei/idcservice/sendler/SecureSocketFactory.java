/*
 * Adapts the Apache HTTP client's SSL socket factory so every socket comes from the platform
 * default SSLContext, restricted to TLS 1.2 and the configured cipher suites. Both createSocket
 * overloads fetch the context's socket factory, create the socket, and pass it through
 * setSocketAttribute before returning it.
 */
package com.huawei.idcservice.sendler;

import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 安全与服务器通信的套接字
 */
public class SecureSocketFactory extends SSLSocketFactory {

    private SSLContext sslContext;

    protected SecureSocketFactory() {
        // No wrapped factory is given to the parent; the overrides below create sockets from
        // sslContext instead.
        super((javax.net.ssl.SSLSocketFactory) null);
        try {
            sslContext = SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            // A platform without a default context fails construction with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        javax.net.ssl.SSLSocketFactory delegateFactory = sslContext.getSocketFactory();
        Socket delegateSocket = delegateFactory.createSocket(socket, host, port, autoClose);
        setSocketAttribute(delegateSocket);
        return delegateSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        javax.net.ssl.SSLSocketFactory delegateFactory = sslContext.getSocketFactory();
        Socket socket = delegateFactory.createSocket();
        setSocketAttribute(socket);
        return socket;
    }

    private void setSocketAttribute(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            sslSocket.setEnabledProtocols(new String[]{"TLSv1.2"});
            sslSocket.setEnabledCipherSuites(SafeUtil.cipherSuites);
        }
    }
}
