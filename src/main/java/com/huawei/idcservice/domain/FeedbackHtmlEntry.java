/*
 * Turns an HTML response into cmd, code, description, totalnumber and task text through parse,
 * using the checkHtml, convert and matchValue methods inherited from HtmlEntry. Fields are null
 * after construction and become empty strings once parse runs.
 */
package com.huawei.idcservice.domain;

import java.util.Map;

public class FeedbackHtmlEntry extends HtmlEntry{
    public static final int CODE_SUCCEEDED = 0;
    public static final int CODE_DEFAULT = Integer.MIN_VALUE;


    private String cmd;

    private String code;
    private String description;

    private String totalnumber;

    private String task;

    public String getCmd() {
        return cmd;
    }

    public FeedbackHtmlEntry(String html) {
        super(html);
    }


    /**
     * Clearing every field to an empty string first means a second parse on the same object cannot
     * keep values from an earlier response.
     */
    private void reset() {
        cmd = "";
        code = "";
        description = "";
        totalnumber = "";
        task = "";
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

    /**
     * Returns this, so a call can be chained as new FeedbackHtmlEntry(html).parse(). If checkHtml
     * fails, every field is left as an empty string rather than null.
     */
    @Override
    public FeedbackHtmlEntry parse() {
        reset();
        if (checkHtml()){
            final Map<String, String> map = convert();

            // Each key and value of the converted map is passed to matchValue, which decides which
            // field, if any, it fills.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                matchValue(entry.getKey(), entry.getValue());
            }
        }


        return this;
    }

}
