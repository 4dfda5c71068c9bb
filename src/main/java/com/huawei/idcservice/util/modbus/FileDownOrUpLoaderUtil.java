/*
 * Sends one Modbus request frame over the shared socket and waits for the reply that matches it,
 * with up to three attempts. The reply is then reduced to a result code. sendWithRetry encodes the
 * frame once and calls sendAndReceive for each attempt. checkResultCode lets callers treat a
 * missing reply, an exception reply and a normal reply in the same way.
 */
package com.huawei.idcservice.util.modbus;

import com.huawei.idcservice.domain.netcol8000.FrameData;
import com.huawei.idcservice.domain.netcol8000.ModbusTcpData;
import com.huawei.idcservice.protocol.modbus.SocketManager;

import java.nio.BufferUnderflowException;

public class FileDownOrUpLoaderUtil {
    private static FrameData sendAndReceive(ModbusTcpData reqData) {
        try {
            SocketManager.getInstance().sendData(reqData);

            ModbusTcpData respMsg = SocketManager.getInstance().receiveData();
            // Replies whose serial is lower than the request's belong to earlier requests and are
            // skipped; the first reply with an equal or higher serial is used.
            while (respMsg != null && respMsg.getSerial() < reqData.getSerial()) {
                respMsg = SocketManager.getInstance().receiveData();
            }

            if (respMsg == null) {
                return null;
            }

            byte[] respData = respMsg.getFrameData();
            FrameData frame = new FrameData();
            if (!frame.parseToFrameData(respData)) {
                return null;
            }
            return frame;
        } catch (BufferUnderflowException e) {
            return null;
        }
    }

    public static FrameData sendWithRetry(FrameData requestData) {
        byte[] reqBytes = requestData.parseTOBytes();
        ModbusTcpData modbusTcpData = new ModbusTcpData(reqBytes);

        // The same encoded message object is sent on every attempt.
        int maxTry = 3;
        int i = 0;
        while (i < maxTry) {
            FrameData fd = sendAndReceive(modbusTcpData);
            if (fd != null) {
                return fd;
            }

            i++;
        }

        return null;
    }

    public static byte checkResultCode(FrameData frameData) {
        if (frameData == null) {
            // -1 means no usable reply, 0 means success, and any other value is the device's error
            // code.
            return -1;
        }

        if (frameData.isException()) {
            return frameData.getErrorCode();
        }

        return 0;
    }
}
