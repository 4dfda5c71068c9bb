/*
 * Parses one text record into an equipment id, a group name and a list of Signal objects, all
 * during construction, so the getters only read stored results. The id is the leading digits
 * before the first '|', the group name follows that '|', and each '~'-prefixed segment becomes a
 * Signal candidate.
 */
package com.huawei.idcservice.domain.fm800;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AidiStateResponse {
    /**
     * Anchored at the start, so "12|grp~a~b" yields equipId "12"; text that does not begin with
     * digits and a '|' leaves equipId null.
     */
    private static final Pattern EQUIP_ID_PATTERN = Pattern.compile("^(\\d+)\\|");
    private static final Pattern GROUP_NAME_PATTERN = Pattern.compile("\\|([^~]*)");
    /**
     * Each find() consumes one '~' and the run of non-'~' characters after it, so "~a~b" gives "a"
     * then "b", and "~~" gives an empty string.
     */
    private static final Pattern SIGNAL_PATTERN = Pattern.compile("~([^~]*)");

    protected final String text;
    
    private String equipId;
    private String groupName;
    private int signalNumber;
    private List<Signal> signals;

    public AidiStateResponse(String text) {
        this.text = text;
        parse();
    }

    private void parse() {
        // Null or empty text leaves every field unset, so getSignals() returns null and
        // getSignalNumber() returns 0.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Matcher matcher = EQUIP_ID_PATTERN.matcher(text);
        if (matcher.find()) {
            this.equipId = matcher.group(1);
        }
        matcher = GROUP_NAME_PATTERN.matcher(text);
        if (matcher.find()) {
            this.groupName = matcher.group(1);
        }
        matcher = SIGNAL_PATTERN.matcher(text);
        List<String> pendingSignalTexts = new ArrayList<>(16);
        while (matcher.find()) {
            pendingSignalTexts.add(matcher.group(1));
        }
        signals = new ArrayList<>(pendingSignalTexts.size());
        for (String signalText : pendingSignalTexts) {
            Signal signal = new Signal(signalText);
            if (!signal.isValid()) {
                continue;
            }
            signals.add(signal);
        }
        // Counts only the signals that passed isValid(), not every '~' segment.
        signalNumber = signals.size();
    }

    public String getEquipId() {
        return equipId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getSignalNumber() {
        return signalNumber;
    }

    public List<Signal> getSignals() {
        return signals;
    }

    public String getText() {
        return text;
    }

    @NonNull
    @Override
    public String toString() {
        return "AidiStateResponse{" +
                "text='" + text + '\'' +
                ", equipId='" + equipId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", signalNumber=" + signalNumber +
                ", signals=" + signals +
                '}';
    }
}
