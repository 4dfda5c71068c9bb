/*
 * Collects the ECC commissioning extra settings: smoke detector and its sound alarm, PUE enable
 * and status as ints, and temperature and humidity as strings.
 */
package com.huawei.idcservice.domain.fm800;

/**
 * ECC调测其他信息：烟感、声光告警、PUE以及温湿度
 */
public class FM800OtherInfo {
  private int smoke;
  private int smokeSound;
  private int pueEnable;
  private int pueStatus;
  /**
   * temp and hum stay as text, so no range or unit is checked here.
   */
  private String temp;
  private String hum;

  public void setSmoke(int smoke) {
    this.smoke = smoke;
  }

  public void setSmokeSound(int smokeSound) {
    this.smokeSound = smokeSound;
  }

  public void setPueEnable(int pueEnable) {
    this.pueEnable = pueEnable;
  }

  public void setPueStatus(int pueStatus) {
    this.pueStatus = pueStatus;
  }

  public void setTemp(String temp) {
    this.temp = temp;
  }

  public void setHum(String hum) {
    this.hum = hum;
  }
}
