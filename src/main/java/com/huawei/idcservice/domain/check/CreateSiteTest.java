/*
 * Holds one test step as a plain mutable, Serializable bean with no persistence mapping: its
 * position, its pass state, whether a photo is needed, four text fields, one text-view id and
 * three image-view ids, a list of image paths and one img string. Nothing here validates or links
 * these values.
 */
package com.huawei.idcservice.domain.check;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateSiteTest implements Serializable {
  private int position;
  /**
   * isPass starts at 0, the first of the three codes listed beside it, since int fields default to
   * 0.
   */
  private int isPass; //是否通过测试 0:待测试 1通过 2未通过
  private boolean isTakePhoto = false;
  private String testPurpose;
  private String testOperational;
  private String testResult;
  private String testContent;
  private int textViewId;
  /**
   * The list starts empty; getImgPaths returns the live list, so adding paths to it changes this
   * object, and setImgPaths swaps the reference, null included.
   */
  private ArrayList<String> imgPaths = new ArrayList<>();
  private int imageViewIdOne;
  private int imageViewIdTwo;
  private int imageViewIdThree;
  private String img;

  /**
   * getId and setId read and write textViewId, the same field behind getTextViewId and
   * setTextViewId, so the two pairs always agree.
   */
  public int getId() {
    return textViewId;
  }

  public int getImageViewIdOne() {
    return imageViewIdOne;
  }

  public int getImageViewIdThree() {
    return imageViewIdThree;
  }

  public int getImageViewIdTwo() {
    return imageViewIdTwo;
  }

  public String getImg() {
    return img;
  }

  public ArrayList<String> getImgPaths() {
    return imgPaths;
  }

  public int getIsPass() {
    return isPass;
  }

  public int getPosition() {
    return position;
  }

  public String getTestContent() {
    return testContent;
  }

  public String getTestOperational() {
    return testOperational;
  }

  public String getTestPurpose() {
    return testPurpose;
  }

  public String getTestResult() {
    return testResult;
  }

  public int getTextViewId() {
    return textViewId;
  }

  public boolean isTakePhoto() {
    return isTakePhoto;
  }

  public void setId(int id) {
    this.textViewId = id;
  }

  public void setImageViewIdOne(int imageViewIdOne) {
    this.imageViewIdOne = imageViewIdOne;
  }

  public void setImageViewIdThree(int imageViewIdThree) {
    this.imageViewIdThree = imageViewIdThree;
  }

  public void setImageViewIdTwo(int imageViewIdTwo) {
    this.imageViewIdTwo = imageViewIdTwo;
  }

  public void setImg(String img) {
    this.img = img;
  }

  public void setImgPaths(ArrayList<String> imgPaths) {
    this.imgPaths = imgPaths;
  }

  public void setIsPass(int isPass) {
    this.isPass = isPass;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setTakePhoto(boolean takePhoto) {
    isTakePhoto = takePhoto;
  }

  public void setTestContent(String testContent) {
    this.testContent = testContent;
  }

  public void setTestOperational(String testOperational) {
    this.testOperational = testOperational;
  }

  public void setTestPurpose(String testPurpose) {
    this.testPurpose = testPurpose;
  }

  public void setTestResult(String testResult) {
    this.testResult = testResult;
  }

  public void setTextViewId(int textViewId) {
    this.textViewId = textViewId;
  }
}
