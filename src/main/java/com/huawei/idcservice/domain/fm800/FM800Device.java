/*
 * Describes one device under a serial port. Eight core fields travel through the Parcelable
 * methods, copy(), reset() and toString(): name, connected type, communication status, quantity,
 * device type, connected point, address and port. Seven further descriptive fields are reachable
 * only through setters and getters. reset() fills the core fields with sentinel values, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.huawei.idcservice.domain.fm800;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 串口下设备的信息
 */
public class FM800Device implements Parcelable {
    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor and allocate
     * typed arrays; newArray returns an array whose entries are all null.
     */
    public static final Creator<FM800Device> CREATOR = new Creator<FM800Device>() {
        @Override
        public FM800Device createFromParcel(Parcel in) {
            return new FM800Device(in);
        }

        @Override
        public FM800Device[] newArray(int size) {
            return new FM800Device[size];
        }
    };

    private String deviceName;              //设备名
    private byte connectedType;             //	设备连接类型
    private byte communicationStatus;       // 	设备通信状态
    private byte deviceQuantity;            // 	设备的数量
    private int deviceType;                 //设备类型
    private int connectedPoint;             //连接点
    private int deviceAddress;              //设备地址
    private int communicationPort;          //设备通信端口

    /**
     * These seven fields are outside the Parcel format, copy(), reset() and toString(), so they
     * are lost when an instance is unparceled or copied.
     */
    private String deviceId;                //关联的设备ID
    private int communicationPortPos;       //连接串口位置
    private String communicationPortName;   //设备连接号（串口名）
    private String deviceTypeName;          //设备类型名称
    private String connectedPointId;        //关联的资源点ID
    private String connectedPointName;      //关联的资源点名称
    private String communicationStatusName; //设备通信状态名称

    /**
     * Leaves strings null and numbers at 0, unlike reset(), which uses -1 sentinels.
     */
    public FM800Device() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: one string, three bytes, then four ints. A
     * change on either side must be mirrored on the other, or later values are read from the wrong
     * positions. The seven extra fields stay null or 0.
     */
    protected FM800Device(Parcel in) {
        deviceName = in.readString();
        connectedType = in.readByte();
        communicationStatus = in.readByte();
        deviceQuantity = in.readByte();
        deviceType = in.readInt();
        connectedPoint = in.readInt();
        deviceAddress = in.readInt();
        communicationPort = in.readInt();
    }

    /**
     * Static accessor that returns the same shared CREATOR instance.
     */
    public static Creator<FM800Device> getCREATOR() {
        return CREATOR;
    }

    public FM800Device(String deviceName, byte connectedType, byte communicationStatus,
                       byte deviceQuantity, int deviceType, int connectedPoint, int deviceAddress,
                       int communicationPort) {
        this.deviceName = deviceName;
        this.connectedType = connectedType;
        this.communicationStatus = communicationStatus;
        this.deviceQuantity = deviceQuantity;
        this.deviceType = deviceType;
        this.connectedPoint = connectedPoint;
        this.deviceAddress = deviceAddress;
        this.communicationPort = communicationPort;
    }

    /**
     * Returns a new instance built from the eight core fields only; deviceId, the port position,
     * the names and the other extras are not copied.
     */
    public FM800Device copy() {
        return new FM800Device(deviceName, connectedType, communicationStatus,
                deviceQuantity, deviceType, connectedPoint, deviceAddress, communicationPort);
    }

    public int getCommunicationPort() {
        return communicationPort;
    }

    public String getCommunicationPortName() {
        return communicationPortName;
    }

    public int getCommunicationPortPos() {
        return communicationPortPos;
    }

    public byte getCommunicationStatus() {
        return communicationStatus;
    }

    public String getCommunicationStatusName() {
        return communicationStatusName;
    }

    public int getConnectedPoint() {
        return connectedPoint;
    }

    public String getConnectedPointId() {
        return connectedPointId;
    }

    public String getConnectedPointName() {
        return connectedPointName;
    }

    public byte getConnectedType() {
        return connectedType;
    }

    public int getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte getDeviceQuantity() {
        return deviceQuantity;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    /**
     * 重置
     */
    public FM800Device reset() {
        // Resets only the eight core fields and returns this for chaining; the extra fields keep
        // their values.
        this.deviceName = "";
        // (byte) 0xFF is stored as -1 in a signed byte, so toString prints -1, and the byte and
        // int fields end up with the same -1 marker.
        this.connectedType = (byte) 0xFF;
        this.communicationStatus = (byte) 0xFF;
        this.deviceQuantity = (byte) 0xFF;
        this.deviceType = -1;
        this.connectedPoint = -1;
        this.deviceAddress = -1;
        this.communicationPort = -1;
        return this;
    }

    public void setCommunicationPort(int communicationPort) {
        this.communicationPort = communicationPort;
    }

    public void setCommunicationPortName(String communicationPortName) {
        this.communicationPortName = communicationPortName;
    }

    public void setCommunicationPortPos(int communicationPortPos) {
        this.communicationPortPos = communicationPortPos;
    }

    public void setCommunicationStatus(byte communicationStatus) {
        this.communicationStatus = communicationStatus;
    }

    public void setCommunicationStatusName(String communicationStatusName) {
        this.communicationStatusName = communicationStatusName;
    }

    public void setConnectedPoint(int connectedPoint) {
        this.connectedPoint = connectedPoint;
    }

    public void setConnectedPointId(String connectedPointId) {
        this.connectedPointId = connectedPointId;
    }

    public void setConnectedPointName(String connectedPointName) {
        this.connectedPointName = connectedPointName;
    }

    public void setConnectedType(byte connectedType) {
        this.connectedType = connectedType;
    }

    public void setDeviceAddress(int deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceQuantity(byte deviceQuantity) {
        this.deviceQuantity = deviceQuantity;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    @Override
    public String toString() {
        // Lists only the eight core fields.
        return "FM800Device{" +
                "deviceName='" + deviceName + '\'' +
                ", connectedType=" + connectedType +
                ", communicationStatus=" + communicationStatus +
                ", deviceQuantity=" + deviceQuantity +
                ", deviceType=" + deviceType +
                ", connectedPoint=" + connectedPoint +
                ", deviceAddress=" + deviceAddress +
                ", communicationPort=" + communicationPort +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads; the extra fields are not
        // written.
        dest.writeString(deviceName);
        dest.writeByte(connectedType);
        dest.writeByte(communicationStatus);
        dest.writeByte(deviceQuantity);
        dest.writeInt(deviceType);
        dest.writeInt(connectedPoint);
        dest.writeInt(deviceAddress);
        dest.writeInt(communicationPort);
    }
}
