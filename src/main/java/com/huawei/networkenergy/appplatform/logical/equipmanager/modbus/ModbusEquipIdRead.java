/*
 * Sends Modbus device identification requests to one equipment address and delivers the results to
 * delegates on their handlers. readEquipId sends a single request and parses the reply with
 * EquipId. readEquipInfo starts at object 0x87, and getEquipInfo keeps re-sending the same command
 * with the next object id while the device reports more data, appending to one shared list.
 * setModbusProtocol must be called before either read, since both send through mModbusProtocol.
 */
package com.huawei.networkenergy.appplatform.logical.equipmanager.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ByteUtil;
import com.huawei.networkenergy.appplatform.common.utils.StringUtil;
import com.huawei.networkenergy.appplatform.logical.equipmanager.common.EquipId;
import com.huawei.networkenergy.appplatform.logical.equipmanager.common.EquipIdReadDelegate;
import com.huawei.networkenergy.appplatform.logical.equipmanager.common.EquipInfo;
import com.huawei.networkenergy.appplatform.logical.equipmanager.common.EquipInfoReadDelegate;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolDataDelegate;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ModbusEquipIdRead {
    /**
     * Per-request timeout; each page of a paged info read gets its own 3000 ms.
     */
    private static final int READ_EQUIP_ID_TIME_OUT_MILLIS = 3000;
    private Handler mHandler;
    private byte mEquipAddr;
    /**
     * When true, a paged info read stops after the first page that leaves at least one entry in
     * the list.
     */
    private boolean mIsOnlyGetSystemInfo;
    private Modbus mModbusProtocol;

    public ModbusEquipIdRead(Handler handler, int equipAddr) {
        mHandler = handler;
        // Only the low 8 bits of the address are kept, so 257 becomes 1.
        mEquipAddr = (byte) equipAddr;
    }

    /**
     * Handles one page of the reply. A non-zero result, null data or a wrong function or MEI byte
     * ends the read through onError. Otherwise the page's entries are appended, and the read
     * either finishes or requests the next page.
     */
    private void getEquipInfo(final List<EquipInfo> equipInfoList, final byte[] cmd, final EquipInfoReadDelegate equipInfoReadDelegate) {
        mModbusProtocol.sendProtocolData(cmd, READ_EQUIP_ID_TIME_OUT_MILLIS, new ProtocolDataDelegate(mHandler) {

            @Override
            public void procDataFromProtocol(int resultCode, byte[] data) {
                if (resultCode != 0) {
                    Log.i("ModbusEquipInfoRead", "read equip info error:" + resultCode);
                    procEquipInfoError(resultCode, equipInfoReadDelegate);
                    return;
                }
                if (data == null) {
                    Log.i("ModbusEquipInfoRead",  "read equip info null error");
                    procEquipInfoError(resultCode, equipInfoReadDelegate);
                    return;
                }
                ByteBuffer bb = ByteBuffer.wrap(data);
                bb.order(ByteOrder.BIG_ENDIAN);

                ((Buffer) bb).position(1);
                int funCode = ByteUtil.getUnsignedByte(bb);
                if (0x2b != funCode) {
                    Log.i("ModbusEquipInfoRead",  "read equip info cmd not match error: " + StringUtil.byteArrayToHexString(data));
                    procEquipInfoError(resultCode, equipInfoReadDelegate);
                    return;
                }
                funCode = ByteUtil.getUnsignedByte(bb);
                if (0x0e != funCode) {
                    Log.i("ModbusEquipInfoRead",  "read equip info cmd not match error: " + StringUtil.byteArrayToHexString(data));
                    procEquipInfoError(resultCode, equipInfoReadDelegate);
                    return;
                }
                ((Buffer) bb).position(bb.position() + 2);
                int status = ByteUtil.getUnsignedByte(bb);
                int nextObjectId = ByteUtil.getUnsignedByte(bb);

                List<EquipInfo> tempInfos = EquipInfo.getEquipInfoListFromData(bb);
                for (EquipInfo info : tempInfos) {
                    equipInfoList.add(info);
                }
                // Any status other than 0xff means no more objects follow, so the accumulated list
                // is delivered.
                if (status != 0xff) {
                    procEquipInfo(equipInfoList, equipInfoReadDelegate);

                } else {
                    if (mIsOnlyGetSystemInfo && equipInfoList.size() >= 1) {
                        procEquipInfo(equipInfoList, equipInfoReadDelegate);

                    } else {
                        // more objects follow: request the next one
                        cmd[4] = (byte) nextObjectId;
                        Log.i("ModbusEquipInfoRead",  "get next obj:" + Integer.toHexString(nextObjectId));
                        // Reusing cmd and equipInfoList across recursive sends makes each page
                        // request the next object and add to the same result. For example, a reply
                        // with status 0xff and next object 0x89 sends the command again with byte
                        // 4 set to 0x89.
                        getEquipInfo(equipInfoList, cmd, equipInfoReadDelegate);
                    }
                }
            }
        });
    }

    /**
     * These proc helpers post the callback onto the delegate's handler; a null delegate drops the
     * result without notice.
     */
    private void procEquipIdError(final int error, final EquipIdReadDelegate equipIdReadDelegate) {
        if (equipIdReadDelegate != null) {
            equipIdReadDelegate.excuteOnHandler(new Runnable() {
                @Override
                public void run() {
                    equipIdReadDelegate.onError(error);
                }
            });
        }
    }

    private void procEquipIdRead(final EquipId equipId, final EquipIdReadDelegate equipIdReadDelegate) {
        if (equipIdReadDelegate != null) {
            equipIdReadDelegate.excuteOnHandler(new Runnable() {
                @Override
                public void run() {
                    equipIdReadDelegate.onSuccess(equipId);
                }
            });
        }
    }

    private void procEquipInfo(final List<EquipInfo> equipInfoList, final EquipInfoReadDelegate equipInfoReadDelegate) {
        if (equipInfoReadDelegate != null) {
            equipInfoReadDelegate.excuteOnHandler(new Runnable() {
                @Override
                public void run() {
                    equipInfoReadDelegate.onSuccess(equipInfoList);
                }
            });
        }
    }

    private void procEquipInfoError(final int error, final EquipInfoReadDelegate equipInfoReadDelegate) {
        if (equipInfoReadDelegate != null) {
            equipInfoReadDelegate.excuteOnHandler(new Runnable() {
                @Override
                public void run() {
                    equipInfoReadDelegate.onError(error);
                }
            });
        }
    }

    /**
     * Sends address, 0x2B, 0x0E, read code 0x01 and object 0. A non-zero result goes to onError;
     * otherwise the parse output goes to onSuccess, including null when the reply fails to parse,
     * so implementations must accept a null EquipId.
     */
    public void readEquipId(final EquipIdReadDelegate equipIdReadDelegate) {
        byte[] cmd = {mEquipAddr, 0x2b, 0x0e, 0x01, 0x00};
        mModbusProtocol.sendProtocolData(cmd, READ_EQUIP_ID_TIME_OUT_MILLIS, new ProtocolDataDelegate(mHandler) {

            @Override
            public void procDataFromProtocol(int resultCode, byte[] data) {
                if (resultCode != 0) {
                    Log.i("ModbusEquipIdRead",  "read equip id error:" + resultCode);
                    procEquipIdError(resultCode, equipIdReadDelegate);
                    return;
                }
                EquipId equipId = EquipId.parseEquipIdFromData(data);
                if (equipId == null) {
                    Log.i("ModbusEquipIdRead",  "read equip id error:" + StringUtil.byteArrayToHexString(data));
                }

                procEquipIdRead(equipId, equipIdReadDelegate);
            }
        });
    }

    public void readEquipInfo(final EquipInfoReadDelegate equipInfoReadDelegate) {
        // Read code 0x03 starting at object 0x87; each later page rewrites cmd[4].
        byte[] cmd = {mEquipAddr, 0x2b, 0x0e, 0x03, (byte) 0x87};
        List<EquipInfo> equipInfoList = new ArrayList<>();
        getEquipInfo(equipInfoList, cmd, equipInfoReadDelegate);
    }

    public void setModbusProtocol(Modbus modbusProtocol) {
        this.mModbusProtocol = modbusProtocol;
    }

    /**
     * Takes effect on pages handled after the call, since getEquipInfo checks the flag on every
     * reply.
     */
    public void setOnlyGetSystemInfoFlag(boolean onlyGetSystemInfoFlag) {
        this.mIsOnlyGetSystemInfo = onlyGetSystemInfoFlag;
    }
}
