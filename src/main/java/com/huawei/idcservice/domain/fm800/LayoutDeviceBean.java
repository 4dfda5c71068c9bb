/*
 * Represents one piece of equipment placed in a layout grid and turns a raw text string into such
 * objects. LayoutDeviceParser splits the string into records, each record into nine fields, and
 * fills one bean per valid record; after parsing, every kept bean's total is set to the number of
 * beans kept. Beans are otherwise read through the AbstractEquipment getters, and copy gives a
 * separate bean with the same values.
 */
package com.huawei.idcservice.domain.fm800;

import android.text.TextUtils;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One equipment placed in the micromodule layout: the equipment fields of SingleEquipment plus its
 * row and column in the layout.
 */
public class LayoutDeviceBean extends AbstractEquipment {
  /**
   * Escaped because String.split takes a regex.
   */
  private static final String SEPARATOR_1 = "\\|";
  /**
   * Not escaped: a tilde has no special meaning in a regex.
   */
  private static final String SEPARATOR_2 = "~";
  /**
   * id~name~heightSpan~widthSpan~imageName~subEquipFlag~equipTypeId~row~col
   */
  private static final int FIELD_SIZE = 9;
  /**
   * The number of beans produced by the same parseBeans call, not a field of the record.
   */
  private int total;
  private String id;
  private String name;
  private int widthSpan;
  private int heightSpan;
  private String imageName;
  private int subEquipFlag;
  private String equipTypeId;
  private int row;
  private int col;

  @Override
  public AbstractEquipment copy() {
    // Copies every field including total, row and col; the fields are ints and Strings, so the
    // copy shares nothing mutable with this bean.
    LayoutDeviceBean bean = new LayoutDeviceBean();
    bean.total = this.total;
    bean.id = this.id;
    bean.name = this.name;
    bean.widthSpan = this.widthSpan;
    bean.heightSpan = this.heightSpan;
    bean.imageName = this.imageName;
    bean.subEquipFlag = this.subEquipFlag;
    bean.equipTypeId = this.equipTypeId;
    bean.row = this.row;
    bean.col = this.col;
    return bean;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getWidthSpan() {
    return widthSpan;
  }

  @Override
  public int getHeightSpan() {
    return heightSpan;
  }

  @Override
  public String getEquipTypeId() {
    return equipTypeId;
  }

  @Override
  public String getImageName() {
    return imageName;
  }

  @Override
  public String getHorizontalImageName() {
    // replaceAll changes every ".png" in the name, not only the suffix; "rack.png" becomes
    // "rack_hor.png", and a null or empty name gives "".
    return !TextUtils.isEmpty(imageName) ? imageName.replaceAll("\\.png", "_hor.png") : "";
  }

  @Override
  public String getSmallImageName() {
    return !TextUtils.isEmpty(imageName) ? imageName.replaceAll("\\.png", "_small.png") : "";
  }

  @Override
  public int getTotal() {
    return total;
  }

  @Override
  public int getSubEquipFlag() {
    return subEquipFlag;
  }

  public int getRow() {
    return row;
  }

  public int getCol() {
    return col;
  }

  /**
   * The same equipment at the same place in the layout.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LayoutDeviceBean)) {
      return false;
    }
    LayoutDeviceBean other = (LayoutDeviceBean) o;
    // name, spans, imageName and equipTypeId are ignored: one id at one row and column with the
    // same subEquipFlag counts as the same placement.
    return row == other.row && col == other.col && subEquipFlag == other.subEquipFlag
        && TextUtils.equals(id, other.id);
  }

  @Override
  public int hashCode() {
    // Mixes the same four fields as equals; with a null id, row 1, col 2 and flag 0 it gives ((0 *
    // 31 + 1) * 31 + 2) * 31 + 0 = 1023.
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + row;
    result = 31 * result + col;
    return 31 * result + subEquipFlag;
  }

  /**
   * Parses the layout devices from "|"-separated records of "~"-separated fields.
   */
  public static class LayoutDeviceParser {
    private static int toInt(String value) {
      try {
        // Surrounding spaces are trimmed, so " 3 " gives 3; a field that is not a whole number,
        // such as "2.5", becomes 0 and is logged instead of rejecting the record.
        return Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {
        Log.d("", "LayoutDeviceBean.LayoutDeviceParser#toInt(): " + e);
        return 0;
      }
    }

    /**
     * A record with another field count gives null, which the callers drop.
     */
    private static LayoutDeviceBean parseBean(String rawData) {
      // A record with no tilde, including an empty one between two pipes, is skipped without
      // logging.
      if (TextUtils.isEmpty(rawData) || !rawData.contains(SEPARATOR_2)) {
        return null;
      }
      // The limit -1 keeps trailing empty fields, so a record ending in "~" still counts nine
      // fields, with an empty col that toInt turns into 0.
      String[] fields = rawData.split(SEPARATOR_2, -1);
      if (fields.length != FIELD_SIZE) {
        Log.d("", "LayoutDeviceBean.LayoutDeviceParser#parseBean(): rawData=" + rawData);
        return null;
      }
      LayoutDeviceBean bean = new LayoutDeviceBean();
      bean.id = fields[0];
      bean.name = fields[1];
      // The record stores height before width, the reverse of the field order in this class.
      bean.heightSpan = toInt(fields[2]);
      bean.widthSpan = toInt(fields[3]);
      bean.imageName = fields[4];
      bean.subEquipFlag = toInt(fields[5]);
      bean.equipTypeId = fields[6];
      bean.row = toInt(fields[7]);
      bean.col = toInt(fields[8]);
      return bean;
    }

    public static List<LayoutDeviceBean> parseBeans(String rawData) {
      List<LayoutDeviceBean> beans = new ArrayList<>();
      if (TextUtils.isEmpty(rawData)) {
        return beans;
      }
      // Without a limit, split drops trailing empty strings, so a string ending in "|" gives no
      // extra record.
      String[] records = rawData.split(SEPARATOR_1);
      for (String record : records) {
        LayoutDeviceBean bean = parseBean(record);
        if (bean != null) {
          beans.add(bean);
        }
      }
      // Done after the loop so every bean sees the final count: for "r1|bad|r2" with one malformed
      // record, both kept beans get total 2.
      for (LayoutDeviceBean bean : beans) {
        bean.total = beans.size();
      }
      return beans;
    }
  }
}
