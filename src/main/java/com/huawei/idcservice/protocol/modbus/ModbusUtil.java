/*
 * Performs one-shot TLS exchanges. Each sendAndReceive builds a fresh TLS 1.2 client socket,
 * writes the whole buffer, reads until the peer ends the stream or an 8-second read timeout, and
 * closes the socket in the background. The client key store and the trust store are both unlocked
 * with a key that CryptUtils obtains from a properties file. That file comes from the certificate
 * directory when the NetCol8000CertChanged preference is set, and from the bundled resource
 * otherwise. Failures at any step yield null rather than exceptions.
 */
package com.huawei.idcservice.protocol.modbus;

import android.text.TextUtils;

import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.https.MX509TrustManager;
import com.huawei.idcservice.sendler.SafeUtil;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.MakeSafeAisle;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class ModbusUtil {
    /**
     * Returns null on an empty address, a negative port, a missing key or any exception during
     * setup, and such exceptions are only logged. SocketFactory.createSocket(host, port) already
     * connects, so a socket returned here is normally usable at once.
     */
    private Socket createSslSocket(String remoteAddress, int port) {
        Socket socket = null;

        if (TextUtils.isEmpty(remoteAddress) || port < 0) {
            return null;
        }

        try {
            String keyPath = GlobalConstant.netcol8000ClientKeyStorePath;
            String trustPath = GlobalConstant.netcol8000ClientTrustStorePath;

            InputStream inStream = null;
            //判断是否更换证书了
            if (SharedPreferencesUtil.getInstance().getBoolean("NetCol8000CertChanged", false)) {
                File certFile = CheckFileUtils
                        .validateFile(GlobalConstant.cerDir + File.separator + "netcolCyphertext.properties");
                // If the replacement file cannot be opened, the bundled properties are read
                // instead.
                try {
                    inStream = new FileInputStream(certFile);
                } catch (FileNotFoundException e) {
                    //本地文件不存在时使用内置文件
                    inStream = CryptUtils.class.getResourceAsStream("/com/huawei/idcservice/util/netcolCyphertext.properties");
                }
            } else {
                inStream = CryptUtils.class.getResourceAsStream("/com/huawei/idcservice/util/netcolCyphertext.properties");
            }
            CryptUtils.loadWorkingKeys(inStream);
            String p12Key = CryptUtils.getP12Key();
            // Without the P12 key neither store can be opened, so no socket is built.
            if (p12Key == null) {
                return null;
            }

            KeyStore clientKS = MakeSafeAisle
                    .loadKeyStore(GlobalStore.getCurrentActivity(), "PKCS12", keyPath, p12Key);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(clientKS, p12Key.toCharArray());

            KeyStore serverTS = MakeSafeAisle
                    .loadKeyStore(GlobalStore.getCurrentActivity(), KeyStore.getDefaultType(), trustPath, p12Key);

            SSLContext ctx = SSLContext.getInstance("TLSv1.2");
            // The server side is checked through MX509TrustManager built on the trust store, which
            // is unlocked with the same key as the client store.
            ctx.init(keyManagerFactory.getKeyManagers(),
                    new TrustManager[]{new MX509TrustManager(serverTS, true)},
                    new SecureRandom());

            SocketFactory socketFactory = ctx.getSocketFactory();
            socket = socketFactory.createSocket(remoteAddress, port);
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
            // SafeUtil applies its cipher suite choice to a socket that is already connected.
            SafeUtil.applyCipherSuites(socket);
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
        return socket;
    }

    /**
     * <p>
     * 本方法作用：<br>
     * 1、建立连接并发送数据。<br>
     * 2、读取服务器返回的数据。<br>
     * 3、关闭socket连接。
     * </p>
     *
     * @param remoteAddress 远端地址
     * @param remotePort 远端端口
     * @param dataBuffer 要传输的字节内容
     * @return 读取到的字节数据，失败时返回null
     */
    public byte[] sendAndReceive(String remoteAddress, int remotePort, byte[] dataBuffer) {
        if (TextUtils.isEmpty(remoteAddress) || remotePort < 0 || dataBuffer == null) {
            return null;
        }
        Socket netColSocket = createSslSocket(remoteAddress, remotePort);
        // On either failure path the socket is closed off the calling thread and null is returned.
        if (!connect(netColSocket, remoteAddress, remotePort)) {
            closeAsync(netColSocket);
            return null;
        }
        byte[] result = null;

        // Reading starts only if the write succeeded and the socket is still open in both
        // directions; either branch then closes the socket.
        if (sendBytes(netColSocket, dataBuffer) && isSocketUsable(netColSocket)) {
            result = readAll(netColSocket);

            closeAsync(netColSocket);
        } else {
            closeAsync(netColSocket);
        }
        return result;
    }

    private boolean isSocketUsable(Socket socket) {
        if (socket == null) {
            return false;
        }

        // The non-short-circuit & evaluates all four checks, but the result matches &&.
        return socket.isConnected() & !(socket.isClosed()) & !(socket.isInputShutdown()) & !(socket
                .isOutputShutdown());
    }

    private byte[] readAll(Socket socket) {
        List<Byte> buffer = new ArrayList<Byte>(128);

        if (socket == null) {
            return null;
        }

        try {
            // Reading stops at end of stream. A gap of 8 seconds with no byte throws
            // SocketTimeoutException, which is logged, and the bytes that arrived before it are
            // still returned.
            socket.setSoTimeout(8000);

            InputStream inputStream = socket.getInputStream();

            int b;
            while ((b = inputStream.read()) != -1) {
                buffer.add((byte) b);
            }
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }

        // When no bytes arrived, whether from a timeout or an empty reply, the result is null
        // rather than an empty array.
        int count = buffer.size();

        if (count > 0) {
            byte[] data = new byte[count];

            for (int i = 0; i < count; i++) {
                data[i] = buffer.get(i);
            }

            return data;
        } else {
            return null;
        }
    }

    /**
     * connect is called only on a socket that is not already usable. An IOException gives false;
     * otherwise the socket's final state is returned.
     */
    private boolean connect(Socket socket, String remoteAddress, int remotePort) {
        try {
            if (socket == null) {
                socket = createSslSocket(remoteAddress, remotePort);
            }

            if (socket != null && !isSocketUsable(socket)) {
                socket.connect(new InetSocketAddress(remoteAddress, remotePort));
            }
        } catch (IOException e) {
            return false;
        }

        return isSocketUsable(socket);
    }

    /**
     * Closing is handed to a new single-thread executor, so this returns before the socket is
     * closed, and any IOException from close is dropped.
     */
    private void closeAsync(final Socket socket) {
        if (socket == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                }
            }
        };
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(r);
    }

    private boolean sendBytes(Socket socket, byte[] dataBuffer) {
        boolean success = true;
        if (socket == null) {
            return false;
        }
        try {
            // The send buffer is sized to the payload before a single write and flush, and any
            // IOException gives false.
            socket.setSendBufferSize(dataBuffer.length);
            socket.getInputStream().available();
            socket.getOutputStream().write(dataBuffer);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            success = false;
        }
        return success;
    }
}
