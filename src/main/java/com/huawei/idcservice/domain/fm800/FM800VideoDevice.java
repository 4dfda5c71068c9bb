/*
 * Carries one video device's names, addresses, type, status and credentials, and lets Android pass
 * it between components as a Parcelable. writeToParcel and the Parcel constructor move the ten
 * fields in one fixed order, and CREATOR rebuilds objects from that stream. copy() builds a new
 * instance through the full constructor, and reset() sets every field back to empty or -1
 * defaults.
 */
package com.huawei.idcservice.domain.fm800;

import android.os.Parcel;
import android.os.Parcelable;

public class FM800VideoDevice implements Parcelable {

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances, so it must stay
     * public and keep that name.
     */
    public static final Creator<FM800VideoDevice> CREATOR = new Creator<FM800VideoDevice>() {
        @Override
        public FM800VideoDevice createFromParcel(Parcel source) {
            return new FM800VideoDevice(source);
        }

        @Override
        public FM800VideoDevice[] newArray(int size) {
            // Only allocates the array; its slots are null until filled.
            return new FM800VideoDevice[size];
        }
    };

    private int changePwd;

    private byte communicationStatus;

    private String externalIp;

    private String id;

    private String intranetIp;

    private String linkedAddress;

    private String name;

    private String pwd;
    private String cameraUserName;
    /**
     * 摄像头类型
     */
    private int type;

    public FM800VideoDevice() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, id, type, intranetIp, externalIp,
     * linkedAddress, communicationStatus, changePwd, pwd, cameraUserName. Adding, removing or
     * reordering a field in one method but not the other shifts every later value.
     */
    protected FM800VideoDevice(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        this.type = in.readInt();
        this.intranetIp = in.readString();
        this.externalIp = in.readString();
        this.linkedAddress = in.readString();
        this.communicationStatus = in.readByte();
        this.changePwd = in.readInt();
        this.pwd = in.readString();
        this.cameraUserName = in.readString();
    }

    public FM800VideoDevice(String name, String id, int type, String intranetIp, String externalIp, String linkedAddress
            , byte communicationStatus, int changePwd, String pwd, String cameraUserName) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.intranetIp = intranetIp;
        this.externalIp = externalIp;
        this.linkedAddress = linkedAddress;
        this.communicationStatus = communicationStatus;
        this.changePwd = changePwd;
        this.pwd = pwd;
        this.cameraUserName = cameraUserName;
    }

    /**
     * Returns the same object as CREATOR.
     */
    public static Creator<FM800VideoDevice> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    public FM800VideoDevice copy() {
        // Passes all ten fields to the full constructor. The fields are strings and primitives, so
        // the copy can change without affecting the source.
        return new FM800VideoDevice(this.name, this.id, this.type, this.intranetIp, this.externalIp, this.linkedAddress
                , this.communicationStatus, this.changePwd, this.pwd, this.cameraUserName);
    }

    public String getCameraUserName() {
        return cameraUserName;
    }

    public int getChangePwd() {
        return changePwd;
    }

    public byte getCommunicationStatus() {
        return communicationStatus;
    }

    public String getExternalIp() {
        return externalIp;
    }

    public String getId() {
        return id;
    }

    public String getIntranetIp() {
        return intranetIp;
    }

    public String getLinkedAddress() {
        return linkedAddress;
    }

    public String getName() {
        return name;
    }

    public String getPwd() {
        return pwd;
    }

    public int getType() {
        return type;
    }

    /**
     * Uses "" and -1 as the not-set values, including a byte -1 for communicationStatus, and
     * returns this so the call can be chained.
     */
    public FM800VideoDevice reset() {
        this.name = "";
        this.id = "";
        this.type = -1;
        this.intranetIp = "";
        this.externalIp = "";
        this.linkedAddress = "";
        this.communicationStatus = -1;
        this.changePwd = -1;
        this.pwd = "";
        this.cameraUserName = "";
        return this;
    }

    public void setCameraUserName(String cameraUserName) {
        this.cameraUserName = cameraUserName;
    }

    public void setChangePwd(int changePwd) {
        this.changePwd = changePwd;
    }

    public void setCommunicationStatus(byte communicationStatus) {
        this.communicationStatus = communicationStatus;
    }

    public void setExternalIp(String externalIp) {
        this.externalIp = externalIp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntranetIp(String intranetIp) {
        this.intranetIp = intranetIp;
    }

    public void setLinkedAddress(String linkedAddress) {
        this.linkedAddress = linkedAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.intranetIp);
        dest.writeString(this.externalIp);
        dest.writeString(this.linkedAddress);
        // communicationStatus goes out as a single byte and must be read back with readByte.
        dest.writeByte(this.communicationStatus);
        dest.writeInt(this.changePwd);
        dest.writeString(this.pwd);
        dest.writeString(this.cameraUserName);
    }
}
