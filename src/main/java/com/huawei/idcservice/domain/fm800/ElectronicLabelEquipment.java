/*
 * Extracts four values from one text record at construction time, using the shared
 * ELECTRONIC_LABEL_EQUIPMENT_PATTERN: an equipment id and name, then a signal id and name.
 * isValid() reports whether all four were captured.
 */
package com.huawei.idcservice.domain.fm800;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.idcservice.util.Regex;

import java.util.regex.Matcher;

public class ElectronicLabelEquipment {
    private String text;
    private String equipId;
    private String equipName;
    private String sigId;
    private String sigName;

    public ElectronicLabelEquipment(String text) {
        this.text = text;
        parse();
    }

    private void parse() {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Only the first match is used; when nothing matches, all four values stay null and
        // isValid() is false.
        Matcher matcher = Regex.ELECTRONIC_LABEL_EQUIPMENT_PATTERN.matcher(this.text);
        if (!matcher.find()) {
            return;
        }
        // Capture groups 1 to 4 map in order to equipId, equipName, sigId and sigName, so
        // reordering the pattern's groups changes which field gets which value.
        this.equipId = matcher.group(1);
        this.equipName = matcher.group(2);

        this.sigId = matcher.group(3);
        this.sigName = matcher.group(4);
    }

    public String getEquipId() {
        return equipId;
    }

    public String getEquipName() {
        return equipName;
    }

    public String getSigId() {
        return sigId;
    }

    public String getSigName() {
        return sigName;
    }

    public boolean isValid() {
        return equipId != null
                && equipName != null
                && sigId != null
                && sigName != null;
    }

    @NonNull
    @Override
    public String toString() {
        return "ElectronicLabelEquipment{" +
                "text='" + text + '\'' +
                ", equipId='" + equipId + '\'' +
                ", equipName='" + equipName + '\'' +
                ", sigId='" + sigId + '\'' +
                ", sigName='" + sigName + '\'' +
                '}';
    }
}
