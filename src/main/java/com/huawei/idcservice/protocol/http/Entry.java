package com.huawei.idcservice.protocol.http;

/**
 * the wrapper of the requester and receiver
 */
public class Entry implements Cloneable{

    /**
     * the status code
     */
    private int statusCode;

    /**
     * the response message
     */
    private String message;
    /**
     * the content body
     */
    private String body;
    /**
     * the tag is identity of request
     */
    private ReqTag tag;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public void setTag(ReqTag tag) {
        this.tag = tag;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * reset the status code, message, body and tag
     * @return this entry
     */
    public Entry reset() {
        // Integer.MIN_VALUE marks "no response yet", so isSuccess stays false until a real status
        // code is copied in.
        statusCode = Integer.MIN_VALUE;
        message = "";
        body = "";
        // ReqTag.NULL is used instead of null so a reset entry never carries a null tag.
        tag = ReqTag.NULL;
        return this;
    }

    /**
     * A null source is ignored and this entry keeps its current values; strings and tag are
     * shared, not duplicated.
     */
    public Entry copyFrom(Entry entry) {
        if (entry != null) {
            statusCode = entry.statusCode;
            message = entry.message;
            body = entry.body;
            tag = entry.tag;
        }
        return this;
    }

    public Entry copy() throws CloneNotSupportedException {
        // super.clone already copies every field; the explicit assignments below repeat that
        // shallow copy.
        Entry clone = (Entry) super.clone();
        clone.statusCode = this.statusCode;
        clone.body = this.body;
        clone.message = this.message;
        clone.tag = this.tag;
        return clone;
    }
}
