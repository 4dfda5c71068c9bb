/*
 * Broadcasts a file to Modbus devices in frames, using a sliding window with a loss check after
 * each window. start splits the file length into frames and sends Start through
 * procFileDownCommand; each command object builds its request in creatReq and reads the reply in
 * procRsp. On a go-ahead, downloadData broadcasts up to mWindowSize frames and sends CheckFrameNo.
 * That reply either advances mSlideWinCount and sends the next window, or lists lost frames to
 * rebroadcast before checking again. Once mCurFrameIndex reaches mTotalFrameNum, Finish closes the
 * transfer, and init must set the Handler and Modbus before start.
 */
package com.huawei.networkenergy.appplatform.logical.common.filedownload.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.DownloadFileCfg;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.FileDownloadDelegate;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;
import com.huawei.networkenergy.appplatform.protocol.modbus.ModbusUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModbusBroadcastFileDownload extends ModbusFileDownloadBase {

    /**
     * Tag value written into the Start request just before the maximum frame length.
     */
    private final static int TAG_LONG_FRAME = 0x02;

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static ModbusBroadcastFileDownload mInstance = null;

    private byte[] mFileContent = null;

    /**
     * Next frame to broadcast, counted from 0; it equals mTotalFrameNum once every frame has gone
     * out once.
     */
    private int mCurFrameIndex;

    private int mFrameMaxLen;

    /**
     * Number of frames sent between two CheckFrameNo requests.
     */
    private int mWindowSize;

    private int mTotalFrameNum;

    /**
     * Payload size of the final frame; it equals mFrameMaxLen when the file length divides evenly.
     */
    private int mLastFrameLen;

    /**
     * Number of windows the device has confirmed; bit i of a CheckFrameNo bitmap refers to frame
     * mSlideWinCount * mWindowSize + i.
     */
    private int mSlideWinCount;

    private int mFrameDelay;

    /**
     * Set when Start gets respCode 0x03, which makes Finish return FILE_LOAD_NO_NEED_LOAD instead
     * of reporting success.
     */
    private boolean mIsNoNeedDownload;

    public ModbusBroadcastFileDownload() {
        mFileContent = null;
        mCurFrameIndex = 0;
        mFrameMaxLen = 0;
        mWindowSize = 0;
        mTotalFrameNum = 0;
        mLastFrameLen = 0;
        mSlideWinCount = 0;
        mIsNoNeedDownload = false;
    }

    public static ModbusBroadcastFileDownload getInstance() {
        if (mInstance == null) {
            mInstance = new ModbusBroadcastFileDownload();
        }

        return mInstance;
    }

    @Override
    protected void initContext() {
        mFileContent = null;
        mCurFrameIndex = 0;
        mFrameMaxLen = 0;
        mWindowSize = 0;
        mTotalFrameNum = 0;
        mLastFrameLen = 0;
        mSlideWinCount = 0;
        mIsNoNeedDownload = false;

        setIsNeedStop(false);

        super.initContext();
    }

    /**
     * Must run before start, which broadcasts through mModbus.
     */
    public void init(Handler handler, Modbus modbus) {
        initContext();
        mHandler = handler;
        mModbus = modbus;
    }

    /**
     * Sends one window, then asks which of its frames were lost; it is called after Start and
     * after each fully received window.
     */
    private void downloadData() {
        // stop() sets the flag read through procManualStop; this check runs once per window,
        // before any frame of that window is sent.
        if (procManualStop()) {
            return;
        }

        // Reached from CheckFrameNo once the last window is confirmed, or straight from Start for
        // an empty file, which has 0 frames.
        if (mCurFrameIndex == mTotalFrameNum) {
            procFileDownCommand(new Finish(), DOWNLOAD_STATUS.FINISH);
            return;
        }

        // Example: 45 frames with a window of 20 go out as frames 0-19, then 20-39, then 40-44,
        // where the loop breaks early.
        for (int i = 0; i < mWindowSize; i++) {
            if (mCurFrameIndex < mTotalFrameNum) {
                broadcastFileData(mCurFrameIndex, DOWNLOAD_STATUS.SEND_DATA);
                // Progress is taken before the increment, so frame 10 of 45 reports 22; 100 is
                // reported only by Finish.
                procProgress((mCurFrameIndex * 100) / mTotalFrameNum, mCurFrameIndex,
                        mTotalFrameNum);
                mCurFrameIndex++;
            } else {
                break;
            }
        }

        procFileDownCommand(new CheckFrameNo(), DOWNLOAD_STATUS.CHECK_FRAME);
    }

    @Override
    public int start(DownloadFileCfg file, boolean isLocalFile, FileDownloadDelegate delegate) {
        // A busy transfer is left untouched: the error is reported and -1 returned before
        // initContext runs.
        if (!checkDownloadStatus(DOWNLOAD_STATUS.IDLE)) {
            procOnError(ErrCode.FILE_LOAD_NOT_IDLE);
            return -1;
        }
        initContext();
        mFile = file;
        mFrameMaxLen = mFile.getFrameLen();
        mWindowSize = mFile.getWindowSize();
        mFrameDelay = mFile.getFrameDelay();
        setDelegate(delegate);
        mFileContent = mFile.getFileContent();
        if (mFileContent == null) {
            procOnError(ErrCode.FILE_LOAD_FILE_CONTENT_ERR);
            return -1;
        }
        // Example: a 1000-byte file with 128-byte frames gives 7 full frames and a remainder of
        // 104, so 8 frames with a last one of 104 bytes. A 1024-byte file gives 8 frames of 128. A
        // frame length of 0 throws ArithmeticException.
        mTotalFrameNum = mFile.getFileLength() / mFrameMaxLen;
        int rem = mFile.getFileLength() % mFrameMaxLen;
        if (rem == 0) {
            mLastFrameLen = mFrameMaxLen;
        } else {
            mLastFrameLen = rem;
            mTotalFrameNum++;
        }

        Log.i("", "start broadcast download file, " + mFile.toString());
        return procFileDownCommand(new Start(), DOWNLOAD_STATUS.START);
    }

    @Override
    public void stop() {
        setIsNeedStop(true);

    }

    private void broadcastFileData(int frameIndex, DOWNLOAD_STATUS expectStatus) {
        int curFrameLen;
        byte[] reqContent;
        // The last frame is cut at getFileLength, so in the 1000/128 example frame 7 copies bytes
        // 896 to 1000, which is 104 bytes.
        if (frameIndex == mTotalFrameNum - 1) {
            curFrameLen = mLastFrameLen;
            reqContent = Arrays.copyOfRange(mFileContent, mFrameMaxLen * frameIndex,
                    mFile.getFileLength());
        } else {
            curFrameLen = mFrameMaxLen;
            reqContent = Arrays.copyOfRange(mFileContent, curFrameLen * frameIndex,
                    curFrameLen * (frameIndex + 1));
        }
        Log.i("", " broadcastFileData: frameIndex=" + frameIndex + " mTotalFrameNum="
                + mTotalFrameNum + " curFrameLen=" + curFrameLen);
        // The length written first counts FileType (1), FrameIndex (2) and FrameLen (2), hence 5 +
        // curFrameLen.
        ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset(16 + curFrameLen, (byte) 0x0,
                (byte) 0x22);
        //DataLen,FileType,FrameIndex,FrameLen,FileContent
        buffer.putShort((short) (5 + curFrameLen));
        buffer.put((byte) mFile.getFileType());
        // Index and length go out as 16-bit values, so only their low 16 bits are sent.
        buffer.putShort((short) frameIndex);
        buffer.putShort((short) curFrameLen);
        buffer.put(reqContent);

        byte[] data = Arrays.copyOf(buffer.array(), buffer.position());

        // No reply callback is given for a broadcast frame, so lost frames are found only through
        // the CheckFrameNo bitmap.
        setDownloadStatus(expectStatus);
        mModbus.sendBroadcastProtocolData(data, mFrameDelay, null);
    }

    private class Start implements ModbusFileDownloadBase.ModbusCommand {

        @Override
        public byte[] creatReq() {
            String fileVersion = mFile.getVersion();
            ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset(100, (byte) 0x01, (byte) 0x11);

            // 17 is the size of the fixed fields that follow: type 1, equip type 2, version length
            // 1, file length 4, frame length 1, CRC 2 and three 2-byte values. The version bytes
            // add to it.
            buffer.put((byte) (17 + fileVersion.length()));
            buffer.put((byte) mFile.getFileType());
            buffer.putShort((short) mFile.getEquipType());
            buffer.put((byte) fileVersion.length());
            buffer.put(fileVersion.getBytes(Charset.defaultCharset()));
            buffer.putInt(mFile.getFileLength());
            // The maximum frame length is sent twice: as one byte here and as 16 bits after
            // TAG_LONG_FRAME.
            buffer.put((byte) mFrameMaxLen);
            buffer.putShort((short) mFile.getCrcValue());
            buffer.putShort((short) 0x01);
            buffer.putShort((short) TAG_LONG_FRAME);
            buffer.putShort((short) mFrameMaxLen);

            return Arrays.copyOf(buffer.array(), buffer.position());
        }

        @Override
        public int procRsp(byte[] rspBuffer) {
            ByteBuffer buffer = ModbusUtils.parseExtendCommandResponse(rspBuffer);
            // The reply must start with 0x06. A respCode of 0 starts sending frames. 0x03 skips
            // the transfer and goes to Finish, which then reports the
            // ErrCode.FILE_LOAD_NO_NEED_LOAD status instead of success.
            if (0x06 != (buffer.get() & 0xFF)) {
                return ErrCode.FILE_LOAD_RESPONSE_DATA_LEN_ERR;
            }

            int respCode = 0xFFFF & buffer.getShort();
            Log.i("", " Start: respCode=" + respCode);
            if (respCode == 0) {
                downloadData();
                return 0;
            } else if (0x02 == respCode) {
                return ErrCode.FILE_LOAD_NO_NEED_LOAD;
            } else if (0x03 == respCode) {
                mIsNoNeedDownload = true;
                procFileDownCommand(new Finish(), DOWNLOAD_STATUS.FINISH);
                return 0;
            }

            // Any other respCode is treated as a start failure.
            return ErrCode.FILE_LOAD_START_ERR;
        }
    }

    private class CheckFrameNo implements ModbusFileDownloadBase.ModbusCommand {

        /**
         * Returns the positions of set bits, reading each byte from its most significant bit;
         * bytes 0x00, 0xA0 give 8 and 10.
         */
        private List<Integer> parseSetBitIndices(byte[] data) {
            List<Integer> intList = new ArrayList<Integer>();
            for (int i = 0; i < data.length; i++) {
                byte bt = data[i];

                for (int n = 0; n <= 7; n++) {
                    // For n = 0 the shift gives 0x80, which becomes negative as a byte; the != 0
                    // test still detects it.
                    byte flag = (byte) ((byte) 1 << (7 - n));
                    if ((byte) (flag & bt) != 0) {
                        intList.add(8 * i + n);
                    }
                }
            }

            return intList;
        }

        @Override
        public byte[] creatReq() {
            ByteBuffer byteBuffer = ModbusUtils.allocExtendCommandRequset(100, (byte) 0x01,
                    (byte) 0x16);
            byteBuffer.put((byte) 0x00);

            return Arrays.copyOf(byteBuffer.array(), byteBuffer.position());
        }

        @Override
        public int procRsp(byte[] rspBuffer) {
            ByteBuffer buffer = ModbusUtils.parseExtendCommandResponse(rspBuffer);
            // dataLen covers ErrCode (1), FrameNum (2) and any bitmap, so exactly 3 means no frame
            // was reported lost.
            int dataLen = 0xFF & buffer.get();
            if (3 > dataLen) {
                return ErrCode.FILE_LOAD_RESPONSE_DATA_LEN_ERR;
            }

            // ErrCode, FrameNum, FrameErrorBitmap
            int respErrCode = 0xFF & buffer.get();
            // Both values are only logged; only the bitmap decides what is resent.
            int respFrameNum = 0xFF & buffer.getShort();
            // The whole window arrived, so the window count moves on and the next window is sent,
            // or Finish if no frames remain.
            if (3 == dataLen) {
                mSlideWinCount++;
                downloadData();
                return 0;
            }

            // The bitmap may be at most mWindowSize/8 bytes, rounded up. A window of 20 allows 3
            // bytes covering 24 frames. Longer or truncated replies are rejected.
            byte[] frameErrorBit = new byte[(mWindowSize + 7) / 8];
            int bitmapLen = dataLen - 3;
            if (bitmapLen > frameErrorBit.length || bitmapLen > buffer.remaining()) {
                return ErrCode.FILE_LOAD_RESPONSE_DATA_LEN_ERR;
            }
            // Bytes beyond bitmapLen stay zero, so the frames they would cover are not resent.
            buffer.get(frameErrorBit, 0, bitmapLen);

            List<Integer> frameIndexList = parseSetBitIndices(frameErrorBit);
            int frameIndex;
            for (Integer index : frameIndexList) {
                Log.i("", "Resend，mSlideWinCount=" + mSlideWinCount + ",Index：" + index);
                // Indices come in ascending order, so the first one past the end of the file stops
                // the loop; with 45 frames, a window of 20 and mSlideWinCount 2, bits 5 and above
                // are ignored.
                if (mSlideWinCount * mWindowSize + index >= mTotalFrameNum) {
                    break;
                }
                frameIndex = mSlideWinCount * mWindowSize + index;
                broadcastFileData(frameIndex, DOWNLOAD_STATUS.RESEND_DATA);
            }
            // The window count is unchanged, so the next reply again refers to this window; the
            // count advances only when a reply carries no bitmap.
            procFileDownCommand(new CheckFrameNo(), DOWNLOAD_STATUS.CHECK_FRAME);
            Log.i("", " CheckFrameNo: respCode=" + respErrCode + ",frameNum=" + respFrameNum);

            return 0;
        }
    }

    private class Finish implements ModbusFileDownloadBase.ModbusCommand {

        @Override
        public byte[] creatReq() {
            ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset(100, (byte) 0x01, (byte) 0x13);

            // Data length: type 1 plus CRC 2.
            buffer.put((byte) 0x03);
            buffer.put((byte) mFile.getFileType());
            buffer.putShort((short) mFile.getCrcValue());

            return Arrays.copyOf(buffer.array(), buffer.position());
        }

        @Override
        public int procRsp(byte[] rspBuffer) {
            ByteBuffer buffer = ModbusUtils.parseExtendCommandResponse(rspBuffer);
            // The reply must start with 0x08; the returned CRC is only logged, not compared with
            // the file's.
            if (0x08 != (buffer.get() & 0xFF)) {
                return ErrCode.FILE_LOAD_RESPONSE_DATA_LEN_ERR;
            }
            int respCode = 0xFFFF & buffer.getShort();
            int respFileCrc = 0xFFFF & buffer.getShort();

            Log.i("", " Finish: respCode=" + respCode + " respFileCrc=" + respFileCrc);

            if (respCode != 0) {
                return ErrCode.FILE_LOAD_FINISH_ERR;
            }
            // 100 percent is reported on the no-need path too, before FILE_LOAD_NO_NEED_LOAD is
            // returned.
            procProgress(100, mTotalFrameNum, mTotalFrameNum);
            if (mIsNoNeedDownload) {
                return ErrCode.FILE_LOAD_NO_NEED_LOAD;
            }
            procOnSuccess();

            return 0;
        }
    }
}
