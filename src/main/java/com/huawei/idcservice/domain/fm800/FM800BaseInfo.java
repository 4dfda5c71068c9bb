/*
 * Collects the ECC commissioning base settings as strings: module name, date, time, time zone
 * index and name, and the daylight-saving switch; the class has setters only, and nothing in it
 * reads the values back.
 */
package com.huawei.idcservice.domain.fm800;

/**
 * ECC调测基本信息：模块名、日期、时间、时区及夏令时
 */
public class FM800BaseInfo {
  private String moduleName;
  private String date;
  private String time;
  /**
   * zoneIndex and timeZone are separate strings; setting one does not update the other.
   */
  private String zoneIndex;
  private String timeZone;
  private String summerEnable;

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public void setZoneIndex(String zoneIndex) {
    this.zoneIndex = zoneIndex;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public void setSummerEnable(String summerEnable) {
    this.summerEnable = summerEnable;
  }
}
