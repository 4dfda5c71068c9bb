/*
 * Reads a file from a device unit over Modbus and lists the files that a unit reports.
 * downloadFile sends a code 5 frame with the file name to learn the file length and payload size.
 * It then fetches the blocks in index order with code 6 frames. Finally it asks for the device CRC
 * with a code 12 frame and compares it with a CRC-16 of the joined blocks. readFileList goes
 * through a NetCol8000Communicator request instead and splits the returned bytes into fixed
 * 23-byte entries. downloadFile reports an error as a one-element array that holds the code.
 */
package com.huawei.idcservice.util.modbus;

import com.huawei.idcservice.communicator.NetCol8000Communicator;
import com.huawei.idcservice.domain.netcol8000.FrameData;
import com.huawei.idcservice.domain.netcol8000.NetCol8000Response;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.ui.dialog.ProgressUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class FileUploader {
    private static final FileUploader instance = new FileUploader();

    private FileUploader() {
    }

    public static FileUploader getInstance() {
        return instance;
    }

    /**
     * Returns the file's bytes, or a one-element array holding -1 or the device's non-zero code.
     */
    public byte[] downloadFile(byte unitID, byte option, byte[] fileName) {
        if (!SocketManager.getInstance().isConnected()) {
            return new byte[]{-1};
        }

        FrameData frameData = new FrameData(
            unitID, (byte) 5, option);

        frameData.setCustomData(fileName);

        FrameData frameDataReceive =
            FileDownOrUpLoaderUtil.sendWithRetry(frameData);
        byte checkCode = FileDownOrUpLoaderUtil.checkResultCode(frameDataReceive);
        if (checkCode != 0) {
            return new byte[]{checkCode};
        }

        ByteBuffer content = ByteBuffer.wrap(frameDataReceive.getCustomData());
        if (content.remaining() < 5) {
            return new byte[]{-1};
        }

        // The reply begins with the file length as a big-endian int, followed by the payload size
        // per block as an unsigned byte.
        int fileLength = content.getInt();
        int payLoadSize = content.get() & 0xFF;

        int readCount;
        if (payLoadSize != 0) {
            // The block count is rounded up: 1000 bytes with 224 per block gives 4 full blocks
            // plus 1, so 5 reads. A payload size of 0 means no reads, and concatenate then returns
            // {-1}.
            readCount = fileLength / payLoadSize;
            if (fileLength % payLoadSize != 0) {
                readCount += 1;
            }
        } else {
            readCount = 0;
        }

        List<byte[]> readContent = new LinkedList<>();

        int getFileLength = 0;
        for (int i = 0; i < readCount; i++) {
            FrameData readRequest = new FrameData(unitID, (byte) 6, option);
            ByteBuffer c = ByteBuffer.allocate(2);
            // Each read request carries the block index as a two-byte short.
            c.putShort((short) i);
            readRequest.setCustomData(c.array());

            FrameData readResponse =
                FileDownOrUpLoaderUtil.sendWithRetry(readRequest);
            byte code = FileDownOrUpLoaderUtil.checkResultCode(readResponse);
            if (code != 0) {
                return new byte[]{code};
            }

            content = ByteBuffer.wrap(readResponse.getCustomData());
            if (content.remaining() < 2) {
                return new byte[]{-1};
            }

            // The reply starts with the block index, which is skipped; the remaining bytes,
            // however many the device sends, form the block.
            content.getShort();

            byte[] segment = new byte[content.remaining()];
            content.get(segment);

            getFileLength += segment.length;
            int process = 0;
            // The value reported is integer division of received by total bytes, so 448 of 1000
            // gives 0 and 1000 of 1000 gives 1; when GlobalStore's position is not positive, 0 is
            // reported.
            if (GlobalStore.getPosition() > 0) {
                process = getFileLength / fileLength;
            }
            ProgressUtil.updateProgress(process);
            readContent.add(segment);
        }

        FrameData crcFrameRequest =
            new FrameData(unitID, (byte) 12, option);
        FrameData crcFrameResponse = FileDownOrUpLoaderUtil.sendWithRetry(crcFrameRequest);

        byte code = FileDownOrUpLoaderUtil.checkResultCode(crcFrameResponse);
        if (code != 0) {
            return new byte[]{code};
        } else if (crcFrameResponse.getCustomData().length < 2) {
            return new byte[]{-1};
        }

        content = ByteBuffer.wrap(crcFrameResponse.getCustomData());
        short secondCrc = content.getShort();
        byte[] responseContent = concatenate(readContent);
        // Mode 16 selects the CRC-16 with preset 0xFFFF in ModbusCheck, the same routine that
        // fileCrc uses on local files.
        short crc = (short) ModbusCheck.getInstance().computeCheck(
            16, responseContent, responseContent.length);
        if (secondCrc != crc) {
            return new byte[]{-1};
        }

        return responseContent;
    }

    /**
     * Joins the blocks in list order into one array sized to their total length; an empty or null
     * list gives {-1}.
     */
    private byte[] concatenate(List<byte[]> readContent) {
        if (readContent == null || readContent.isEmpty()) {
            return new byte[]{-1};
        }

        int fm = 0;
        for (byte[] r : readContent) {
            fm += r.length;
        }

        ByteBuffer content = ByteBuffer.allocate(fm);
        for (byte[] r : readContent) {
            content.put(r);
        }

        return content.array();
    }

    /**
     * Returns null when there is no response, no file data, data that is not a whole number of
     * entries, or an encoding failure. Otherwise it returns entries of {id, name}, where the id is
     * the signed first byte written as decimal text.
     */
    public static List<String[]> readFileList(String unitID, NetCol8000Communicator communicator,
        boolean afterUpgrade, String fileName) {
        Request request = new Request();
        request.buildFileUpload(unitID, (byte) -83, null);
        NetCol8000Response netCol8000Response = (NetCol8000Response) communicator.sendRequest(request);
        List<String[]> resultList = null;
        if (netCol8000Response == null) {
            return resultList;
        }

        if (netCol8000Response.getFileData() == null) {
            return resultList;
        }

        int b = netCol8000Response.getFileData().length;
        // each entry: 1 byte id followed by the file name field
        int sliceLength = 23;
        int page = b / sliceLength;

        int mod = netCol8000Response.getFileData().length % sliceLength;
        // Data that is not a whole number of 23-byte entries is rejected outright instead of being
        // parsed in part.
        if (mod != 0) {
            return resultList;
        }

        resultList = new ArrayList<>();
        ByteBuffer content = ByteBuffer.wrap(netCol8000Response.getFileData());
        for (int p = 0; p < page; p++) {
            byte[] b0;
            int ptr = 0;

            b0 = new byte[sliceLength];
            content.get(b0, 0, sliceLength);

            String[] parts = new String[2];
            parts[0] = (b0[ptr++] + "");
            int start = ptr;
            // The scan stops at the first zero byte or at index 21, and the name is taken from
            // byte 1 for ptr - 1 bytes. For example, "abc" followed by a zero at index 4 gives end
            // 3 and the name "abc"; with no zero byte, bytes 1 to 20 are used.
            while (ptr < sliceLength - 2) {
                if (b0[ptr] != 0) {
                    ptr++;
                } else {
                    break;
                }
            }
            int end = ptr - 1;

            try {
                parts[1] = new String(b0, start, end, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }

            // An entry whose name is empty (a zero byte right after the id) is left out.
            if (!StringUtils.isEmpty(parts[1])) {
                resultList.add(parts);
            }
        }

        if (!afterUpgrade) {
            return resultList;
        }

        // After an upgrade the list is narrowed to the first entry whose id text equals fileName;
        // if none matches, the full list is returned.
        for (String[] result : resultList) {
            if (result[0].equals(fileName)) {
                resultList = new ArrayList<>();
                resultList.add(result);

                return resultList;
            }
        }

        return resultList;
    }
}
