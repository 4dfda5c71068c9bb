/*
 * Reads a file from a device over Modbus as a small state machine. A start command names the file
 * type and gets back the total length and the frame length. Data commands then fetch frames one
 * index at a time, and an end command closes the transfer and returns a CRC-16 that is checked
 * against the assembled bytes. Each step sends through mModbus and continues in a
 * ProtocolDataDelegate callback, which first compares mStatus with the state it expects and drops
 * any response that does not match. A busy reply (code 6) is retried after a delay up to a
 * configured count, and the outcome reaches the FileUploadDelegate through excuteOnHandler.
 */
package com.huawei.networkenergy.appplatform.logical.common.fileupload.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.Crc16;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.FileUploadBase;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.FileUploadDelegate;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.UploadFileCfg;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolDataDelegate;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class ModbusUploadFile extends FileUploadBase {

    /**
     * Timeout passed to every sendProtocolData call made here.
     */
    private static final int COMMAND_TIMEOUT = 10000;
    private static final int LEN_OF_FILE_TYPE = 1;
    private static final int LEN_OF_FRAME_INDEX = 2;
    private static final int LEN_OF_LONG_FRAME_DATA_LEN = 2;
    /**
     * Byte offset of the length field in each response; the payload starts after that field, which
     * is 2 bytes in long-frame mode and 1 byte otherwise.
     */
    private static final int OFFSET_OF_LOAD = 3;
    /**
     * mStatus values: idle, then waiting for the start, data and finish replies in that order;
     * STOPING takes the place of the finish wait when stop sends the end command.
     */
    private static final int UPLOAD_STATUS_IDLE = 0;
    private static final int UPLOAD_STATUS_STOPING = 4;
    private static final int UPLOAD_STATUS_WAITING_DATA_RSP = 2;
    private static final int UPLOAD_STATUS_WAITING_FINISH_RSP = 3;
    private static final int UPLOAD_STATUS_WAITING_START_RSP = 1;
    private static final int LEN_OF_CRC = 2;
    private static final int LEN_OF_DATA_LEN = 1;
    /**
     * Busy retries made for the current command; reset to 0 by start and on any reply that is not
     * busy.
     */
    int mCurCommandRetryTime;
    Modbus mModbus;
    int mStatus;
    private UploadFileCfg mFileConfig;
    /**
     * Sized exactly to the announced file length; frames are appended in order, so its position
     * equals the number of bytes written.
     */
    private ByteBuffer mFileData;
    private int mFrameCount;
    private int mFrameIndex;
    private int mFrameLen;
    private int mCurFileLen;
    private int mTotalFileLen;
    private FileUploadDelegate mUploadDelegate;

    public ModbusUploadFile(Handler handler) {
        super(handler);
        initContext();
    }

    /**
     * Builds the request for frame mFrameIndex: equipment id, two fixed bytes whose second one
     * depends on long-frame mode, a payload length of 3 (file type plus 2-byte index), then type
     * and index big-endian. For example, short frame with index 5 gives id, 65, 6, 3, type, 0x00,
     * 0x05.
     */
    private byte[] createUploadDataCommand() {
        ByteBuffer bodyBuf = ByteBuffer.allocate(2000);
        bodyBuf.order(ByteOrder.BIG_ENDIAN);
        bodyBuf.put((byte) this.mFileConfig.getEquipId());
        bodyBuf.put((byte) 65);
        if (this.mFileConfig.isLongFrame()) {
            bodyBuf.put((byte) 65);
            bodyBuf.putShort((short) (LEN_OF_FILE_TYPE + LEN_OF_FRAME_INDEX));
        } else {
            bodyBuf.put((byte) 6);
            bodyBuf.put((byte) (LEN_OF_FILE_TYPE + LEN_OF_FRAME_INDEX));
        }
        bodyBuf.put((byte) this.mFileConfig.getFileType());
        bodyBuf.putShort((short) this.mFrameIndex);
        // Trims the 2000-byte scratch buffer to the bytes actually written.
        return Arrays.copyOf(bodyBuf.array(), bodyBuf.position());
    }

    /**
     * Same layout as the data request, but the payload is only the file type, so the length field
     * is 1.
     */
    private byte[] createUploadEndCommand() {
        ByteBuffer bodyBuf = ByteBuffer.allocate(2000);
        bodyBuf.order(ByteOrder.BIG_ENDIAN);
        bodyBuf.put((byte) this.mFileConfig.getEquipId());
        bodyBuf.put((byte) 65);
        if (this.mFileConfig.isLongFrame()) {
            bodyBuf.put((byte) 67);
            bodyBuf.putShort((short) LEN_OF_FILE_TYPE);
        } else {
            bodyBuf.put((byte) 12);
            bodyBuf.put((byte) LEN_OF_FILE_TYPE);
        }
        bodyBuf.put((byte) this.mFileConfig.getFileType());
        return Arrays.copyOf(bodyBuf.array(), bodyBuf.position());
    }

    /**
     * The payload is the file type followed by optional custom data, so the length is 1 plus the
     * custom length; for example, 4 custom bytes give 5. Custom data must fit in the 200-byte
     * buffer after the 6 or 5 header bytes, or put throws BufferOverflowException.
     */
    private byte[] createUploadStartCommand() {
        ByteBuffer bodyBuf = ByteBuffer.allocate(200);
        bodyBuf.order(ByteOrder.BIG_ENDIAN);
        bodyBuf.put((byte) this.mFileConfig.getEquipId());
        bodyBuf.put((byte) 65);
        byte[] data = this.mFileConfig.getCustomData();
        short length;
        if (data != null) {
            length = (short) (1 + data.length);
        } else {
            length = (short) 1;
        }
        if (this.mFileConfig.isLongFrame()) {
            bodyBuf.put((byte) 64);
            bodyBuf.putShort(length);
        } else {
            bodyBuf.put((byte) 5);
            bodyBuf.put((byte) length);
        }
        bodyBuf.put((byte) this.mFileConfig.getFileType());
        if (data != null) {
            bodyBuf.put(data);
        }
        return Arrays.copyOf(bodyBuf.array(), bodyBuf.position());
    }

    /**
     * If a data reply was pending, first sends an end command whose reply is only logged, then
     * reports the error on the delegate's handler; mStatus is left as it was.
     */
    final void dispatchUploadErr(final int errorCode) {
        if (this.mStatus == UPLOAD_STATUS_WAITING_DATA_RSP) {
            this.mModbus.sendProtocolData(createUploadEndCommand(), ModbusUploadFile.COMMAND_TIMEOUT, new ProtocolDataDelegate(this.mHandler) {
                @Override
                public void procDataFromProtocol(int code, byte[] buf) {
                    Log.i("", "end frame: " + code);
                }
            });
        }
        this.mUploadDelegate.excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                Log.i("", "err notify: " + errorCode);
                ModbusUploadFile.this.mUploadDelegate.procOnError(errorCode);
            }
        });
    }

    private void dispatchUploadProgress(final int progress, final int frameIndex, final int frameCount) {
        this.mUploadDelegate.excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                ModbusUploadFile.this.mUploadDelegate.procProgress(progress, frameIndex, frameCount);
            }
        });
    }

    private void dispatchUploadSuccess(final byte[] fileData) {
        this.mUploadDelegate.excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                ModbusUploadFile.this.mUploadDelegate.procOnSuccess(fileData);
            }
        });
    }

    /**
     * Clears the frame context, stores the config and delegate, enters the waiting-start state and
     * sends the start command, returning sendProtocolData's result. The busy retry calls doStart
     * again, which repeats initContext but keeps mCurCommandRetryTime, so busy retries are counted
     * across attempts.
     */
    final int doStart(final UploadFileCfg req, final FileUploadDelegate delegate) {
        initContext();
        this.mFileConfig = req;
        this.mUploadDelegate = delegate;
        this.mStatus = 1;
        byte[] readUploadCmd = createUploadStartCommand();
        this.mModbus.printSendData(readUploadCmd, false);
        return this.mModbus.sendProtocolData(readUploadCmd, COMMAND_TIMEOUT, new ProtocolDataDelegate(this.mHandler) {
            @Override
            public void procDataFromProtocol(int code, byte[] data) {
                // Drops replies arriving after the state has moved on, for example after stop.
                if (ModbusUploadFile.this.mStatus != ModbusUploadFile.UPLOAD_STATUS_WAITING_START_RSP) {
                    Log.i("UploadStart", "Status error " + ModbusUploadFile.this.mStatus);
                    return;
                }
                if (data != null) {
                    ModbusUploadFile.this.mModbus.printRecvData(data, false);
                }
                // 6: equipment busy
                if (6 == code) {
                    // The retry runs only while mStatus is still the waiting-start state captured
                    // here.
                    ModbusUploadFile.this.retryCommondWhenBusy(new Runnable() {
                        @Override
                        public void run() {
                            ModbusUploadFile.this.doStart(req, delegate);
                        }
                    }, ModbusUploadFile.this.mStatus);
                    return;
                }
                ModbusUploadFile.this.mCurCommandRetryTime = 0;
                int ret;
                if (code == 0) {
                    // On success procStartResp itself sends the first data command or the end
                    // command; a nonzero return is an error code to report.
                    ret = ModbusUploadFile.this.procStartResp(data);
                    if (ret != 0) {
                        ModbusUploadFile.this.dispatchUploadErr(ret);
                        return;
                    }
                    return;
                }
                Log.i("UploadStart", "Response error " + code);
                ModbusUploadFile.this.dispatchUploadErr(ErrCode.MODBUS_UPLOAD_FILE_START_FAIL);
            }
        });
    }

    /**
     * Sends a forced end command only when a transfer is under way, meaning a non-idle status and
     * a delegate set; every path returns 0.
     */
    private int doStop() {
        if (this.mStatus == 0) {
            Log.i("", "");
            return 0;
        } else if (this.mUploadDelegate != null) {
            Log.i("", "stop file upload");
            uploadFinish(true);
            return 0;
        } else {
            Log.i("", "");
            return 0;
        }
    }

    /**
     * Leaves mCurCommandRetryTime, mFrameCount and mFrameLen alone; the last two are set again by
     * procStartResp.
     */
    private void initContext() {
        this.mFrameIndex = 0;
        this.mTotalFileLen = 0;
        this.mCurFileLen = 0;
        this.mStatus = 0;
        this.mFileData = null;
    }

    /**
     * Parses the start reply after the header and length field: file type (1 byte), total length
     * (4-byte big-endian int), and frame length (2 bytes in long-frame mode, 1 byte otherwise).
     */
    final int procStartResp(byte[] buf) {
        ByteBuffer body = ByteBuffer.wrap(buf);
        body.order(ByteOrder.BIG_ENDIAN);
        if (this.mFileConfig.isLongFrame()) {
            ((Buffer) body).position(OFFSET_OF_LOAD + LEN_OF_LONG_FRAME_DATA_LEN);
        } else {
            ((Buffer) body).position(OFFSET_OF_LOAD + LEN_OF_DATA_LEN);
        }
        // Masking with 255 reads the byte as unsigned 0 to 255, so it can match the configured
        // type.
        int datatype = body.get() & 255;
        if (datatype != this.mFileConfig.getFileType()) {
            return ErrCode.MODBUS_UPLOAD_FILE_TYPE_NOT_MATCH;
        }
        this.mTotalFileLen = body.getInt();
        // Rejects a negative length (top bit set) and anything above 10,000,000 bytes before the
        // buffer is allocated.
        if (this.mTotalFileLen < 0 || this.mTotalFileLen > 10000000) {
            return ErrCode.MODBUS_UPLOAD_FILE_SIZE_ERR;
        }
        this.mFileData = ByteBuffer.allocate(this.mTotalFileLen);
        if (this.mFileConfig.isLongFrame()) {
            this.mFrameLen = body.getShort() & 65535;
        } else {
            this.mFrameLen = body.get() & 255;
        }
        // Frame count is the ceiling of total length divided by frame length. For example, 1000
        // bytes in 240-byte frames gives 4 full frames plus a remainder, so 5. An empty file needs
        // no frames, even if the frame length is 0.
        if (this.mTotalFileLen == 0) {
            this.mFrameCount = 0;
        } else if (this.mFrameLen == 0) {
            return ErrCode.MODBUS_UPLOAD_FRAME_LEN_IS_ZERO;
        } else {
            this.mFrameCount = this.mTotalFileLen / this.mFrameLen;
            if (this.mTotalFileLen % this.mFrameLen != 0) {
                this.mFrameCount++;
            }
        }
        Log.i("", String.format("file len %d, frame len %d, frame count %d", new Object[]{Integer.valueOf(this.mTotalFileLen), Integer.valueOf(this.mFrameLen), Integer.valueOf(this.mFrameCount)}));
        // With no frames, goes straight to the end command; otherwise requests frame 0.
        if (this.mFrameCount == 0) {
            uploadFinish(false);
        } else {
            uploadData();
        }
        return 0;
    }

    /**
     * Fails with error 6 once mCurCommandRetryTime + 1 reaches the configured count; with a count
     * of 3, the first two busy replies are retried and the third fails. Otherwise reschedules the
     * task after the configured interval.
     */
    final void retryCommondWhenBusy(final Runnable retryCommandTask, final int status) {
        if (this.mCurCommandRetryTime + 1 >= this.mFileConfig.getRetryCountWhenEquipBusy()) {
            dispatchUploadErr(6);
        } else if (status == this.mStatus) {
            this.mCurCommandRetryTime++;
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the delay, because stop can change mStatus in the
                    // meantime.
                    if (status == ModbusUploadFile.this.mStatus) {
                        retryCommandTask.run();
                    }
                }
            }, (long) this.mFileConfig.getRetryIntervalWhenEquipBusy());
        } else {
            Log.i("", "status changed");
        }
    }

    /**
     * Requests the frame at mFrameIndex. A good reply goes to uploadDataResp, which calls
     * uploadData again for the next frame, so frames are fetched strictly one at a time.
     */
    private int uploadData() {
        this.mStatus = 2;
        byte[] writeCmd = createUploadDataCommand();
        return this.mModbus.sendProtocolData(writeCmd, COMMAND_TIMEOUT, new ProtocolDataDelegate(this.mHandler) {
            @Override
            public void procDataFromProtocol(int code, byte[] data) {
                if (ModbusUploadFile.this.mStatus != 2) {
                    Log.i("UploadData", "Status error " + ModbusUploadFile.this.mStatus);
                } else if (6 == code) {
                    ModbusUploadFile.this.retryCommondWhenBusy(new Runnable() {
                        @Override
                        public void run() {
                            ModbusUploadFile.this.uploadData();
                        }
                    }, ModbusUploadFile.this.mStatus);
                } else {
                    ModbusUploadFile.this.mCurCommandRetryTime = 0;
                    int ret;
                    if (code == 0) {
                        ret = ModbusUploadFile.this.uploadDataResp(data);
                        if (ret != 0) {
                            ModbusUploadFile.this.dispatchUploadErr(ret);
                            return;
                        }
                        return;
                    }
                    Log.i("UploadData", " Response error " + code);
                    ModbusUploadFile.this.dispatchUploadErr(ErrCode.MODBUS_UPLOAD_DATA_REQUEST_FAIL);
                }
            }
        });
    }

    /**
     * Data reply payload: file type, 2-byte frame index, then the frame bytes. The length field
     * counts all three, so the data is the length minus 3; for example, 243 gives 240 data bytes.
     */
    private int uploadDataResp(byte[] buf) {
        ByteBuffer body = ByteBuffer.wrap(buf);
        body.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) body).position(3);
        int dataLen;
        if (this.mFileConfig.isLongFrame()) {
            dataLen = body.getShort() & 65535;
        } else {
            dataLen = body.get() & 255;
        }
        // Below 3, the payload cannot hold the type and the index.
        if (dataLen < 3) {
            return ErrCode.MODBUS_UPLOAD_RESP_FRAME_TOO_SHORT;
        }
        int fileType = body.get() & 255;
        if (fileType != this.mFileConfig.getFileType()) {
            return ErrCode.MODBUS_UPLOAD_FILE_TYPE_NOT_MATCH;
        }
        int frameIndex = body.getShort() & 65535;
        // Rejects a reply for any frame other than the one requested.
        if (frameIndex != this.mFrameIndex) {
            return ErrCode.MODBUS_UPLOAD_FRAME_INDEX_NOT_MATCH;
        }
        dataLen -= 1;
        // Rejects a length field that claims more bytes than the reply still holds.
        if (dataLen - 2 > body.remaining()) {
            return ErrCode.MODBUS_UPLOAD_RESP_FRAME_TOO_SHORT;
        }
        byte[] buffer = new byte[(dataLen - 2)];
        body.get(buffer, 0, dataLen - 2);
        this.mFrameIndex++;
        this.mCurFileLen += dataLen - 2;
        writeUploadFile(buffer);
        // Progress is counted in frames rather than bytes, with integer division rounding down;
        // for example, after frame 2 of 5 it reports 40.
        dispatchUploadProgress((this.mFrameIndex * 100) / this.mFrameCount, this.mFrameIndex, this.mFrameCount);
        // The transfer ends when the byte count reaches the announced total, not when the frame
        // count is reached.
        if (this.mCurFileLen >= this.mTotalFileLen) {
            uploadFinish(false);
            return 0;
        }
        uploadData();
        return 0;
    }

    /**
     * Sends the end command. bForceEnd, set by stop, selects STOPING so that the reply is reported
     * as a forced stop instead of a success.
     */
    private int uploadFinish(boolean bForceEnd) {
        byte[] finishCmd = createUploadEndCommand();
        this.mModbus.printSendData(finishCmd, false);
        if (!bForceEnd) {
            this.mStatus = 3;
        } else {
            this.mStatus = UPLOAD_STATUS_STOPING;
        }
        return this.mModbus.sendProtocolData(finishCmd, COMMAND_TIMEOUT, new ProtocolDataDelegate(this.mHandler) {
            @Override
            public void procDataFromProtocol(int code, byte[] data) {
                if (3 != ModbusUploadFile.this.mStatus && ModbusUploadFile.UPLOAD_STATUS_STOPING != ModbusUploadFile.this.mStatus) {
                    Log.i("UploadFinish", "Status error " + ModbusUploadFile.this.mStatus);
                    return;
                }
                if (data != null) {
                    ModbusUploadFile.this.mModbus.printRecvData(data, false);
                }
                int ret;
                if (code == 0) {
                    ret = ModbusUploadFile.this.uploadFinishResp(data);
                    if (ret != 0) {
                        ModbusUploadFile.this.dispatchUploadErr(ret);
                    }
                } else if (6 == code && ModbusUploadFile.this.mTotalFileLen == 0 && 3 == ModbusUploadFile.this.mStatus) {
                    Log.i("UploadFinish", "busy but file len zero");
                    ModbusUploadFile.this.dispatchUploadProgress(100, ModbusUploadFile.this.mFrameCount, ModbusUploadFile.this.mFrameCount);
                    ModbusUploadFile.this.dispatchUploadSuccess(ModbusUploadFile.this.mFileData.array());
                } else {
                    Log.i("UploadFinish", " Response error " + code);
                    ModbusUploadFile.this.dispatchUploadErr(ErrCode.MODBUS_UPLOAD_FILE_END_FAIL);
                }
                // Reset to idle after every end reply, so later replies for this transfer fail the
                // status checks.
                ModbusUploadFile.this.mStatus = 0;
            }
        });
    }

    /**
     * End reply payload: file type, then a 2-byte CRC-16 of the whole file. A forced stop reports
     * MODBUS_UPLOAD_FILE_FORCE_STOP before the CRC is read.
     */
    private int uploadFinishResp(byte[] buf) {
        ByteBuffer body = ByteBuffer.wrap(buf);
        body.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) body).position(3);
        int frameLen;
        if (this.mFileConfig.isLongFrame()) {
            frameLen = body.getShort() & 65535;
        } else {
            frameLen = body.get() & 255;
        }
        if (frameLen < 3) {
            return ErrCode.MODBUS_UPLOAD_RESP_FRAME_TOO_SHORT;
        }
        int datatype = body.get() & 255;
        if (datatype != this.mFileConfig.getFileType()) {
            return ErrCode.MODBUS_UPLOAD_FILE_TYPE_NOT_MATCH;
        }
        if (4 == this.mStatus) {
            dispatchUploadErr(ErrCode.MODBUS_UPLOAD_FILE_FORCE_STOP);
            return 0;
        }
        int crcOrg = body.getShort() & 65535;
        // The CRC spans the buffer's full capacity, which is exactly the announced file length.
        int crcCalc = Crc16.calc(this.mFileData.array(), 0, this.mFileData.capacity());
        // The CRC is not checked for an empty file.
        if (this.mTotalFileLen != 0 && crcOrg != crcCalc) {
            Log.i("", String.format("crc err %d vs %d", new Object[]{Integer.valueOf(crcOrg), Integer.valueOf(crcCalc)}));
            return ErrCode.MODBUS_UPLOAD_FILE_CRC_ERR;
        }
        dispatchUploadProgress(100, this.mFrameCount, this.mFrameCount);
        dispatchUploadSuccess(this.mFileData.array());
        return 0;
    }

    /**
     * Appends at the buffer's current position, so frames must arrive in index order, which
     * uploadDataResp enforces.
     */
    private void writeUploadFile(byte[] buffer) {
        try {
            this.mFileData.put(buffer);
        } catch (BufferOverflowException e) {
            // keep only what still fits into the announced file length
            Log.i("", "file cap: " + this.mFileData.capacity() + " remain:" + this.mFileData.remaining() + " data len:" + buffer.length);
            this.mFileData.put(buffer, 0, this.mFileData.remaining());
        }
    }

    /**
     * Must receive a Modbus instance before start, since every command goes through mModbus.
     */
    @Override
    public void setProtocol(Object modbus) {
        this.mModbus = (Modbus) modbus;
    }

    /**
     * Clears the busy retry count here rather than in doStart, because the busy retry reuses
     * doStart. Returns 0 at once, without waiting for the send result.
     */
    @Override
    public int start(final UploadFileCfg request, final FileUploadDelegate delegate) {
        this.mCurCommandRetryTime = 0;
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                ModbusUploadFile.this.doStart(request, delegate);
            }
        });
        return 0;
    }

    /**
     * Only posts doStop; the forced end command and the FORCE_STOP error follow asynchronously.
     */
    @Override
    public int stop() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                ModbusUploadFile.this.doStop();
            }
        });
        return 0;
    }
}
