/*
 * Wraps a single patch string; toString shows it under the label patch.
 */
package com.huawei.idcservice.entity;

public class Patch {
    private String patch;

    public String getPatch() {
        return patch;
    }

    @Override
    public String toString() {
        return "Patch [patch=" + patch + "]";
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

}
