/*
 * Runs one Modbus request/response step of a file download and handles busy retries and stop
 * requests. procFileDownCommand builds a command's request, records the matching status, sends it
 * with a 20000 timeout argument and checks the reply on the handler. A status change, a timeout or
 * a nonzero code ends with an error; code 6 resends the same command after a delay, up to a limit;
 * a zero code hands the data to the command's procRsp, which sends the next step. The stop flag is
 * checked before each send and before a reply is handed over, and setting it cancels a pending
 * busy retry.
 */
package com.huawei.networkenergy.appplatform.logical.common.filedownload.modbus;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.DownloadFileCfg;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.FileDownloadBase;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.FileDownloadDelegate;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolDataDelegate;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;

/**********************************************************
 * <FileDownload>Modbus文件下载基类
 *********************************************************/
public abstract class ModbusFileDownloadBase extends FileDownloadBase{

    /**
     * Defaults: 3 resends after busy replies, 20000 ms apart, since the interval is passed to
     * postDelayed.
     */
    private static final int DEFAULT_RETRY_COUNT_WHEN_EQUIP_BUSY = 3;
    private static final int DEFAULT_RETRY_INTERVAL_WHEN_EQUIP_BUSY = 20000;

    private int mRetryIntervalWhenEquipBusy = DEFAULT_RETRY_INTERVAL_WHEN_EQUIP_BUSY;
    private int mRetryCountWhenEquipBusy = DEFAULT_RETRY_COUNT_WHEN_EQUIP_BUSY;

    /**
     * Counts consecutive busy replies; initContext and any non-busy reply reset it to 0.
     */
    private int mCurCommandRetryTime;
    /**
     * Kept so a stop request can remove the pending retry from the handler.
     */
    private BusyRetryRunable mBusyRetryRunable;

    private boolean mIsNeedStop = false;
    protected Modbus mModbus;

    /**
     * creatReq builds the request bytes; procRsp handles a successful reply and returns 0 or an
     * error code, which the caller passes to procOnError.
     */
    protected interface ModbusCommand {
        byte[] creatReq();
        int procRsp(byte[] data);
    }

    /*****************************************
     * 作用: 获取设备忙时的最大重试次数
     * @return 重试次数
     ****************************************/
    public int getRetryCountWhenEquipBusy() {
        return mRetryCountWhenEquipBusy;
    }
    /*****************************************
     * 作用: 获取设备忙时的重试间隔
     * @return 重试间隔
     ****************************************/
    public int getRetryIntervalWhenEquipBusy() {
        return mRetryIntervalWhenEquipBusy;
    }

    public abstract int start(DownloadFileCfg file, boolean isActive, FileDownloadDelegate delegate);

    public abstract void stop();

    /*****************************************
     * 作用: 设置设备忙时的最大重试次数
     * @param retryCounts 最大重试次数
     ****************************************/
    public void setRetryCountWhenEquipBusy(int retryCounts) {
        // Not checked: 0 makes the first busy reply an error, since the count 1 already exceeds
        // it.
        mRetryCountWhenEquipBusy = retryCounts;
    }

    /*****************************************
     * 作用: 设置设备忙时的重试间隔
     * @param waitTime 重试间隔
     ****************************************/
    public void setRetryIntervalWhenEquipBusy(int waitTime) {
        mRetryIntervalWhenEquipBusy = waitTime;
    }

    @Override
    protected void initContext() {
        mCurCommandRetryTime = 0;
        super.initContext();
    }

    protected int procFileDownCommand(
            ModbusCommand command, final DOWNLOAD_STATUS status) {

        if (procManualStop()) {
            return -1;
        }

        final ModbusCommand finalCommand = command;
        byte[] request = command.creatReq();
        setDownloadStatus(status);
        // Returns the send call's result; the outcome of the reply only reaches the delegate
        // through the callback.
        return mModbus.sendProtocolData(request, 20000, new ProtocolDataDelegate(mHandler) {

            @Override
            public void procDataFromProtocol(int ret, byte[] respData) {
                // If the status changed after sending, for example to IDLE after a stop, the reply
                // is not processed and a status error is raised.
                if (!checkDownloadStatus(status)) {
                    procOnError(ErrCode.FILE_LOAD_STATUS_ERR);
                    return;
                }
                if (ret == ErrCode.MODBUS_RESPONSE_TIME_ERROR) {
                    procOnError(ErrCode.FILE_LOAD_TIMEOUT);
                    return;
                }

                // 设备忙: 延时后重发当前命令
                if (6 == ret) {
                    // With the limit at 3, the first three busy replies each schedule a resend and
                    // the fourth consecutive one ends with a busy error.
                    mCurCommandRetryTime += 1;
                    if (mCurCommandRetryTime > getRetryCountWhenEquipBusy()) {
                        procOnError(ErrCode.FILE_LOAD_EQUIP_BUSY, ret);
                    } else {
                        mBusyRetryRunable = new BusyRetryRunable(finalCommand, status);
                        // The same command object is resent, so its request is rebuilt from
                        // current state.
                        mHandler.postDelayed(mBusyRetryRunable, getRetryIntervalWhenEquipBusy());
                    }
                } else {
                    mCurCommandRetryTime = 0;
                    if (0 != ret) {
                        procOnError(ErrCode.FILE_LOAD_PROTOCOL_ERR, ret);
                    } else {
                        // A stop requested while waiting for this reply prevents procRsp from
                        // sending the next step.
                        if (procManualStop()) {
                            return;
                        }

                        int errCode = finalCommand.procRsp(respData);
                        if (0 != errCode) {
                            procOnError(errCode);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets IDLE and returns true when a stop was requested; each caller then abandons its step.
     */
    protected boolean procManualStop() {
        if (mIsNeedStop) {
            setDownloadStatus(DOWNLOAD_STATUS.IDLE);
            return true;
        } else {
            return false;
        }
    }

    protected void setIsNeedStop(boolean isNeedStop) {
        // Only a change from false to true does any work.
        if (mIsNeedStop != isNeedStop && isNeedStop) {
            Log.i("", "set need stop");

            // Cancels a resend that is waiting on the handler and sets IDLE; if none is pending,
            // the stop is handled at the next procManualStop check.
            if (null != mHandler && null != mBusyRetryRunable) {
                mHandler.removeCallbacks(mBusyRetryRunable);
                mBusyRetryRunable = null;
                setDownloadStatus(DOWNLOAD_STATUS.IDLE);
            }
        }

        mIsNeedStop = isNeedStop;
    }

    private class BusyRetryRunable implements Runnable {
        final ModbusCommand command;
        final DOWNLOAD_STATUS status;

        BusyRetryRunable(ModbusCommand cmd, final DOWNLOAD_STATUS newStatus) {
            command = cmd;
            status = newStatus;
        }

        @Override
        public void run() {
            Log.i("", "equip busy retry: " + mCurCommandRetryTime + " status: " + status);
            // Cleared before the resend, so a later stop does not try to remove a runnable that
            // has already run.
            mBusyRetryRunable = null;
            procFileDownCommand(command, status);
        }
    }
}
