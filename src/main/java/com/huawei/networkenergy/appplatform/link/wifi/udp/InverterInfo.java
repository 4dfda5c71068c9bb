/*
 * Decodes an inverter's UDP discovery reply into an InverterInfo and builds the 12-byte probe that
 * asks for such replies. getUdpHead runs before each probe is sent and clears the shared 4G flag.
 * getInverterInfo then parses each reply: it reads fixed fields at fixed offsets, then a run of
 * tagged extension fields that setExtendValue stores into the same object by type. The 4G flag is
 * static, so it is shared by every instance and by UdpManager, which also clears it.
 */
package com.huawei.networkenergy.appplatform.link.wifi.udp;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ByteUtil;
import com.huawei.networkenergy.appplatform.common.utils.StringUtil;
import com.huawei.networkenergy.appplatform.link.wifi.WifiLinkUtils;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class InverterInfo {
    /**
     * Every int field holds this marker until the reply carries its value, so a caller can tell an
     * absent extension from a real zero.
     */
    public static final int INVALID_VALUE = -1;

    public static final String TAG = "InverterInfo";

    /**
     * Smallest accepted value of the length byte at offset 7; a reply that declares fewer bytes is
     * rejected with null.
     */
    private static final int UDP_BASE_DATA_LEN = 22;

    private static final int UDP_ESN_LEN = 20;

    /** 扩展类型:接入设备数量 */
    private static final int UDP_EXTEND_ACCESS_EQUIP_NUM = 3;

    private static final int UDP_EXTEND_MODBUS_TYPE = 2;

    private static final int UDP_EXTEND_TCP_PORT = 1;

    /** 扩展类型:WLAN 终端数量 */
    private static final int UDP_EXTEND_WLAN_USER = 4;

    private static final int UDP_HEAD_LEN = 7;

    /**
     * Bytes up to and including the access type: 7 header + 1 length + 1 access flag + 20 ESN + 1
     * type = 30. A longer packet also carries a tag count and tags.
     */
    private static final int UDP_LENGTH_WITHOUT_TAG = 30;

    /** 当前连接的路由器是否是4G路由器 */
    private static boolean is4GFlag;

    /** 逆变器ESN */
    private String mEsn;

    /** 逆变器IP */
    private String mIp;

    private boolean mIsAllowAccess;

    /** 发送方端口号 */
    private String mSendPort;

    /**
     * name, no and snSt are never filled by getInverterInfo; they keep their defaults unless a
     * caller sets them.
     */
    public String name;
    
    public String no;

    private int snSt;

    /**
     * 接入逆变器类型
     */
    private int mAccessType = INVALID_VALUE;

    private int mAccessDeviceNum = INVALID_VALUE;

    /**
     * modbus协议类型
     */
    private int mModbusType = INVALID_VALUE;

    private int mPort = INVALID_VALUE;

    private int mWlanUser = INVALID_VALUE;

    /**
     * Returns null for a null array, for a packet too short to read offset 7 (the exception comes
     * before info exists, so the catch leaves null), or when the length byte is under 22. Once
     * info is created, a later exception is only logged and the partly filled info is still
     * returned, with unread fields left at their defaults.
     */
    static synchronized InverterInfo getInverterInfo(byte[] data, InetSocketAddress inetAddr) {
        if (data == null) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Multi-byte fields in the reply are read as little-endian through this buffer.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        InverterInfo info = null;
        try {
            int dataLen = 0;
            // Skips the 7-byte header without checking it; the byte at offset 7 is the declared
            // data length.
            buffer.position(UDP_HEAD_LEN);
            dataLen = ByteUtil.getUnsignedByte(buffer);
            // 数据长度为0以及数据长度小于最小长度则数据消息错误
            if (dataLen < UDP_BASE_DATA_LEN) {
                // A declared length of exactly 4 raises the shared 4G flag, but the packet still
                // yields null.
                if (dataLen == 4) {
                    setIs4GFlag(true);
                    Log.i(TAG, "loop msg ip error");
                }
                return null;
            }
            // The sender IP and port come from the datagram source, not from the payload.
            info = new InverterInfo();
            // 存储发送方IP和端口
            info.setIp(inetAddr.getAddress().getHostAddress());
            info.setSendPort(String.valueOf(inetAddr.getPort()));
            // Offset 8: 0 means the inverter can be accessed; any other value means it is already
            // accessed.
            int isAllow = ByteUtil.getUnsignedByte(buffer);
            if (isAllow == 0) { // 可接入
                info.setIsAllowAccess(true);
            } else { // 已接入
                Log.i(TAG, "inverter has accessed");
                info.setIsAllowAccess(false);
            }
            // An ESN parse failure is caught here, so parsing goes on to the access type and tags,
            // and mEsn stays null.
            try {
                String esn = ByteUtil.getString(buffer, UDP_ESN_LEN);
                info.setEsn(esn);
                Log.i(TAG, "ESN:" + info.getEsn());
            } catch (Exception e) {
                Log.e(TAG, "udp esn parse error", e);
            }
            int accessType = ByteUtil.getUnsignedByte(buffer);
            info.setAccessType(accessType);
            // Example: a 30-byte packet ends after the access type and has no tags. A packet of 31
            // bytes or more reads a 2-byte tag count at offset 30, then that many tags, each
            // starting with a type byte.
            if (data.length > UDP_LENGTH_WITHOUT_TAG) {
                int tagCount = ByteUtil.getUnsignedShort(buffer);
                for (int i = 0; i < tagCount; i++) {
                    setExtendValue(ByteUtil.getUnsignedByte(buffer), buffer, info);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parse error", e);
        }
        // Logs the whole raw packet in hex, including when info is returned after a parse error.
        Log.i(TAG, "recv udp: " + StringUtil.byteArrayToHexString(data));
        return info;
    }

    /**
     * Static flag shared by the whole process. It is raised for a reply whose length byte is 4,
     * and cleared by getUdpHead before each probe and by UdpManager when a packet comes from the
     * local host IP.
     */
    public static boolean getIs4GFlag() {
        return is4GFlag;
    }

    /**
     * Builds a new 12-byte probe: a fixed 8-byte prefix followed by the local Wi-Fi host IP.
     * Clearing the 4G flag first means the flag reflects only replies to this probe.
     */
    static byte[] getUdpHead() {
        setIs4GFlag(false);
        byte[] byteData = new byte[12];
        int index = 0;

        // Frame header
        for (index = 0; index < 4; index++) {
            byteData[index] = 0x5a;
        }

        byteData[4] = 0x00;
        byteData[5] = 0x41;
        byteData[6] = 0x3a;
        byteData[7] = 0x04;

        // Local host IP
        byte[] ipArray = ByteUtil.ipToBytes(WifiLinkUtils.getWifiUtils().getHostIp());
        // ipToBytes must give at least 4 bytes, or arraycopy throws.
        System.arraycopy(ipArray, 0, byteData, 8, 4);

        return byteData;
    }

    /**
     * Reads one tag whose type byte the caller has already consumed. For the four known types, the
     * first field after the type is read and dropped, then the value is stored: 2 bytes for types
     * 1 and 2, 1 byte for types 3 and 4. Any other type is skipped by its 1-byte length. Example:
     * type 9 with length 3 moves the position 1 + 3 = 4 bytes. A length past the end makes
     * position throw, and getInverterInfo's catch logs it.
     */
    static synchronized void setExtendValue(int type, ByteBuffer buffer, InverterInfo info) {
        switch (type) {
        case UDP_EXTEND_TCP_PORT:
            // tcp 端口号
            ByteUtil.getUnsignedShort(buffer);
            info.setPort(ByteUtil.getUnsignedShort(buffer));
            break;
        case UDP_EXTEND_MODBUS_TYPE:
            // modbus协议类型
            ByteUtil.getUnsignedShort(buffer);
            info.setModbusType(ByteUtil.getUnsignedShort(buffer));
            break;
        case UDP_EXTEND_ACCESS_EQUIP_NUM:
            // 接入设备数量
            ByteUtil.getUnsignedByte(buffer);
            info.setAccessDeviceNum(ByteUtil.getUnsignedByte(buffer));
            break;
        case UDP_EXTEND_WLAN_USER:
            // WLAN 终端数量
            ByteUtil.getUnsignedByte(buffer);
            info.setWlanUser(ByteUtil.getUnsignedByte(buffer));
            break;
        default:
            int length = ByteUtil.getUnsignedByte(buffer);
            buffer.position(buffer.position() + length);
            break;
        }
    }

    public static void setIs4GFlag(boolean is4GFlag) {
        InverterInfo.is4GFlag = is4GFlag;
    }

    public int getAccessDeviceNum() {
        return mAccessDeviceNum;
    }

    public int getAccessType() {
        return mAccessType;
    }

    /**
     * @return Returns the esn.
     */
    public String getEsn() {
        return mEsn;
    }

    /**
     * @return Returns the ip.
     */
    public String getIp() {
        return mIp;
    }

    public int getModbusType() {
        return mModbusType;
    }

    public int getPort() {
        return mPort;
    }

    /**
     * @return Returns the sendPort.
     */
    public String getSendPort() {
        return mSendPort;
    }

    public int getSnSt() {
        return snSt;
    }

    public int getWlanUser() {
        return mWlanUser;
    }

    /**
     * @return Returns the isAllowAccess.
     */
    public boolean isAllowAccess() {
        return mIsAllowAccess;
    }

    public void setAccessDeviceNum(int accessDeviceNum) {
        this.mAccessDeviceNum = accessDeviceNum;
    }

    public void setAccessType(int accessType) {
        this.mAccessType = accessType;
    }

    /**
     * @param esn The esn to set.
     */
    public void setEsn(String esn) {
        this.mEsn = esn;
    }

    /**
     * @param ip The ip to set.
     */
    public void setIp(String ip) {
        this.mIp = ip;
    }

    /**
     * @param isAllowAccess
     *            The isAllowAccess to set.
     */
    public void setIsAllowAccess(boolean isAllowAccess) {
        this.mIsAllowAccess = isAllowAccess;
    }

    public void setModbusType(int modbusType) {
        this.mModbusType = modbusType;
    }

    public void setPort(int port) {
        this.mPort = port;
    }

    /**
     * @param sendPort
     *            The sendPort to set.
     */
    public void setSendPort(String sendPort) {
        this.mSendPort = sendPort;
    }

    /**
     * @param snSt
     *            The snSt to set.
     */
    public void setSnSt(int snSt) {
        this.snSt = snSt;
    }

    public void setWlanUser(int wlanUser) {
        this.mWlanUser = wlanUser;
    }

    /**
     * Leaves out sendPort, name, no and snSt.
     */
    @Override
    public String toString() {
        return "InverterInfo" + "{" + "ip='" + mIp + '\'' + ", esn='" + mEsn + '\'' +
                ", isAllowAccess=" + mIsAllowAccess + ", accessType=" + mAccessType + ", port=" +
                mPort + ", modbusType=" + mModbusType + ", accessDeviceNum=" + mAccessDeviceNum +
                ", wlanUser=" + mWlanUser + '}';
    }
}
