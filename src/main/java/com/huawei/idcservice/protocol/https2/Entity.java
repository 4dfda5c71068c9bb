/*
 * Holds one HTTP exchange result: status, response message and text, the request tag and up to 512
 * KiB of binary body. Instances start from reset(), which marks them unset, and are filled by
 * setters or by copyFrom, which copies the byte array rather than sharing it; isSuccess then tests
 * for status 200.
 */
package com.huawei.idcservice.protocol.https2;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * 数据实体
 *
 */
public class Entity
        implements Cloneable {
    /**
     * Starts empty rather than null so toString and the copy methods can read it before any
     * setData.
     */
    private byte[] data = new byte[0];

    /**
     * HTTP状态码
     */
    private int status;
    /**
     * 相应信息
     */
    private String responseMessage;
    /**
     * 相应内容（服务器返回信息）
     */
    private String responseText;
    /**
     * 请求标志
     */
    private ReqTag reqTag;

    /**
     * 获取二进制数据(byte数组)
     *
     * @return a byte array
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 获取从服务器返回的字符串信息
     *
     * @return a string information
     */
    public String getResponseText() {
        return responseText;
    }

    /**
     * 获取状态码
     *
     * @return a integer
     */
    public int getStatus() {
        return status;
    }

    /**
     * 重置对象属性
     *
     * @return a object
     */
    public Entity reset() {
        // Integer.MIN_VALUE is no HTTP code, so isSuccess reports false until a real status is
        // set.
        this.status = Integer.MIN_VALUE;
        this.responseMessage = "";
        this.responseText = "";
        this.reqTag = ReqTag.NULL;
        this.data = new byte[0];

        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "Entity{" + "status=" + status + ", responseMessage='" + responseMessage + '\'' + ", responseText='"
                + responseText + '\'' + ", reqTag=" + reqTag + ", data=" + Arrays.toString(data) + '}';
    }

    /**
     * 设置二进制数据，限制字节数不超过指定值
     *
     * @param data a byte array
     */
    public void setData(byte[] data) {
        // 512 * 1024 = 524288 bytes; a null array, or one of 524289 bytes or more, is ignored and
        // the previous data is kept.
        int msgMaxSize = 512 * 1024;
        if ((data != null) && (data.length <= msgMaxSize)) {
            int size = data.length;
            this.data = new byte[size];
            try {
                System.arraycopy(data, 0, this.data, 0, size);
            } catch (Exception localException) {
                this.data = new byte[0];
            }
        }
    }

    /**
     * 设置相应的文本(字符串)
     *
     * @param text a string information
     */
    public void setResponseText(String text) {
        this.responseText = text;
    }

    @Override
    public Entity clone()
            throws CloneNotSupportedException {
        // super.clone copies fields shallowly and would share the byte array; the copy below lets
        // the clone's data change on its own.
        Entity entity = (Entity) super.clone();
        entity.status = status;
        entity.responseText = responseText;
        entity.responseMessage = responseMessage;
        entity.reqTag = reqTag;

        if (data != null) {
            int size = data.length;
            entity.data = new byte[size];
            try {
                System.arraycopy(data, 0, entity.data, 0, size);
            } catch (Exception localException) {
                entity.data = new byte[0];
            }
        }

        return entity;
    }

    /**
     * 判断http是否请求成功
     *
     * @param entity 请求实体
     * @return boolean
     */
    public static boolean isSuccess(Entity entity) {
        // A null entity counts as failed, and so does any status other than exactly 200, including
        // other 2xx codes.
        return (entity != null) && entity.getStatus() == 200;
    }

    /**
     * 设置请求标志
     *
     * @param tag request tag
     */
    void setReqTag(ReqTag tag) {
        this.reqTag = tag;
    }

    void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 复制对象
     *
     * @param src 源对象
     * @return 当前对象
     */
    public Entity copyFrom(Entity src) {
        // A null source leaves this entity unchanged, but this is still returned so calls can
        // chain.
        if (src != null) {
            this.status = src.status;
            this.responseMessage = src.responseMessage;
            this.responseText = src.responseText;
            this.reqTag = src.reqTag;

            // If the source has null data, the current array is kept.
            if (src.data != null) {
                int size = src.data.length;
                this.data = new byte[size];
                try {
                    System.arraycopy(src.data, 0, this.data, 0, size);
                } catch (Exception localException) {
                    this.data = new byte[0];
                }
            }
        }

        return this;
    }
}
