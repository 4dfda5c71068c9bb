/*
 * Describes one outsourced software item by type and version, with its list of Patch entries.
 * getPatchList and setPatchList forward to getPatch and setPatch, so both names share one field.
 * toString prints all three fields.
 */
package com.huawei.idcservice.entity;

import java.util.ArrayList;
import java.util.List;

public class OutSourcingSW {
    private String type;
    private String version;
    private List<Patch>patch;

    public List<Patch> getPatch() {
        return patch;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "OutSourcingSW [type=" + type + ", version=" + version + ", patch=" + patch + "]";
    }

    public void setPatch(List<Patch> patch) {
        this.patch = patch;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Patch> getPatchList() {
        return getPatch();
    }

    /**
     * Narrower than setPatch: only an ArrayList is accepted, and its reference is stored without a
     * copy.
     */
    public void setPatchList(ArrayList<Patch> patchList) {
        setPatch(patchList);
    }
}
