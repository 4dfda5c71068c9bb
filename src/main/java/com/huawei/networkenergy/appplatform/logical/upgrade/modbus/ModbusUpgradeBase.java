/*
 * Provides the request and reply step shared by Modbus upgrades. A command builds its request, the
 * status for that step is set, and the reply reaches the command only while that status still
 * holds and no stop is pending. A stop flag, set by subclasses, is checked before each send and
 * again when a reply arrives, and it returns the upgrade to IDLE.
 */
package com.huawei.networkenergy.appplatform.logical.upgrade.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.UpgradeDelegate;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.UpgradeProtocolBase;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolDataDelegate;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;

public abstract class ModbusUpgradeBase extends UpgradeProtocolBase {
    protected Modbus mModbus;
    private boolean mIsNeedStop = false;

    /**
     * Each upgrade step implements this: creatReq gives the raw request bytes, and procRsp returns
     * 0 to carry on or an error code that procUpgradeCommand reports.
     */
    protected interface ModbusCommand {
        byte[] creatReq();

        int procRsp(byte[] response);
    }

    public abstract void init(Handler handler, Modbus modbus);

    public abstract int start(String filePath, UpgradeDelegate upgradeDelegate);

    public abstract void stop();

    /**
     * When a stop has been requested, this sets the status to IDLE and returns true so the caller
     * ends its step; otherwise it changes nothing.
     */
    protected boolean procManualStop() {
        if (!this.mIsNeedStop) {
            return false;
        }
        setUpgradeStatus(UPGRADE_STATUS.IDLE);
        return true;
    }

    protected int procUpgradeCommand(final ModbusCommand command, final UPGRADE_STATUS status) {
        if (procManualStop()) {
            return -1;
        }
        // The request is built before the status changes, and the status is set before sending so
        // that the reply can be matched against it.
        byte[] req = command.creatReq();
        setUpgradeStatus(status);
        // The reply checks run in a fixed order: status mismatch, then timeout, then any other
        // protocol error, and only then the command's own handling.
        return this.mModbus.sendProtocolData(req, 20000, new ProtocolDataDelegate(this.mHandler) {
            public void procDataFromProtocol(int errorCode, byte[] data) {
                // A reply that arrives after the status has changed, for example after a stop, is
                // reported as ErrCode.UPGRADE_STATUS_ERR.
                if (!ModbusUpgradeBase.this.checkUpgradeStatus(status)) {
                    ModbusUpgradeBase.this.procOnError(ErrCode.UPGRADE_STATUS_ERR);
                } else if (errorCode == ErrCode.MODBUS_RESPONSE_TIME_ERROR) {
                    ModbusUpgradeBase.this.procOnError(ErrCode.UPGRADE_TIMEOUT);
                } else if (errorCode != 0) {
                    Log.e("", "Upgrade Response error:" + errorCode);
                    ModbusUpgradeBase.this.procOnError(ErrCode.UPGRADE_PROTOCOL_ERR);
                } else if (!ModbusUpgradeBase.this.procManualStop()) {
                    int result = command.procRsp(data);
                    if (result != 0) {
                        ModbusUpgradeBase.this.procOnError(result);
                    }
                }
            }
        });
    }

    protected void setIsNeedStop(boolean isNeedStop) {
        // Logs only when the flag goes from false to true.
        if (this.mIsNeedStop != isNeedStop && isNeedStop) {
            Log.i("", "set need stop");
        }
        this.mIsNeedStop = isNeedStop;
    }
}
