/*
 * Runs a broadcast firmware upgrade over Modbus as a chain of asynchronous steps. A package
 * description is parsed from an XML file, then a consult command agrees on the window size and
 * frame length with the devices. Each sub-file is then sent in list order through the shared
 * ModbusBroadcastFileDownload, and a single activate command follows. After that, activation
 * progress is polled once a second until a final result arrives. Every step keeps its state in the
 * fields of one shared instance; initContext resets them per run, and start only proceeds from the
 * IDLE upgrade status.
 */
package com.huawei.networkenergy.appplatform.logical.upgrade.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.DownloadFileCfg;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.FileDownloadDelegate;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.modbus.ModbusBroadcastFileDownload;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.ParsePackageInfo;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.UpgradeDelegate;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.UpgradePackage;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.UpgradeProtocolBase;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;
import com.huawei.networkenergy.appplatform.protocol.modbus.ModbusUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ModbusBroadcastUpgrade extends ModbusUpgradeBase {
    private static final int TAG_LONG_FRAME = 0x02;
    private static final int DEFAULT_FRAME_LEN = 512;
    private static final int DEFAULT_WINDOW_SIZE = 32;
    private static final int DEFAULT_FRAME_DELAY = 20;

    /**
     * Created on the first getInstance call; every caller then shares this object and the per-run
     * fields below.
     */
    private static ModbusBroadcastUpgrade mInstance;

    private UpgradePackage mPackage = null;    // to be send package

    /**
     * Set in start to the sum of all sub-file lengths, and used as the divisor for overall
     * progress.
     */
    private int mTotalPackageLength = 0;    // to be send package length
    /**
     * Sum of the lengths of finished sub-files, including those skipped as not needing a load.
     */
    private int mSendedLength = 0;        // has sended the package length
    /**
     * Position in the sub-file list; once it equals the list size, downloadFile sends the activate
     * command instead of another file.
     */
    private int mCurSubFileIndex = 0;
    /**
     * These three values are copied into each sub-file before its download, and the consult
     * response may replace the frame length.
     */
    private int mFrameLen = DEFAULT_FRAME_LEN;
    private int mWindowSize = DEFAULT_WINDOW_SIZE;
    private int mFrameDelay = DEFAULT_FRAME_DELAY;
    private int mNoNeedLoadFileNum = 0;

    private DownloadFileCfg mCurSubFile;

    /**
     * Return the singleton object of ModbusBroadcastUpgrade.<br>
     *
     * @return ModbusBroadcastUpgrade instance
     */
    public static ModbusBroadcastUpgrade getInstance() {
        if (mInstance == null) {
            mInstance = new ModbusBroadcastUpgrade();
        }
        return mInstance;
    }

    private ModbusBroadcastUpgrade() {
    }

    /**
     * Resets only the per-run counters and the stop flag; the frame, window and delay settings are
     * kept, so values set through setBroadcastUpgradePara survive init and each new start.
     */
    private void initContext() {
        mTotalPackageLength = 0;
        mSendedLength = 0;
        mCurSubFile = null;
        mCurSubFileIndex = 0;
        mNoNeedLoadFileNum = 0;
        setIsNeedStop(false);
    }

    private void procDownloadFileError(int result) {
        // This result skips the current sub-file and moves on to the next, and its length still
        // counts as sent. Only when every sub-file returns it does the run fail with
        // ErrCode.UPGRADE_NO_NEED_UPGRADE instead of activating.
        if (result == ErrCode.FILE_LOAD_NO_NEED_LOAD) {
            ++mNoNeedLoadFileNum;
            // For example, with three sub-files the run fails here only when the third one also
            // reports no need to load; otherwise the file is counted as sent and the next one
            // starts.
            if (mNoNeedLoadFileNum == mPackage.getSubFileInfo().size()) {
                procOnError(ErrCode.UPGRADE_NO_NEED_UPGRADE);
            } else {
                procDownloadFileSuccess();
            }
        } else {
            procOnError(result);
        }
    }

    /**
     * Weights the current file's percentage by its length and adds the finished bytes. For
     * example, files of 400 and 600 bytes give a total of 1000; with the first finished and the
     * second at 50, this is (50*600 + 400*100)/1000 = 70. Integer division truncates the result,
     * and the first ProgressInfo argument is 0 here, while activation polling passes 1.
     */
    private void procDownloadFileProgress(int progress, int cnt, int lossFileCnt) {
        int totalProgress;

        totalProgress =
                (int) (progress * mCurSubFile.getFileLength() + (mSendedLength * 100)) / mTotalPackageLength;
        procProgress(new UpgradeDelegate.ProgressInfo(0, totalProgress, mCurSubFileIndex,
                cnt, lossFileCnt));
    }

    /**
     * Called both on a real success and for a skipped sub-file; it moves the index forward and
     * directly starts the next download or the activation.
     */
    private void procDownloadFileSuccess() {
        mSendedLength += mCurSubFile.getFileLength();
        mCurSubFileIndex++;
        downloadFile();
    }

    /**
     * Must run before start, because the shared file downloader is initialised here with the same
     * handler and Modbus link.
     */
    @Override
    public void init(Handler handler, Modbus modbus) {
        initContext();
        mHandler = handler;
        mModbus = modbus;
        ModbusBroadcastFileDownload.getInstance().init(mHandler, mModbus);
    }

    /**
     * Set upgrade parameters for broadcast download.<br>
     *
     * @param frameLength frame length
     * @param windowSize  window size
     * @param frameDelay  frame delay
     */
    public void setBroadcastUpgradePara(int frameLength, int windowSize, int frameDelay) {
        // A frame length of zero restores the default of 512; any other value is taken as given.
        if (frameLength == 0) {
            mFrameLen = DEFAULT_FRAME_LEN;
        } else {
            mFrameLen = frameLength;
        }

        // The window size is accepted only when it is a non-zero multiple of 8 no larger than
        // 1600. For example, 64 is kept, while 100 or 0 falls back to 32; the frame delay is
        // stored without any check.
        if ((windowSize != 0) && (windowSize % 8 == 0) && (windowSize <= 1600)) {
            mWindowSize = windowSize;
        } else {
            Log.i("", "SetwindowSize err: " + windowSize);
            mWindowSize = DEFAULT_WINDOW_SIZE;
        }
        mFrameDelay = frameDelay;
        Log.i("",
                "SetBroadcastUpgradePara frameLen: " + mFrameLen + " windowSize: " + mWindowSize + " frameDelay: "
                        + mFrameDelay);
    }

    /**
     * Start upgrade.<br>
     *
     * @param filePath parsed file path
     * @param delegate delegate
     * @return 0: success, other: error code.<br>
     */
    @Override
    public int start(String filePath, UpgradeDelegate delegate) {
        // The package description is read from the file named vercfg.xml under the given path.
        UpgradePackage upgradePackage = ParsePackageInfo.getFromXml(filePath, "vercfg.xml");
        // A null package or one with no sub-files fails with ErrCode.UPGRADE_PACKAGE_ERR, and the
        // upgrade status is left unchanged.
        if ((upgradePackage != null) && !upgradePackage.getSubFileInfo().isEmpty()) {
            return start(upgradePackage, delegate);
        }
        procOnErrorWithNewDelegate(ErrCode.UPGRADE_PACKAGE_ERR, delegate);
        return -1;
    }

    /**
     * The sequence runs from the idle check, through the context reset and the total length sum,
     * to the consult command, whose response starts the first download.
     */
    private int start(UpgradePackage pack, UpgradeDelegate delegate) {
        if (!checkUpgradeStatus(UpgradeProtocolBase.UPGRADE_STATUS.IDLE)) {
            procOnErrorWithNewDelegate(ErrCode.UPGRADE_NOT_IDLE, delegate);
            return -1;
        }

        initContext();

        mPackage = pack;
        mDelegate = delegate;

        for (DownloadFileCfg subFileInfo : mPackage.getSubFileInfo()) {
            mTotalPackageLength += subFileInfo.getFileLength();
        }

        Log.i("", "start upgrade, " + mPackage.toString());
        return procUpgradeCommand(new Consult(), UpgradeProtocolBase.UPGRADE_STATUS.CONSULT);
    }

    /**
     * Stop upgrade.<br>
     */
    @Override
    public void stop() {
        // Stops the running file transfer first, then sets the stop flag that downloadFile checks
        // through procManualStop before each sub-file, and finally returns the status to IDLE.
        ModbusBroadcastFileDownload.getInstance().stop();
        setIsNeedStop(true);
        setUpgradeStatus(UpgradeProtocolBase.UPGRADE_STATUS.IDLE);
    }

    /**
     * Either ends the load phase by sending the activate command, or configures and starts the
     * sub-file at the current index. The callbacks below route back into this class, so the run
     * advances one sub-file per completion.
     */
    private void downloadFile() {
        if (procManualStop()) {
            return;
        }

        if (mCurSubFileIndex == mPackage.getSubFileInfo().size()) {
            procUpgradeCommand(new Active(), UpgradeProtocolBase.UPGRADE_STATUS.ACTIVE);
            return;
        }

        mCurSubFile = mPackage.getSubFileInfo().get(mCurSubFileIndex);
        // The parameters are set on every sub-file just before it is sent, so a frame length
        // changed by the consult response takes effect.
        mCurSubFile.setFrameLen(mFrameLen);
        mCurSubFile.setWindowSize(mWindowSize);
        mCurSubFile.setFrameDelay(mFrameDelay);
        setUpgradeStatus(UpgradeProtocolBase.UPGRADE_STATUS.LOAD_FILE);

        ModbusBroadcastFileDownload.getInstance()
                .start(mCurSubFile, false, new FileDownloadDelegate(mHandler) {
                    @Override
                    public void procOnError(int result, int reportInterval) {
                        procDownloadFileError(result);
                    }

                    @Override
                    public void procOnSuccess() {
                        procDownloadFileSuccess();
                    }

                    @Override
                    public void procProgress(int progress, int cnt, int lossFileCnt) {
                        procDownloadFileProgress(progress, cnt, lossFileCnt);
                    }
                });
    }


    /**
     * Agrees on the transfer parameters with the devices; a successful response starts the file
     * downloads.
     */
    private class Consult implements ModbusCommand {
        @Override
        public byte[] creatReq() {
            ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset((byte) 100,
                    (byte) 1, (byte) 16);
            // The body holds the sub-file count as one byte, then the window size, the equipment
            // characteristic code, and a type 1, length 2 item whose value is the proposed frame
            // length. The response parses an item in the same form.
            buffer.put((byte) 0x0d);
            buffer.put((byte) mPackage.getSubFileInfo().size());
            buffer.putShort((short) mWindowSize);
            buffer.putInt((int) mPackage.getEquipChrtCode());
            buffer.putShort((short) 1);
            buffer.putShort((short) 2);
            buffer.putShort((short) mFrameLen);
            return Arrays.copyOf(buffer.array(), buffer.position());
        }

        @Override
        public int procRsp(byte[] rsp) {
            ByteBuffer buffer = ModbusUtils.parseExtendCommandResponse(rsp);

            // The minimum of 12 bytes covers the response code (2), window size (2), flag (4) and
            // four skipped bytes; a longer body carries one optional three-short item.
            int rspBodyLen = buffer.get() & 0xff;
            if (12 > rspBodyLen) {
                return ErrCode.UPGRADE_RESPONSE_DATA_LEN_ERR;
            }

            int respCode = buffer.getShort() & 0xffff;
            int winSize = buffer.getShort() & 0xffff;
            int salveFlag = buffer.getInt();
            if (3 == respCode) {
                return ErrCode.UPGRADE_ERR_ALREADY_UPGRADING;
            }

            Log.i("", "Consult: respCode=" + respCode + ", windowSize=" + winSize + ", salveFlag=" + salveFlag);
            // The devices must answer code 0, echo the requested window size, and return the same
            // characteristic code that was sent; any mismatch ends the run with a consult error.
            if ((0 != respCode)
                    || (mWindowSize != winSize)
                    || (mPackage.getEquipChrtCode() != salveFlag)) {
                return ErrCode.UPGRADE_CONSULT_ERR;
            }

            // skip the next four bytes of the response body
            buffer.getInt();
            if (rspBodyLen > 12) {
                int type = buffer.getShort() & 0xffff;
                int len = buffer.getShort() & 0xffff;
                int value = buffer.getShort() & 0xffff;
                // Only a type 1 item of length 2 replaces the frame length. For example, an answer
                // of 256 makes every sub-file use 256-byte frames.
                if ((1 == type) && (0x02 == len)) {
                    mFrameLen = value;
                }
            }
            downloadFile();
            return 0;
        }
    }

    /**
     * Sent once after all sub-files are loaded; a zero response code starts the progress polling.
     */
    private class Active implements ModbusCommand {
        @Override
        public byte[] creatReq() {
            ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset((byte) 100,
                    (byte) 1, (byte) 20);
            buffer.put((byte) 0x01);
            buffer.put((byte) 0xFF);
            return Arrays.copyOf(buffer.array(), buffer.position());
        }

        @Override
        public int procRsp(byte[] rsp) {
            ByteBuffer rspData = ModbusUtils.parseExtendCommandResponse(rsp);

            int rspBodyLen = rspData.get() & 0xff;
            // Only a body of exactly 6 bytes is accepted, and only its leading two-byte response
            // code is read.
            if (6 != rspBodyLen) {
                return ErrCode.UPGRADE_RESPONSE_DATA_LEN_ERR;
            }

            int respCode = rspData.getShort() & 0xffff;
            Log.i("", " Active: respCode=" + respCode);

            if (0 != respCode) {
                return ErrCode.UPGRADE_ACTIVE_ERR;
            }
            procUpgradeCommand(new QueryActiveProgress(), UpgradeProtocolBase.UPGRADE_STATUS.GET_ACTIVE_PROGRESS);
            return 0;
        }
    }

    /**
     * Polls activation until the reported result is final; each poll sends a new instance of this
     * command.
     */
    private class QueryActiveProgress implements ModbusCommand {
        @Override
        public byte[] creatReq() {
            ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset((byte) 100,
                    (byte) 1, (byte) 21);
            buffer.put((byte) 0x01);
            buffer.put((byte) 0xFF);
            return Arrays.copyOf(buffer.array(), buffer.position());
        }

        @Override
        public int procRsp(byte[] rsp) {
            ByteBuffer rspData = ModbusUtils.parseExtendCommandResponse(rsp);

            int rspBodyLen = rspData.get() & 0xff;
            // The body must be exactly 3 bytes: file type, activation result and progress
            // percentage, one byte each.
            if (3 != rspBodyLen) {
                return ErrCode.UPGRADE_RESPONSE_DATA_LEN_ERR;
            }

            int fileType = rspData.get() & 0xff;
            int activeResult = rspData.get() & 0xff;
            int activeProgress = rspData.get() & 0xff;

            Log.i("",
                    " QueryActiveProgress: fileType=" + fileType
                            + " activeCode=" + activeResult
                            + " progress=" + activeProgress);
            switch (activeResult) {
                // Results 0 and 5 both fall through to procOnSuccess, which receives the raw
                // result value.
                case 0:
                case 5:
                    break;
                // Result 1 means activation is still running: the progress is reported in phase 1,
                // and the same query is sent again after 1000 ms through the handler.
                case 1:
                    procProgress(
                            new UpgradeDelegate.ProgressInfo(1, activeProgress, 0, 0, 0)
                    );
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            procUpgradeCommand(new QueryActiveProgress(),
                                    UpgradeProtocolBase.UPGRADE_STATUS.GET_ACTIVE_PROGRESS);
                        }
                    }, 1000L);
                    return 0;
                case 3:
                    return ErrCode.UPGRADE_NO_NEED_UPGRADE;
                case 4:
                    return ErrCode.UPGRADE_CANNOT_UPGRADE;
                // Any result not listed here is reported as ErrCode.UPGRADE_GET_PROGRESS_ERR.
                default:
                    return ErrCode.UPGRADE_GET_PROGRESS_ERR;
            }
            procOnSuccess(activeResult);
            return 0;
        }
    }
}
