/*
 * Records a software version as a sN value, a version string, a type and a list of Patch entries.
 * getSn and setSn forward to getSN and setSN, and getPatchList and setPatchList forward to
 * getPatch and setPatch. Each pair of names therefore reaches one field.
 */
package com.huawei.idcservice.entity;

import java.util.ArrayList;
import java.util.List;

public class SoftwareVersion{
    private String sN;
    private String version;
    private String type;
    private List<Patch>patch;

    public List<Patch> getPatch() {
        return patch;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSN(String sN) {
        this.sN = sN;
    }

    public String getSN() {
        return sN;
    }

    @Override
    public String toString() {
        return "SoftwareVersion [sN=" + sN + ", version=" + version + ", type=" + type + ", patch="
                + patch + "]";
    }

    public void setPatch(List<Patch> patch) {
        this.patch = patch;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Patch> getPatchList() {
        return getPatch();
    }

    public String getSn() {
        return getSN();
    }

    /**
     * Accepts only an ArrayList, and stores the reference directly, so later changes to the
     * caller's list show through getPatch.
     */
    public void setPatchList(ArrayList<Patch> patchList) {
        setPatch(patchList);
    }

    public void setSn(String sn) {
        setSN(sn);
    }
}
