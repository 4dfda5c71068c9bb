/*
 * Keeps one persistent TLS 1.2 connection shared by Modbus commands and the frame-based data
 * exchange. The host and port come from the target of the request passed to setTarget while no
 * socket exists. reconnect rebuilds or connects the socket on demand. sendAndRead writes a command
 * after discarding bytes already waiting, then collects a reply of known length, while sendData
 * and receiveData exchange frames of three big-endian 16-bit header fields followed by a payload.
 * Each send first refreshes NetColConTask's activity time. Socket setup follows ModbusUtil,
 * including the key file choice driven by the NetCol8000CertChanged preference.
 */
package com.huawei.idcservice.protocol.modbus;

import com.huawei.idcservice.domain.Target;
import com.huawei.idcservice.domain.netcol8000.ModbusTcpData;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.https.MX509TrustManager;
import com.huawei.idcservice.sendler.SafeUtil;
import com.huawei.idcservice.service.NetColConTask;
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
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class SocketManager {

    private static final SocketManager INSTANCE = new SocketManager();

    /**
     * host and port change only in setTarget and are reused by every later rebuild in
     * initSslSocket.
     */
    private String host;

    private int port;

    /**
     * Other methods treat null as not connected, and closeSocket's background task sets it back to
     * null.
     */
    private Socket socket;

    public static SocketManager getInstance(){
        return INSTANCE;
    }

    /**
     * When the key is missing or any step throws, the exception is logged and socket keeps its
     * previous value, which may be null. The factory call connects the new socket at once.
     */
    private void initSslSocket(){
        try{
            String keyPath = GlobalConstant.netcol8000ClientKeyStorePath;
            String trustPath = GlobalConstant.netcol8000ClientTrustStorePath;

            InputStream inStream = null;
            //判断是否更换证书了
            if(SharedPreferencesUtil.getInstance().getBoolean("NetCol8000CertChanged", false)){
                File certFile = CheckFileUtils.validateFile(GlobalConstant.cerDir + File.separator + "netcolCyphertext.properties");
                try {
                    inStream = new FileInputStream(certFile);
                } catch (FileNotFoundException e) {
                    //本地文件不存在时使用内置文件
                    inStream = CryptUtils.class.getResourceAsStream("/com/huawei/idcservice/util/netcolCyphertext.properties");
                }
            }else {
                inStream = CryptUtils.class.getResourceAsStream("/com/huawei/idcservice/util/netcolCyphertext.properties");
            }

            CryptUtils.loadWorkingKeys(inStream);
            String p12Key = CryptUtils.getP12Key();
            if(p12Key == null){
                return;
            }

            KeyStore clientKS = MakeSafeAisle
                    .loadKeyStore(GlobalStore.getCurrentActivity(), "PKCS12", keyPath,p12Key );

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(clientKS, p12Key.toCharArray());

            KeyStore serverTS = MakeSafeAisle
                    .loadKeyStore(GlobalStore.getCurrentActivity(), KeyStore.getDefaultType(), trustPath,
                            p12Key);
            SSLContext ctx = SSLContext.getInstance("TLSv1.2");
            ctx.init(keyManagerFactory.getKeyManagers(),
                    new TrustManager[]{new MX509TrustManager(serverTS, true)},
                    new SecureRandom());

            SocketFactory socketFactory = ctx.getSocketFactory();
            socket = socketFactory.createSocket(host, port);
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
            SafeUtil.applyCipherSuites(socket);

        }catch (Exception e){
            Log.d("", e.getMessage());
        }
    }


    /**
     * Returns before the close runs. The field is cleared on the executor thread, so a check right
     * after this call may still see the old socket.
     */
    public void closeSocket(){
        if (socket == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                } catch (IOException e) {
                }
            }
        };

        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(r);
    }

    /**
     * A closed socket still reports isConnected true, which is why closed and shutdown states are
     * tested too.
     */
    public boolean isConnected(){
        if(socket != null)
            return socket.isConnected() & !(socket.isClosed()) & !(socket.isInputShutdown()) & !(socket
                    .isOutputShutdown());
        else{
            return false;
        }
    }

    public ModbusTcpData receiveData(){
    	
    	// A missing socket triggers a reconnect attempt, and reading goes on only if that left a
    	// usable socket.
    	if(socket == null){
    		SocketManager.getInstance().reconnect();	//socket null
    		Log.d("","接收数据时：socket空了");
    	}
        try{
            if(isConnected()){
                // Each read may wait up to 20 seconds; a timeout throws an IOException and the
                // method returns null.
                socket.setSoTimeout(20000);
                InputStream in = socket.getInputStream();

                //读取头部信息
                byte[] headBuffer = new byte[2];

                // Each header field is read into the same 2-byte buffer and decoded big-endian. A
                // read giving fewer than 2 bytes, including -1 at end of stream, ends with null.
                short port = 0;
                int len = in.read(headBuffer);
                if (len < 2) {
                    return null;
                }
                port = ByteBuffer.wrap(headBuffer).getShort();

                short sequence = 0;
                len = in.read(headBuffer);
                if (len < 2) {
                    return null;
                }
                sequence = ByteBuffer.wrap(headBuffer).getShort();

                short dataLen = 0;
                len = in.read(headBuffer);
                if (len < 2) {
                    return null;
                }
                dataLen = ByteBuffer.wrap(headBuffer).getShort();

                // The payload must arrive in a single read of dataLen bytes, or null is returned.
                // For example, header bytes 00 01 00 05 00 03 give port 1, sequence 5 and a 3-byte
                // payload.
                byte[] dataBuffer = new byte[dataLen];
                len = in.read(dataBuffer);

                if (len < dataLen) {
                    return null;
                }

                return new ModbusTcpData(port, sequence, dataLen, dataBuffer);
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * <p>
     *     socket为空时，根据请求设置IP和端口并创建socket
     * </p>
     * @param request 请求
     */
    public void setTarget(Request request){
        // While a socket exists the request's address is ignored, so a new target takes effect
        // only after closeSocket has cleared the field.
        if(socket == null){
            Target target = request.getTarget();
            host = target.getIp();
            port = target.getPort();
            initSslSocket();
        }
    }

    public boolean reconnect(){
        try {
            if (socket == null) {
                initSslSocket();
            }

            // This connect runs only for a socket that exists but is unusable. An IOException,
            // such as from connecting a closed socket, gives false.
            if (socket != null && !isConnected()) {
                socket.connect(new InetSocketAddress(host, port));
            }
        } catch (IOException e) {
            return false;
        }

        return isConnected();
    }

    /**
     * A failed send returns null without reading. expectedCodeLocation is the index whose high bit
     * ends the read early on a shorter reply.
     */
    public byte[] sendAndRead(byte[] dataBuffer, int expectedCodeLocation,
                                            int expectedLength) throws IOException {
        boolean success = send(dataBuffer);

        byte[] result = null;
        if(success){
            result = readResponse(expectedCodeLocation, expectedLength);
        }
        return result;
    }

    protected boolean send(byte[] dataBuffer) {
        if(socket == null)
            return false;     //socket null
        boolean success = true;
        NetColConTask.refreshActiveTime();
        try {
            socket.setSendBufferSize(dataBuffer.length);
            // Bytes already waiting are skipped so that a late reply to an earlier command is not
            // read as the answer to this one.
            int skipLen = socket.getInputStream().available();
            socket.getInputStream().skip(skipLen);
            socket.getOutputStream().write(dataBuffer);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            success = false;
        }

        return success;
    }

    private byte[] readResponse(int expectedCodeLocation, int expectedLength){

        // A null socket gives an empty array here, unlike the null that the other failure paths
        // produce.
        if(socket == null)
            return new byte[0];     //socket null

        byte[] data = new byte[expectedLength];
        int receivedLength = 0;
        byte[] result = null;

        try {
            socket.setSoTimeout(20000);

            InputStream inputStream = socket.getInputStream();

            int tmpLength = 0;

            // Reading goes on until expectedLength bytes arrive or the stream ends. Once more than
            // expectedCodeLocation bytes are in, a set 0x80 bit at that index stops it early. For
            // example, with location 7 and length 20, a byte 7 of 0x83 ends reading after the read
            // that brings the count to 8 or more.
            while (receivedLength < expectedLength) {
                tmpLength = inputStream.read(data, receivedLength, expectedLength
                        - receivedLength);

                if (-1 == tmpLength) {
                    break;
                }

                receivedLength += tmpLength;

                if (receivedLength < expectedLength && receivedLength > expectedCodeLocation) {
                    if ((data[expectedCodeLocation] & 0x80) != 0) {
                        break;
                    }
                }
            }

            // receivedLength never goes below zero, so the bytes read before end of stream are
            // always returned. A timeout skips this step and leaves null.
            if (receivedLength >= 0) {
                result = new byte[receivedLength];
                System.arraycopy(data, 0, result, 0, receivedLength);
            }
        } catch (IOException e) {
        }
        return result;
    }

	public boolean sendData(ModbusTcpData tcpData) {
		boolean success = true;
		
		// With no socket a reconnect is attempted but this frame is not sent, so the caller gets
		// false.
		if(socket == null){
			SocketManager.getInstance().reconnect();	//socket null
			Log.d("","发送数据时：socket空了");
			
			return false;
		}

		NetColConTask.refreshActiveTime();

		byte[] dataBuffer = tcpData.parseBytes();

		try {
			socket.setSendBufferSize(dataBuffer.length);

			// As in send, pending input is skipped before the frame is written.
			int skipLen = socket.getInputStream().available();
			socket.getInputStream().skip(skipLen);

			socket.getOutputStream().write(dataBuffer);
			socket.getOutputStream().flush();
		} catch (IOException e) {
			success = false;
		}

		return success;
	}
}
