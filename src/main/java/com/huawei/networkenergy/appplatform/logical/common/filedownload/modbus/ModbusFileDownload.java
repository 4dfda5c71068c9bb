/*
 * Sends a file's bytes to a device over Modbus extended commands in a fixed sequence: a start
 * request agrees the frame length, data requests carry the file one frame at a time, a finish
 * request checks file type and CRC, and an optional activate request follows. Each step is a
 * ModbusCommand whose response handler sends the next request through procFileDownCommand, so the
 * chain moves forward only as responses arrive. Start's response handling computes the frame
 * layout that downloadData then reads. start() must be called while idle, and stop() only sets a
 * flag that the base class checks before each send.
 */
package com.huawei.networkenergy.appplatform.logical.common.filedownload.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.DownloadFileCfg;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.FileDownloadBase;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.FileDownloadDelegate;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;
import com.huawei.networkenergy.appplatform.protocol.modbus.ModbusUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**********************************************************
 * <FileDownload>Modbus文件下载
 *********************************************************/
public class ModbusFileDownload extends ModbusFileDownloadBase{

    /**
     * Upper bound on frame length: the length the device offers is reduced to at most this, so an
     * offer of 240 becomes 224.
     */
    private static final int FRAME_SIZE = 224;
    /**
     * Chooses whether a successful Finish goes on to send Active or reports success at once.
     */
    private boolean mIsActive = false;

    /**
     * File bytes taken from the config in start(); downloadData slices frames out of this array.
     */
    private byte[] mFileContent = null;
    /**
     * Frame layout fields, all zeroed by initContext and filled in by Start.procRsp before the
     * first frame is sent.
     */
    private int mFrameMaxLen = 0;
    private int mTotalFrameNum = 0;
    private int mLastFrameLen = 0;

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ModbusFileDownload mInstance = null;

    /*****************************************
     * 作用: 获取实例对象
     * @return 实例对象
     ****************************************/
    public static ModbusFileDownload getInstance() {
        if (mInstance == null) {
            mInstance = new ModbusFileDownload();
        }
        return mInstance;
    }

    /*****************************************
     * 作用: 初始化
     * @param handler 句柄
     * @param modbus modbus协议对象
     ****************************************/
    public void init(Handler handler, Modbus modbus) {
        // Runs before the handler and Modbus object are assigned, so any leftover frame state and
        // stop request from an earlier run are cleared first.
        initContext();
        mHandler = handler;
        mModbus = modbus;
    }

    /*****************************************
     * 作用: 初始化上下文
     ****************************************/
    @Override
    protected void initContext() {
        mFileContent = null;
        mFrameMaxLen = 0;
        mTotalFrameNum = 0;
        mLastFrameLen = 0;
        // Passing false only clears the flag; the base class cancels a pending retry only when the
        // flag goes from false to true, so this lets a stopped instance start again.
        setIsNeedStop(false);
        super.initContext();
    }

    /*****************************************
     * 作用: 开始下载
     * @param file 用户文件模型
     * @param isActive 下载后是否生效
     * @param delegate 回调实例
     * @return 错误码
     ****************************************/
    @Override
    public int start(DownloadFileCfg file, boolean isActive, FileDownloadDelegate delegate) {
        // A second start while a download is running is refused with -1 and changes no state.
        if(!checkDownloadStatus(DOWNLOAD_STATUS.IDLE)) {
            return -1;
        }
        initContext();
        mFile = file;
        mIsActive = isActive;
        setDelegate(delegate);

        // If the config has no content, -1 is returned before any request is sent.
        mFileContent = mFile.getFileContent();
        if (null == mFileContent) {
            return -1;
        }

        Log.i("", "start download file, " + mFile.toString());
        // Returns the send result of the first request; all later steps run from response
        // callbacks.
        return this.procFileDownCommand(new Start(), DOWNLOAD_STATUS.START);
    }

    /*****************************************
     * 作用: 停止下载
     ****************************************/
    @Override
    public void stop() {
        // Takes effect at the next check in procFileDownCommand or in a response callback, or
        // cancels a pending busy retry at once.
        setIsNeedStop(true);
    }

    /**
     * Picks frame index's slice: with a 500-byte file and 224-byte frames there are 3 frames,
     * index 0 is [0,224), index 1 is [224,448), index 2 is the 52-byte tail [448,500), and index 3
     * sends Finish.
     */
    private int downloadData(int index) {
        byte[] frameData;
        int frameLen;
        int curIndex = index;
        if (curIndex < (mTotalFrameNum - 1)) {
            frameLen = mFrameMaxLen;
            frameData = Arrays.copyOfRange(mFileContent, curIndex * mFrameMaxLen, (curIndex + 1) * mFrameMaxLen);
        } else if (curIndex == (mTotalFrameNum - 1)){
            frameLen = mLastFrameLen;
            frameData = Arrays.copyOfRange(mFileContent, curIndex * mFrameMaxLen, curIndex * mFrameMaxLen + frameLen);
        } else {
            // Returns 0 here whatever the Finish send returns.
            this.procFileDownCommand(new Finish(), DOWNLOAD_STATUS.FINISH);
            return 0;
        }
        Log.i("", "downloadData mCurFrameIndex=" + index + " mTotalFrameNum=" + mTotalFrameNum + " mCurFrameLen=" + frameLen);

        return this.procFileDownCommand(new DownloadData(index, frameData), DOWNLOAD_STATUS.SEND_DATA);
    }

    private class Start implements ModbusCommand {

        @Override
        public byte[] creatReq() {
            // Start request: sub-command 0x01, then a length byte, the file type, the 4-byte file
            // length and the proposed frame length.
            ByteBuffer reqBuffer = ModbusUtils.allocExtendCommandRequset(100, (byte)(mFile.getEquipId()),
                    (byte)0x01);
            // 6 matches the bytes that follow: type (1) + file length (4) + frame length (1).
            reqBuffer.put((byte)6);
            reqBuffer.put((byte)mFile.getFileType());
            reqBuffer.putInt(mFile.getFileLength());
            // 0xe0 is 224, the same value as FRAME_SIZE.
            reqBuffer.put((byte)0xe0);
            // The buffer is allocated larger than needed, so only the bytes written up to
            // position() are sent.
            return Arrays.copyOf(reqBuffer.array(), reqBuffer.position());
        }

        @Override
        public int procRsp(byte[] data) {
            ByteBuffer rspBuffer = ModbusUtils.parseExtendCommandResponse(data);

            int commandId = rspBuffer.get() & 0xFF;
            // The echoed length byte must be 6; any other value is reported as a length error.
            if (6 != commandId) {
                return ErrCode.FILE_LOAD_RESPONSE_DATA_LEN_ERR;
            }

            int fileType = rspBuffer.get() & 0xFF;
            int fileLength = rspBuffer.getInt();
            int frameLen = rspBuffer.get()&0xFF;
            Log.i("", "resp frameLen:" + frameLen + " fileType:" + fileType + " totalFileLen:" + fileLength);

            // The device must echo the same file type and length, otherwise the download stops
            // with a start error.
            if ((fileType != mFile.getFileType()) || (fileLength != mFile.getFileLength())) {
                return ErrCode.FILE_LOAD_START_ERR;
            }

            mFrameMaxLen = Math.min(FRAME_SIZE, frameLen);
            // Frame count rounds up: 500 / 224 = 2 with remainder 52, giving 3 frames and a last
            // frame of 52; 448 / 224 gives 2 full frames with the last 224 long.
            int totalfruamNum = mFile.getFileLength() / mFrameMaxLen;
            int remainder = mFile.getFileLength() % mFrameMaxLen;
            if (remainder == 0) {
                mTotalFrameNum = totalfruamNum;
                mLastFrameLen = mFrameMaxLen;
            } else {
                mTotalFrameNum = totalfruamNum + 1;
                mLastFrameLen = remainder;
            }

            // Begins the frame chain at index 0.
            return downloadData(0);
        }
    }

    private class DownloadData implements ModbusCommand {
        private int frameIndex = 0;
        private byte[] frameData = null;

        public DownloadData(int index, byte[] data) {
            frameIndex = index;
            frameData = data;
        }

        @Override
        public byte[] creatReq() {
            // Length byte counts type (1) + frame index (2) + data length (1) + data, so a
            // 224-byte frame gives 228, which still fits in one unsigned byte.
            int packageLen = 4 + frameData.length;
            ByteBuffer reqBuffer = ModbusUtils.allocExtendCommandRequset(500, (byte)(mFile.getEquipId()),
                    (byte)0x02);
            reqBuffer.put((byte)packageLen);
            reqBuffer.put((byte)mFile.getFileType());
            // The index is sent as 16 bits and the response index is read back unsigned for
            // comparison.
            reqBuffer.putShort((short)frameIndex);
            reqBuffer.put((byte)frameData.length);
            reqBuffer.put(frameData);
            return Arrays.copyOf(reqBuffer.array(), reqBuffer.position());
        }

        @Override
        public int procRsp(byte[] data) {
            ByteBuffer rspBuffer = ModbusUtils.parseExtendCommandResponse(data);

            int commandId = rspBuffer.get() & 0xFF;
            // The data response must begin with length 4 (type, index, length).
            if (4 != commandId) {
                return ErrCode.FILE_LOAD_RESPONSE_DATA_LEN_ERR;
            }

            int fileType = rspBuffer.get() & 0xFF;
            int curFrameIndex = (int)rspBuffer.getShort() & 0xFFFF;
            int frameLen = rspBuffer.get() & 0xFF;
            Log.i("", "DownloadData Rsp curFrameIndex=" + curFrameIndex + " frameLen=" + frameLen);

            if (fileType != mFile.getFileType()) {
                return ErrCode.FILE_LOAD_SEND_DATA_ERR;
            }

            // The device must acknowledge the same frame just sent; a mismatch ends the download.
            if (curFrameIndex != frameIndex) {
                return ErrCode.FILE_LOAD_SEND_DATA_ERR;
            }

            // Progress counts acknowledged frames before this one: frame 1 acknowledged of 3 gives
            // 1/3, reported as 33.
            float percent = frameIndex / (float)mTotalFrameNum;
            procProgress((int)(percent * 100), frameIndex, mTotalFrameNum);

            // Sends the next frame; after the last index downloadData switches to Finish.
            return downloadData(frameIndex + 1);
        }
    }

    private class Finish implements ModbusCommand {

        @Override
        public byte[] creatReq() {
            ByteBuffer reqBuffer = ModbusUtils.allocExtendCommandRequset(100, (byte)(mFile.getEquipId()),
                    (byte)0x03);
            // 3 counts the type byte and the 2-byte CRC that follow.
            reqBuffer.put((byte)3);
            reqBuffer.put((byte)mFile.getFileType());
            // The CRC is sent as its low 16 bits; the CRC the device returns must equal the config
            // value.
            reqBuffer.putShort((short)mFile.getCrcValue());
            return Arrays.copyOf(reqBuffer.array(), reqBuffer.position());
        }

        @Override
        public int procRsp(byte[] data) {
            ByteBuffer rspBuffer = ModbusUtils.parseExtendCommandResponse(data);

            int commandId = rspBuffer.get() & 0xFF;
            if (3 != commandId) {
                return ErrCode.FILE_LOAD_RESPONSE_DATA_LEN_ERR;
            }

            int fileType = rspBuffer.get() & 0xFF;
            int crc = (int)rspBuffer.getShort() & 0xFFFF;

            if ((fileType != mFile.getFileType()) || (crc != mFile.getCrcValue())) {
                return ErrCode.FILE_LOAD_FINISH_ERR;
            }
            Log.i("", " downloadFinishRsp ok");


            // Reports 100% only after the device confirms type and CRC.
            procProgress(100, mTotalFrameNum, mTotalFrameNum);
            if (mIsActive) {
                return procFileDownCommand(new Active(), DOWNLOAD_STATUS.ACTIVE);
            }

            procOnSuccess();
            return 0;
        }
    }

    private class Active implements ModbusCommand {

        @Override
        public byte[] creatReq() {
            ByteBuffer reqBuffer = ModbusUtils.allocExtendCommandRequset(100, (byte)(mFile.getEquipId()),
                    (byte)0x04);
            // 1 counts the single type byte that follows.
            reqBuffer.put((byte)1);
            reqBuffer.put((byte)mFile.getFileType());
            return Arrays.copyOf(reqBuffer.array(), reqBuffer.position());
        }

        @Override
        public int procRsp(byte[] data) {
            ByteBuffer rspBuffer = ModbusUtils.parseExtendCommandResponse(data);

            int commandId = rspBuffer.get() & 0xFF;
            // The activate response must begin with length 2; the first following byte is skipped
            // and the second is only logged.
            if (2 != commandId) {
                return ErrCode.FILE_LOAD_RESPONSE_DATA_LEN_ERR;
            }

            rspBuffer.get();

            Log.i("", " downloadActiveRsp ok：" + rspBuffer.get());
            // Success is reported whatever value the logged byte has.
            procOnSuccess();
            return 0;
        }
    }
}
