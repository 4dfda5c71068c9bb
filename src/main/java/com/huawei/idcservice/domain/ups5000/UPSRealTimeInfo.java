/*
 * Splits a '~'-separated real-time reply into seven lists of '#'-separated strings, plus one
 * trailing string kept in other. paraseData fills the fields by position: segments 0 to 6 become
 * inputArr through contravariantArr in declaration order, and segment 7 becomes other. The setters
 * and getters only store and return these references.
 */
package com.huawei.idcservice.domain.ups5000;

import com.huawei.idcservice.domain.CheckEmpty;
import com.huawei.idcservice.icloudutil.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class UPSRealTimeInfo {
    private String other;
    private ArrayList<String> inputArr;
    private ArrayList<String> byPassArr;
    private ArrayList<String> outputArr;
    private ArrayList<String> batteryArr;
    private ArrayList<String> environmentArr;
    private ArrayList<String> rectificationArr;
    private ArrayList<String> contravariantArr;


    /**
     * Copies the pieces into a new ArrayList in the same order; the caller's array itself is not
     * kept.
     */
    private ArrayList<String> changeArr(String[] str) {
        ArrayList<String> arrList = new ArrayList<>();
        for (int i = 0; i < str.length; i++) {
            arrList.add(str[i]);
        }
        return arrList;
    }

    public ArrayList<String> getBatteryArr() {
        return batteryArr;
    }

    public ArrayList<String> getByPassArr() {
        return byPassArr;
    }

    public ArrayList<String> getContravariantArr() {
        return contravariantArr;
    }

    public ArrayList<String> getEnvironmentArr() {
        return environmentArr;
    }

    public ArrayList<String> getInputArr() {
        return inputArr;
    }

    public String getOther() {
        return other;
    }

    public ArrayList<String> getOutputArr() {
        return outputArr;
    }

    public ArrayList<String> getRectificationArr() {
        return rectificationArr;
    }

    /**
     * Empty input sets other to null, and "err" in any letter case sets it to "err". In both cases
     * the seven lists keep whatever they held before.
     */
    public void paraseData(String str) {
        try {
            if (!CheckEmpty.isEmpty(str)) {
                str = str.replace("\n", "");
                if (!"err".equals(str.toLowerCase(Locale.getDefault()))) {
                    String[] split = StringUtils.splitNormalized(str, "~");
                    if (split.length > 0) {
                        // 除最后一段外,去掉每段末尾的分隔字符
                        for (int i = 0; i < split.length; i++) {
                            if (i != (split.length - 1)) {
                                // For example, a segment "220#221|" becomes "220#221", which later
                                // yields ["220", "221"].
                                split[i] = split[i].substring(0, split[i].length() - 1);
                            }
                        }
                        // Needs at least eight segments. With fewer, the
                        // ArrayIndexOutOfBoundsException is swallowed: lists assigned before the
                        // missing segment hold new values, and the rest keep their old ones.
                        inputArr = changeArr(StringUtils.splitNormalized(split[0], "#"));
                        byPassArr = changeArr(StringUtils.splitNormalized(split[1], "#"));
                        outputArr = changeArr(StringUtils.splitNormalized(split[2], "#"));
                        batteryArr = changeArr(StringUtils.splitNormalized(split[3], "#"));
                        environmentArr = changeArr(StringUtils.splitNormalized(split[4], "#"));
                        rectificationArr = changeArr(StringUtils.splitNormalized(split[5], "#"));
                        contravariantArr = changeArr(StringUtils.splitNormalized(split[6], "#"));
                        // The last segment keeps its final character, since the loop above does
                        // not trim it.
                        other = split[7];
                    }
                } else {
                    other = "err";
                }
            } else {
                other = null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (NumberFormatException e) {

        }
    }

    public void setBatteryArr(ArrayList<String> batteryArr) {
        this.batteryArr = batteryArr;
    }

    public void setByPassArr(ArrayList<String> byPassArr) {
        this.byPassArr = byPassArr;
    }

    public void setContravariantArr(ArrayList<String> contravariantArr) {
        this.contravariantArr = contravariantArr;
    }

    public void setEnvironmentArr(ArrayList<String> environmentArr) {
        this.environmentArr = environmentArr;
    }

    public void setInputArr(ArrayList<String> inputArr) {
        this.inputArr = inputArr;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setOutputArr(ArrayList<String> outputArr) {
        this.outputArr = outputArr;
    }

    public void setRectificationArr(ArrayList<String> rectificationArr) {
        this.rectificationArr = rectificationArr;
    }
}
