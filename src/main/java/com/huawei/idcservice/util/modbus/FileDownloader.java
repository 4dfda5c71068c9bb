/*
 * Pushes a local file to a device unit over Modbus and queries upgrade progress and state.
 * sendFile runs a fixed sequence of steps. First, when file metadata with a software version is
 * given, it sends an update-request frame. Next comes a code 1 frame that announces the file size
 * and block size. Then one code 2 frame is sent per file block. Last, a code 3 frame carries a
 * CRC, and the device answers with its own. Every step goes through
 * FileDownOrUpLoaderUtil.sendWithRetry, and sendFile stops at the first non-zero result code.
 * Progress goes to the progress dialog and, on the upgrade screen, out as a local broadcast.
 */
package com.huawei.idcservice.util.modbus;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.netcol8000.FrameData;
import com.huawei.idcservice.domain.netcol8000.FrameDataRequireUpdate;
import com.huawei.idcservice.domain.netcol8000.NetCol8000File;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.ui.activity.SoftwareUpgradeActivity;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.ui.dialog.ProgressUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class FileDownloader {
    private static final FileDownloader instance = new FileDownloader();

    private FileDownloader() {
    }

    public static FileDownloader getInstance() {
        return instance;
    }

    /**
     * Returns 100 when the first data byte is 0, the second byte when the first is 1 (data {1, 40}
     * gives 40), the error code for an exception reply, and -1 otherwise.
     */
    public int queryUpgradeProgress(byte unitID, byte option) {
        FrameData frameDataRequire =
            new FrameData(unitID, (byte) 13, option);
        FrameData frameDataReceive = FileDownOrUpLoaderUtil.sendWithRetry(frameDataRequire);

        if (frameDataReceive == null) {
            return -1;
        } else if (frameDataReceive.isException()) {
            return frameDataReceive.getErrorCode();
        } else if (frameDataReceive.getCustomData().length < 1) {
            return -1;
        }

        ByteBuffer sb = ByteBuffer.wrap(frameDataReceive.getCustomData());
        // Both the status byte and the progress byte are needed, so a single-byte reply also
        // yields -1.
        if (sb.remaining() < 2) {
            return -1;
        }

        byte result = sb.get();
        byte progress = sb.get();

        switch (result) {
            case 0:
                return 100;
            case 1:
                return progress;
            default:
                return -1;
        }
    }

    /**
     * Returns 0 when the CRCs agree, -1 for a missing connection, an empty file, a short reply, an
     * I/O error or a CRC mismatch, and otherwise the non-zero code of the first step that failed.
     * The metadata argument may be null; then no update request is sent and the CRC is computed
     * from the file itself.
     */
    public int sendFile(byte unitID, byte option, NetCol8000File file0somethingMayBeNull, File realFile) {
        if (!SocketManager.getInstance().isConnected()) {
            return -1;
        }

        if (realFile == null || realFile.length() < 1) {
            return -1;
        }

        // The update request is sent only when metadata with a non-empty software version is
        // present, and a non-zero code from it ends the transfer before any data is sent.
        if (file0somethingMayBeNull != null
            && !StringUtils.isEmpty(file0somethingMayBeNull.getSoftwareVersion())) {
            FrameDataRequireUpdate requireUpdateFrame =
                new FrameDataRequireUpdate(unitID, true, file0somethingMayBeNull);
            byte checkCode = FileDownOrUpLoaderUtil.checkResultCode(FileDownOrUpLoaderUtil.sendWithRetry(
                    requireUpdateFrame));
            if (checkCode != 0) {
                return checkCode;
            }
        }

        FrameData frameDataRequire =
            new FrameData(unitID, (byte) 1, option);

        // The start payload is five bytes: the file length as a big-endian int (ByteBuffer's
        // default order), then the requested block size; a 1000-byte file gives 00 00 03 E8 E0.
        byte[] data = new byte[5];
        ByteBuffer sb = ByteBuffer.allocate(data.length);
        sb.putInt((int) realFile.length());
        // As a signed byte 224 is -32, but the bit pattern 0xE0 is what goes on the wire.
        byte blockSize = (byte) 224;
        sb.put(blockSize);

        frameDataRequire.setCustomData(sb.array());
        FrameData frameDataReceive =
            FileDownOrUpLoaderUtil.sendWithRetry(frameDataRequire);

        byte checkCode = FileDownOrUpLoaderUtil.checkResultCode(frameDataReceive);
        if (checkCode != 0) {
            return checkCode;
        }

        // The int at the start of the reply is skipped; the fifth byte is the block size the
        // device accepts.
        sb = ByteBuffer.wrap(frameDataReceive.getCustomData());
        if (sb.remaining() < 5) {
            return -1;
        }
        sb.getInt();

        // Masking reads the byte unsigned, so 0xE0 becomes 224 instead of -32, and the cap keeps
        // blocks no larger than requested.
        int length = sb.get() & 0xFF;
        if (length >= 224) {
            length = 224;
        }

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(realFile);

            byte[] fileBytes = new byte[length];
            int readFileLength;
            int transferLength = 0;
            int pos = 0;
            Intent intent = new Intent("android.action.broad");
            // Each read fills at most one block, so only the last block can be shorter; a
            // 1000-byte file with 224-byte blocks is sent as four blocks of 224 and one of 104.
            while ((readFileLength = fileInputStream.read(fileBytes)) != -1) {
                ByteBuffer content = ByteBuffer.wrap(fileBytes, 0, readFileLength);

                byte[] contentBytes = new byte[readFileLength];
                content.get(contentBytes);

                FrameData frameDataRequire0 =
                    new FrameData(
                        unitID, (byte) 2,
                        option);
                // The block payload is a two-byte block index counting from 0, a one-byte data
                // length, then the data, so 3 bytes are added to the data size.
                content = ByteBuffer.allocate(contentBytes.length + 3);
                content.putShort((short) pos++);
                content.put((byte) contentBytes.length);
                content.put(contentBytes);
                frameDataRequire0.setCustomData(content.array());

                FrameData frameDataReceive0 = FileDownOrUpLoaderUtil.sendWithRetry(frameDataRequire0);
                byte checkCode0 = FileDownOrUpLoaderUtil.checkResultCode(frameDataReceive0);
                if (checkCode0 != 0) {
                    return checkCode0;
                }

                ByteBuffer contentRSP = ByteBuffer.wrap(frameDataReceive0.getCustomData());
                // Only the length of the reply is checked; its content is not read.
                if (contentRSP.remaining() < 3) {
                    return -1;
                }
                // The running byte count is carried from block to block through transferLength.
                transferLength = reportProgress(realFile.length(), readFileLength, transferLength, intent);
            }
        } catch (FileNotFoundException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        } finally {
            // Runs on every exit from the try, including the early returns inside the loop, so the
            // stream is closed each time.
            closeQuietly(fileInputStream);
        }

        FrameData frameDataRequire1 =
            new FrameData(unitID, (byte) 3, option);
        // The finish frame carries a 16-bit CRC, taken from the metadata's CRC string when
        // metadata is given and otherwise computed over the file.
        short crc = computeCrc(file0somethingMayBeNull, realFile);
        ByteBuffer c = ByteBuffer.allocate(2);
        c.putShort(crc);
        frameDataRequire1.setCustomData(c.array());

        FrameData frameDataReceive1 = FileDownOrUpLoaderUtil.sendWithRetry(frameDataRequire1);

        byte downloadResponse = FileDownOrUpLoaderUtil.checkResultCode(frameDataReceive1);
        if (downloadResponse != 0) {
            return downloadResponse;
        } else if (frameDataReceive1.getCustomData().length < 2) {
            return -1;
        }

        c = ByteBuffer.wrap(frameDataReceive1.getCustomData());
        short secondCRC = c.getShort();

        // With metadata, the device's CRC is compared with a CRC of the local file; without
        // metadata, it is compared with the CRC that was just sent.
        short dstCRC = selectCrc(file0somethingMayBeNull, realFile, crc);

        if (dstCRC != secondCRC) {
            return -1;
        }

        return 0;
    }

    /**
     * A metadata CRC string that does not parse as a decimal int gives 0; parsed values keep only
     * their low 16 bits, so "65535" becomes (short) -1.
     */
    private short computeCrc(NetCol8000File file0somethingMayBeNull, File realFile) {
        int crc;
        if (file0somethingMayBeNull == null) {
            crc = ModbusCheck.getInstance().fileCrc(realFile);
        } else {
            try {
                crc = Integer.parseInt(file0somethingMayBeNull.getCRCValue());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return (short) crc;
    }

    private short selectCrc(NetCol8000File file0somethingMayBeNull, File realFile, short crc) {
        short dstCRC;
        if (file0somethingMayBeNull == null) {
            dstCRC = crc;
        } else {
            dstCRC = (short) ModbusCheck.getInstance().fileCrc(realFile);
        }
        return dstCRC;
    }

    /**
     * Returns the new running total and reports the percentage rounded down; for a 1000-byte file
     * with 224 bytes sent so far, (224 / 1000) * 100 gives 22%. With no current activity, the
     * total is returned unchanged and that block's bytes are not added.
     */
    private int reportProgress(long length, int readFileLength, int transferLength, Intent intent) {
        Context currentActivity = GlobalStore.getCurrentActivity();
        if (currentActivity == null) {
            return transferLength;
        }
        int newTransferLength;
        newTransferLength = transferLength + readFileLength;
        int current = (int) ((double) newTransferLength / length * 100.0);

        String msg = currentActivity.getResources().getString(R.string.batch_importing) + "(" + current + "%)";
        ProgressUtil.updateMessage(msg);

        // The broadcast goes out only when the upgrade screen is the current activity; the dialog
        // message is updated on any screen.
        if (GlobalStore.getCurrentActivity() instanceof SoftwareUpgradeActivity) {
            intent.putExtra("fileDownLoadProgressValue", current);
            LocalBroadcastManager localBroadcastManager = MyApplication.getLocalBroadcastManager();
            if (localBroadcastManager != null) {
                localBroadcastManager.sendBroadcast(intent);
            }
        }
        return newTransferLength;
    }

    private void closeQuietly(InputStream ins) {
        if (ins != null) {
            try {
                ins.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the first data byte of the reply, the error code for an exception reply, -1 for
     * empty data, and 0 when every attempt got no reply.
     */
    public int queryUpgradeState(byte unitID, byte option) {
        FrameData frameDataRequire =
            new FrameData(
                unitID, (byte) 4,
                option);
        FrameData frameDataReceive =
            FileDownOrUpLoaderUtil.sendWithRetry(frameDataRequire);
        byte responseData = 0;

        if (frameDataReceive != null) {
            if (frameDataReceive.isException()) {
                return frameDataReceive.getErrorCode();
            } else if (frameDataReceive.getCustomData().length < 1) {
                return -1;
            }

            responseData = ByteBuffer.wrap(frameDataReceive.getCustomData()).get();
        }

        return responseData;
    }
}
