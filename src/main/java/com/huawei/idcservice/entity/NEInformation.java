/*
 * Carries the description of one network element as strings, plus a list of Extend entries. Each
 * field has a plain getter and setter. A second set of accessors (getNeSn, getNeEsn, getExtendList
 * and their setters) forwards to the first set, so both spellings read and write the same field.
 * Values are held as given: setExtend keeps the caller's list reference. toString prints every
 * field except nmsId.
 */
package com.huawei.idcservice.entity;

import java.util.ArrayList;
import java.util.List;

public class NEInformation{
    private String type;
    private String neSN;
    private String neeSN;
    private String neCode;
    private String neId;
    private String msid;
    private String fatherNeId;
    private String fatherNeFrameNo;
    private String name;
    private String version;
    /**
     * List reference exactly as passed in, and null until a setter runs; getExtend and
     * getExtendList both return this same object.
     */
    private List<Extend>extend;

    public List<Extend> getExtend() {
        return extend;
    }

    public void setFatherNeId(String fatherNeId) {
        this.fatherNeId = fatherNeId;
    }

    public String getFatherNeId() {
        return fatherNeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setNeCode(String neCode) {
        this.neCode = neCode;
    }

    public void setNeeSN(String neeSN) {
        this.neeSN = neeSN;
    }

    public String getNeeSN() {
        return neeSN;
    }

    public void setNeSN(String neSN) {
        this.neSN = neSN;
    }

    public String getNeSN() {
        return neSN;
    }


    public String getMsid() {
        return msid;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names (nESN for neSN, nMSID for msid), so logged text
        // does not line up with the accessor names.
        return "NEInformation [type=" + type + ", nESN=" + neSN + ", nEESN=" + neeSN + ", nECode=" + neCode + ", nEID="
                + neId + ", nMSID=" + msid + ", fatherNEID=" + fatherNeId + ", fatherNEFrameNo=" + fatherNeFrameNo
                + ", name=" + name + ", version=" + version + ", extend=" + extend + "]";
    }

    public void setExtend(List<Extend> extend) {
        this.extend = extend;
    }

    public String getFatherNeFrameNo() {
        return fatherNeFrameNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public String getNeCode() {
        return neCode;
    }

    public void setNeId(String neId) {
        this.neId = neId;
    }

    public String getNeId() {
        return neId;
    }

    public void setMsid(String msid) {
        this.msid = msid;
    }

    public void setFatherNeFrameNo(String fatherNeFrameNo) {
        this.fatherNeFrameNo = fatherNeFrameNo;
    }

    /**
     * Independent of msid: setNmsId never writes msid, setMsid never writes nmsId, and toString
     * leaves nmsId out.
     */
    private String nmsId;

    public List<Extend> getExtendList() {
        return getExtend();
    }

    public String getNeEsn() {
        return getNeeSN();
    }

    public String getNeSn() {
        return getNeSN();
    }

    public String getNmsId() {
        return nmsId;
    }

    /**
     * Accepts only an ArrayList, so a caller holding another List type must call setExtend; both
     * end in the same field.
     */
    public void setExtendList(ArrayList<Extend> extendList) {
        setExtend(extendList);
    }

    public void setNeEsn(String neEsn) {
        setNeeSN(neEsn);
    }

    public void setNeSn(String neSn) {
        setNeSN(neSn);
    }

    public void setNmsId(String nmsId) {
        this.nmsId = nmsId;
    }
}
