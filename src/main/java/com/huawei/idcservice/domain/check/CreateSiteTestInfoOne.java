/*
 * Carries the outcome of one site-commissioning test item: a pass result, whether photos were
 * taken, up to three image paths, the UPS type and the item's position, serializable as one
 * object.
 */
package com.huawei.idcservice.domain.check;

import java.io.Serializable;

/**
 * 开局测试的一条测试项结果：是否通过、是否拍照、三张照片路径、UPS类型及在测试列表中的位置
 */
public class CreateSiteTestInfoOne implements Serializable {

    /**
     * Fixed at 1, so a serialized object still reads back after compatible field changes; changing
     * it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 测试结果
     */
    private int isPass;

    /**
     * Accessors are isTakePhoto()/setTakePhoto(), the bean form for a boolean whose name starts
     * with is.
     */
    private boolean isTakePhoto;

    /**
     * Three separate slots rather than a list: an item holds at most three image paths, and unused
     * slots stay null.
     */
    private String imgPathOne;

    private String imgPathTwo;

    private String imgPathThree;

    private String upsType;

    /**
     * 在测试列表中的位置
     */
    private int position;

    public int getIsPass() {
        return isPass;
    }

    public void setIsPass(int isPass) {
        this.isPass = isPass;
    }

    public boolean isTakePhoto() {
        return isTakePhoto;
    }

    public void setTakePhoto(boolean isTakePhoto) {
        this.isTakePhoto = isTakePhoto;
    }

    public String getImgPathOne() {
        return imgPathOne;
    }

    public void setImgPathOne(String imgPathOne) {
        this.imgPathOne = imgPathOne;
    }

    public String getImgPathTwo() {
        return imgPathTwo;
    }

    public void setImgPathTwo(String imgPathTwo) {
        this.imgPathTwo = imgPathTwo;
    }

    public String getImgPathThree() {
        return imgPathThree;
    }

    public void setImgPathThree(String imgPathThree) {
        this.imgPathThree = imgPathThree;
    }

    public String getUpsType() {
        return upsType;
    }

    public void setUpsType(String upsType) {
        this.upsType = upsType;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
