/*
 * Holds the cmd, code, description, task and totalnumber values read from an HTML string passed to
 * the HtmlEntry superclass. parse first clears them. If checkHtml passes, it walks the key-value
 * map from convert and hands each pair to matchValue. The getters then expose the result.
 */
package com.huawei.idcservice.domain;

import androidx.annotation.NonNull;

import java.util.Map;

public class CommonHtmlEntry extends HtmlEntry {
    private String cmd;
    private String code;
    private String description;
    private String task;
    private String totalnumber;

    public CommonHtmlEntry(String htmlString) {
        super(htmlString);
    }
    
    /**
     * Fields become empty strings rather than null, so after a failed check all five getters
     * return "".
     */
    private void reset() {
        this.cmd = "";
        this.code = "";
        this.description = "";
        this.totalnumber = "";
        this.task = "";
    }

    public String getCmd() {
        return cmd;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getTask() {
        return task;
    }

    public String getTotalnumber() {
        return totalnumber;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public void setTotalnumber(String totalnumber) {
        this.totalnumber = totalnumber;
    }

    @NonNull
    @Override
    public String toString() {
        return "FeedbackHtmlEntry{" +
                "cmd='" + cmd + '\'' +
                ", code='" + code + '\'' +
                ", description='" + description + '\'' +
                ", totalnumber='" + totalnumber + '\'' +
                ", task='" + task + '\'' +
                '}';
    }

    @Override
    public CommonHtmlEntry parse() {
        // Resetting first stops values from an earlier parse surviving a failed check or a missing
        // key. Returning this lets callers chain parse() directly onto the constructor.
        reset();
        if (checkHtml()) {
            Map<String, String> map = convert();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                matchValue(key, value);
            }
        }
        return this;
    }

}
