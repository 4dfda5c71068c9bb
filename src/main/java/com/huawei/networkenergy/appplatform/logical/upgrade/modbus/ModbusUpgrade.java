/*
 * Runs a package upgrade over Modbus as a chain of asynchronous steps. First a consult request
 * describes the package to the device. If the device accepts, each sub file is downloaded in list
 * order, and then an activate request is sent and its progress polled until it ends. Each step is
 * started from the reply or download callback of the step before it, so the sub-file index, the
 * sent byte count and the skipped-file count are state shared across callbacks, and initContext
 * resets them before each run. init must be called first to supply the handler and Modbus link,
 * and one shared instance serves every caller.
 */
package com.huawei.networkenergy.appplatform.logical.upgrade.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.DownloadFileCfg;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.FileDownloadDelegate;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.modbus.ModbusFileDownload;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.ParsePackageInfo;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.UpgradeDelegate;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.UpgradePackage;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.UpgradeProtocolBase;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;
import com.huawei.networkenergy.appplatform.protocol.modbus.ModbusUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class ModbusUpgrade extends ModbusUpgradeBase {
    /**
     * Sent once every sub file has been handled; its reply either finishes the upgrade or hands
     * over to progress polling.
     */
    private class Active implements ModbusCommand {
        private Active() {
        }

        public byte[] creatReq() {
            ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset(100, (byte) 0, (byte) 4);
            buffer.put((byte) 1);
            buffer.put((byte) -1);
            // Only the bytes written so far are returned, which trims the unused tail of the
            // allocated buffer.
            return Arrays.copyOf(buffer.array(), buffer.position());
        }

        public int procRsp(byte[] response) {
            int result = 0;
            ByteBuffer buffer = ModbusUtils.parseExtendCommandResponse(response);
            // The first byte of the parsed reply is its data length and must be exactly 2; the
            // byte after it is skipped and the third holds the result code.
            if (2 != (buffer.get() & 0xff)) {
                return ErrCode.UPGRADE_RESPONSE_DATA_LEN_ERR;
            }
            buffer.get();
            int respCode = buffer.get() & 0xff;
            Log.i("", " Active: respCode=" + respCode);
            // A code other than ActiveType.ACTIVE_SUCCESS is not an error here; result stays 0 on
            // both paths, and any failure of the follow-up query is reported by its own reply
            // handling.
            if (ActiveType.ACTIVE_SUCCESS == respCode) {
                procOnSuccess(0);
            } else {
                // activation still running: poll its progress
                procUpgradeCommand(new QueryActiveProgress(), UPGRADE_STATUS.GET_ACTIVE_PROGRESS);
            }
            return result;
        }
    }

    class ActiveType {
        static final int ACTIVE_SUCCESS = 0;

        ActiveType() {
        }
    }

    /**
     * Opening step of a run: it describes the package to the device and, on acceptance, starts the
     * sub-file downloads.
     */
    private class Consult implements ModbusCommand {
        private Consult() {
        }

        public byte[] creatReq() {
            ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset(100, (byte) 0, (byte) 7);
            buffer.put((byte) 47);
            buffer.put((byte) 64);
            buffer.put((byte) 42);
            // The request carries the package type, then the version and the patch version as
            // fixed 20-byte fields, then the sub-file count cast to one byte, so a count above 255
            // keeps only its low eight bits.
            buffer.put((byte) ModbusUpgrade.this.mPackage.getPackageType());
            buffer.put(ModbusUpgrade.this.getVersion(ModbusUpgrade.this.mPackage.getVersion()));
            buffer.put(ModbusUpgrade.this.getVersion(ModbusUpgrade.this.mPackage.getPatchVersion()));
            buffer.put((byte) ModbusUpgrade.this.mPackage.getSubFileInfo().size());
            buffer.put((byte) 66);
            buffer.put((byte) 1);
            buffer.put((byte) 1);
            return Arrays.copyOf(buffer.array(), buffer.position());
        }

        public int procRsp(byte[] response) {
            int errorCode = 0;
            ByteBuffer buffer = ModbusUtils.parseExtendCommandResponse(response);
            // The reply's length byte must be at least 1, and the next byte is the device's
            // verdict.
            if (1 > (buffer.get() & 0xff)) {
                return ErrCode.UPGRADE_RESPONSE_DATA_LEN_ERR;
            }
            int respCode = buffer.get() & 0xff;
            Log.i("", "Consult: respCode=" + respCode);
            switch (respCode) {
                case 0:
                    errorCode = ErrCode.UPGRADE_NO_NEED_UPGRADE;
                    break;
                case 1:
                    // Returns 0 once downloadFile has started the first sub file; the rest of the
                    // run continues from the download callbacks.
                    ModbusUpgrade.this.downloadFile();
                    break;
                default:
                    errorCode = ErrCode.UPGRADE_CANNOT_UPGRADE;
                    break;
            }
            return errorCode;
        }
    }

    class TotalPackageHead {
        TotalPackageHead() {
        }
    }

    private static ModbusUpgrade mInstance;
    /**
     * Sub file currently being downloaded; its length feeds both the progress figure and the sent
     * byte count.
     */
    private DownloadFileCfg mCurSubFile;
    /**
     * Index of the next sub file to download; when it equals the list size, activation is sent
     * instead.
     */
    private int mCurSubFileIndex = 0;
    /**
     * Count of sub files that the downloader reported as not needing a load.
     */
    private int mNoNeedLoadFileNum = 0;
    private UpgradePackage mPackage = null;
    /**
     * Bytes of sub files already finished, skipped ones included, because procDownloadFileSuccess
     * adds the length in both cases.
     */
    private int mSendedLength = 0;
    /**
     * Sum of all sub-file lengths, used as the divisor for overall progress.
     */
    private int mTotalPackageLength = 0;

    /**
     * Polls activation progress. Code 1 means it is still running, so the query re-sends itself
     * after a 1000 delay on the handler; codes 0 and 3 end the upgrade, with the code passed to
     * procOnSuccess.
     */
    private class QueryActiveProgress implements ModbusCommand {
        private QueryActiveProgress() {
        }

        public byte[] creatReq() {
            ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset(100, (byte) 0, (byte) 13);
            buffer.put((byte) 1);
            buffer.put((byte) -1);
            return Arrays.copyOf(buffer.array(), buffer.position());
        }

        public int procRsp(byte[] response) {
            ByteBuffer buffer = ModbusUtils.parseExtendCommandResponse(response);
            // The reply must carry exactly three data bytes: file type, result code and progress.
            if (3 != (buffer.get() & 0xff)) {
                return ErrCode.UPGRADE_RESPONSE_DATA_LEN_ERR;
            }
            int fileType = buffer.get() & 0xff;
            int respCode = buffer.get() & 0xff;
            int schedule = buffer.get() & 0xff;
            Log.i("", " QueryActiveProgress: fileType=" + fileType + " activeCode=" + respCode + " progress=" + schedule);
            switch (respCode) {
                case 0:
                case 3:
                    procOnSuccess(respCode);
                    return 0;
                case 1:
                    // The first ProgressInfo argument is 1 here, while download progress passes 0.
                    procProgress(new UpgradeDelegate.ProgressInfo(1, schedule, 0, 0, 0));
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            ModbusUpgrade.this.procUpgradeCommand(new QueryActiveProgress(), UPGRADE_STATUS.GET_ACTIVE_PROGRESS);
                        }
                    }, 1000);
                    return 0;
                default:
                    return ErrCode.UPGRADE_GET_PROGRESS_ERR;
            }
        }
    }

    private ModbusUpgrade() {
    }

    /**
     * Handles the sub file at mCurSubFileIndex, or sends activate once the index reaches the list
     * size. procDownloadFileSuccess re-enters this method after each file, so files go strictly
     * one at a time. A pending stop ends the chain here and sets the status to IDLE.
     */
    private void downloadFile() {
        if (!procManualStop()) {
            if (this.mCurSubFileIndex == this.mPackage.getSubFileInfo().size()) {
                procUpgradeCommand(new Active(), UPGRADE_STATUS.ACTIVE);
                return;
            }
            this.mCurSubFile = (DownloadFileCfg) this.mPackage.getSubFileInfo().get(this.mCurSubFileIndex);
            setUpgradeStatus(UPGRADE_STATUS.LOAD_FILE);
            ModbusFileDownload.getInstance().start(this.mCurSubFile, false, new FileDownloadDelegate(this.mHandler) {
                public void procOnError(int errorCode, int fileNo) {
                    ModbusUpgrade.this.procDownloadFileError(errorCode);
                }

                public void procOnSuccess() {
                    ModbusUpgrade.this.procDownloadFileSuccess();
                }

                public void procProgress(int progress, int downloadedByteCount, int totalByteCount) {
                    ModbusUpgrade.this.procDownloadFileProgress(progress, downloadedByteCount, totalByteCount);
                }
            });
        }
    }

    /**
     * Created on the first call; later calls return the same object, so its fields carry over
     * between runs until initContext clears them.
     */
    public static ModbusUpgrade getInstance() {
        if (mInstance == null) {
            mInstance = new ModbusUpgrade();
        }
        return mInstance;
    }

    /**
     * Copies the version's default-charset bytes into a zero-filled 20-byte field, so a shorter
     * string is padded with zeros, and a string longer than 20 bytes makes arraycopy throw.
     */
    private byte[] getVersion(String version) {
        byte[] ret = new byte[20];
        byte[] verBuf = version.getBytes(Charset.defaultCharset());
        System.arraycopy(verBuf, 0, ret, 0, verBuf.length);
        return ret;
    }

    private void procDownloadFileError(int errorCode) {
        // ErrCode.FILE_LOAD_NO_NEED_LOAD is counted as a skipped file and moves on to the next one.
        if (errorCode != ErrCode.FILE_LOAD_NO_NEED_LOAD) {
            procOnError(errorCode);
            return;
        }
        // this sub file needs no download; fail only if none of them needs one
        this.mNoNeedLoadFileNum++;
        if (this.mNoNeedLoadFileNum == this.mPackage.getSubFileInfo().size()) {
            procOnError(ErrCode.UPGRADE_NO_NEED_UPGRADE);
        } else {
            procDownloadFileSuccess();
        }
    }

    private void procDownloadFileProgress(int progress, int downloadedByteCount, int totalByteCount) {
        // Counts finished bytes at 100 percent and adds the current file's share. With a total of
        // 1000, 400 sent, a current file of 600 and progress 50, the result is (400*100 + 600*50)
        // / 1000 = 70.
        procProgress(new UpgradeDelegate.ProgressInfo(0, ((this.mSendedLength * 100) + (this.mCurSubFile.getFileLength() * progress)) / this.mTotalPackageLength, this.mCurSubFileIndex, downloadedByteCount, totalByteCount));
    }

    private void procDownloadFileSuccess() {
        // The length is added before the index advances, so progress for the next file starts from
        // the correct base.
        this.mSendedLength += this.mCurSubFile.getFileLength();
        this.mCurSubFileIndex++;
        downloadFile();
    }

    /**
     * Must run before start: procUpgradeCommand sends through mModbus and posts on mHandler, and
     * the file downloader is given the same pair.
     */
    public void init(Handler handler, Modbus modbus) {
        initContext();
        this.mHandler = handler;
        this.mModbus = modbus;
        ModbusFileDownload.getInstance().init(this.mHandler, this.mModbus);
    }

    /**
     * start calls this again, so a run that follows a stop begins from the first sub file with the
     * stop flag cleared.
     */
    protected void initContext() {
        this.mTotalPackageLength = 0;
        this.mSendedLength = 0;
        this.mCurSubFile = null;
        this.mCurSubFileIndex = 0;
        this.mNoNeedLoadFileNum = 0;
        setIsNeedStop(false);
    }

    public int start(String filePath, UpgradeDelegate delegate) {
        UpgradePackage packageInfo = ParsePackageInfo.getFromXml(filePath, "vercfg.xml");
        // A missing or empty package fails with ErrCode.UPGRADE_PACKAGE_ERR before any status
        // check.
        if (packageInfo == null || packageInfo.getSubFileInfo().isEmpty()) {
            procOnErrorWithNewDelegate(ErrCode.UPGRADE_PACKAGE_ERR, delegate);
            return -1;
        }
        return start(packageInfo, delegate);
    }

    /**
     * Halts any running download and sets the stop flag, so the next step ends the chain instead
     * of continuing.
     */
    public void stop() {
        ModbusFileDownload.getInstance().stop();
        setIsNeedStop(true);
        setUpgradeStatus(UPGRADE_STATUS.IDLE);
    }

    /**
     * Accepts a run only from IDLE; otherwise it reports ErrCode.UPGRADE_NOT_IDLE to the given
     * delegate and returns -1. initContext runs before the length sum so the total starts at zero,
     * and the return value is what the consult send gives.
     */
    private int start(UpgradePackage packageInfo, UpgradeDelegate delegate) {
        if (checkUpgradeStatus(UPGRADE_STATUS.IDLE)) {
            initContext();
            this.mPackage = packageInfo;
            this.mDelegate = delegate;
            for (DownloadFileCfg file : this.mPackage.getSubFileInfo()) {
                this.mTotalPackageLength += file.getFileLength();
            }
            Log.i("", "start upgrade, " + this.mPackage.toString());
            return procUpgradeCommand(new Consult(), UPGRADE_STATUS.CONSULT);
        }
        procOnErrorWithNewDelegate(ErrCode.UPGRADE_NOT_IDLE, delegate);
        return -1;
    }
}
