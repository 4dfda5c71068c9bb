/*
 * Holds one piece of equipment described by a text reply and parses such replies. parseBeans
 * splits the reply on '|', reads the first record as a total, and hands each later record to
 * parseBean. parseBean splits the record on '~' into nine positional fields and fills a bean
 * through its setters, and the shared total is then set on every bean. Malformed records yield
 * default-valued beans rather than being dropped, and unparseable numbers fall back to 0. The
 * image-name getters derive variant file names from imageName.
 */
package com.huawei.idcservice.domain.fm800;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.List;

public class SingleEquipment extends AbstractEquipment {
  /**
   * This is backslash-escaped because String.split takes a regular expression, and a bare '|'
   * would match the empty string.
   */
  private static final String SEPARATOR_1 = "\\|";
  private static final String SEPARATOR_2 = "~";
  /**
   * A record must split into exactly this many '~' fields to be parsed.
   */
  private static final int FIELD_SIZE = 9;
  /**
   * Taken from the first record of the reply and the same on every bean from one parseBeans call;
   * it is not the number of beans.
   */
  private int total;
  private String id;
  private String name;
  private int widthSpan;
  private int heightSpan;
  private String imageName;
  private int subEquipFlag;
  private int passFlag;
  /**
   * The id of equipment type.
   */
  private String equipTypeId;
  private int intelligentFlag;

  public SingleEquipment() {
  }

  @Override
  public AbstractEquipment copy() {
    // Builds a new instance through the setters, one per field. A field added to this class is
    // lost on copy unless it is also set here.
    SingleEquipment singleEquipment = new SingleEquipment();
    singleEquipment.setTotal(this.total);
    singleEquipment.setId(this.id);
    singleEquipment.setName(this.name);
    singleEquipment.setHeightSpan(this.heightSpan);
    singleEquipment.setWidthSpan(this.widthSpan);
    singleEquipment.setImageName(this.imageName);
    singleEquipment.setSubEquipFlag(this.subEquipFlag);
    singleEquipment.setPassFlag(this.passFlag);
    singleEquipment.setEquipTypeId(this.equipTypeId);
    singleEquipment.setIntelligentFlag(this.intelligentFlag);
    return singleEquipment;
  }

  @Override
  public String getEquipTypeId() {
    return equipTypeId;
  }

  @Override
  public int getHeightSpan() {
    return heightSpan;
  }

  @Override
  public String getHorizontalImageName() {
    // replaceAll swaps every ".png" for "_hor.png", so "rack.png" becomes "rack_hor.png". A name
    // without ".png" comes back unchanged, and a null or empty name gives "".
    return !TextUtils.isEmpty(imageName) ? imageName.replaceAll("\\.png", "_hor.png") : "";
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getImageName() {
    return imageName;
  }

  public int getIntelligentFlag() {
    return intelligentFlag;
  }

  @Override
  public String getName() {
    return name;
  }

  public int getPassFlag() {
    return passFlag;
  }

  @Override
  public String getSmallImageName() {
    // Same rule with "_small.png": "rack.png" becomes "rack_small.png".
    return !TextUtils.isEmpty(imageName) ? imageName.replaceAll("\\.png", "_small.png") : "";
  }

  @Override
  public int getSubEquipFlag() {
    return subEquipFlag;
  }

  @Override
  public int getTotal() {
    return total;
  }

  @Override
  public int getWidthSpan() {
    return widthSpan;
  }

  public void setEquipTypeId(String equipTypeId) {
    this.equipTypeId = equipTypeId;
  }

  public void setHeightSpan(int heightSpan) {
    this.heightSpan = heightSpan;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImageName(String imageName) {
    this.imageName = imageName;
  }

  public void setIntelligentFlag(int intelligentFlag) {
    this.intelligentFlag = intelligentFlag;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPassFlag(int passFlag) {
    this.passFlag = passFlag;
  }

  public void setSubEquipFlag(int subEquipFlag) {
    this.subEquipFlag = subEquipFlag;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public void setWidthSpan(int widthSpan) {
    this.widthSpan = widthSpan;
  }

  @NonNull
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("SingleEquipment{");
    sb.append("total=").append(total);
    sb.append(", id='").append(id).append('\'');
    sb.append(", name='").append(name).append('\'');
    sb.append(", widthSpan=").append(widthSpan);
    sb.append(", heightSpan=").append(heightSpan);
    sb.append(", imageName='").append(imageName).append('\'');
    sb.append(", subEquipFlag=").append(subEquipFlag);
    sb.append(", passFlag=").append(passFlag);
    sb.append(", equipTypeId='").append(equipTypeId).append('\'');
    sb.append(", intelligentFlag=").append(intelligentFlag);
    sb.append('}');
    return sb.toString();
  }

  public static class SingleEquipmentParser {
    private static SingleEquipment parseBean(String rawData) {
      // A blank record, or one without '~', yields a bean with all defaults, which the caller
      // still adds to the list.
      if (TextUtils.isEmpty(rawData) || !rawData.contains(SEPARATOR_2)) {
        Log.d("", "SingleEquipment.SingleEquipmentParser#parseBean(): rawData=" + rawData);
        return new SingleEquipment();
      }
      // String.split drops trailing empty strings, so a record whose last fields are empty, such
      // as one ending in "~", has fewer than nine fields and is rejected below.
      String[] fields = rawData.split(SEPARATOR_2);
      SingleEquipment bean = new SingleEquipment();
      if (fields.length != FIELD_SIZE) {
        Log.d("", "SingleEquipment.SingleEquipmentParser#parseBean(): rawData=" + rawData);
        return bean;
      }

      // Positions are 0 id, 1 name, 2 height span, 3 width span, 4 image name, 5 sub-equipment
      // flag, 6 pass flag, 7 equipment type id, 8 intelligent flag. Height comes before width.
      bean.setId(fields[0]);
      bean.setName(fields[1]);

      // Each numeric field falls back to 0 when it is not an integer, and the rest of the record
      // is still parsed.
      int heightSpan = 0;
      try {
        heightSpan = Integer.parseInt(fields[2]);
      } catch (NumberFormatException e) {
        Log.d("", "SingleEquipment.SingleEquipmentParser#parseBean(): " + e);
      }
      bean.setHeightSpan(heightSpan);

      int widthSpan = 0;
      try {
        widthSpan = Integer.parseInt(fields[3]);
      } catch (NumberFormatException e) {
        Log.d("", "SingleEquipment.SingleEquipmentParser#parseBean(): " + e);
      }
      bean.setWidthSpan(widthSpan);

      bean.setImageName(fields[4]);

      int subEquipFlag = 0;
      try {
        subEquipFlag = Integer.parseInt(fields[5]);
      } catch (NumberFormatException e) {
        Log.d("", "SingleEquipment.SingleEquipmentParser#parseBean(): " + e);
      }
      bean.setSubEquipFlag(subEquipFlag);

      int passFlag = 0;
      try {
        passFlag = Integer.parseInt(fields[6]);
      } catch (NumberFormatException e) {
        Log.d("", "SingleEquipment.SingleEquipmentParser#parseBean(): " + e);
      }
      bean.setPassFlag(passFlag);

      bean.setEquipTypeId(fields[7]);

      int intelligentFlag = 0;
      try {
        intelligentFlag = Integer.parseInt(fields[8]);
      } catch (NumberFormatException e) {
        Log.d("", "SingleEquipment.SingleEquipmentParser#parseBean(): " + e);
      }
      bean.setIntelligentFlag(intelligentFlag);

      return bean;
    }

    /**
     * Parses {@code rawData} to SingleEquipmentBeans.
     *
     * @param rawData raw data
     * @return SingleEquipmentBeans
     */
    public static List<SingleEquipment> parseBeans(String rawData) {
      if (TextUtils.isEmpty(rawData)) {
        return new ArrayList<>(0);
      }
      // Record 0 is the total and each later record is one piece of equipment.
      // "2|A1~Rack~2~1~rack.png~0~1~T01~1|B2~..." gives a total of 2 and one bean per later
      // record.
      String[] records = rawData.split(SEPARATOR_1);
      final int totalPosition = 0;
      // A reply holding only a total, such as "3" or "3|" (split drops the trailing empty string),
      // yields an empty list.
      if (records.length < 2) {
        return new ArrayList<>(0);
      }
      final int beginPosition = 1;
      List<SingleEquipment> strings = new ArrayList<>(records.length - beginPosition);
      int totalValue = 0;
      try {
        // A non-numeric total leaves 0 on every bean.
        totalValue = Integer.parseInt(records[totalPosition]);
      } catch (NumberFormatException e) {
        Log.d("", "GroupEquipment.GroupEquipmentParser#parseBeans(): " + e);
      }
      // Malformed records are kept as default beans, so the list size always equals records.length
      // - 1 and positions line up with the reply.
      for (int i = 1; i < records.length; i++) {
        SingleEquipment bean = parseBean(records[i]);
        bean.setTotal(totalValue);
        strings.add(bean);
      }
      return strings;
    }
  }
}
