/*
 * Describes one item of an FM800 installation step and the photos taken for it; instances come
 * from a JSON parser through the empty constructor or from code with name, value and step, and
 * every image change goes through getImages.
 */
package com.huawei.idcservice.domain.fm800;

import java.util.ArrayList;
import java.util.List;

/**
 * FM800安装步骤中的一项：名称、值、在步骤中的序号以及拍摄的照片路径。
 * 以JSON保存在FM800SiteStep中。
 */
public class FM800StepItem {
  private String name;
  private String value;
  private int step;
  private List<String> images = new ArrayList<>();

  /**
   * Used by JSON parsing.
   */
  public FM800StepItem() {
  }

  public FM800StepItem(String name, String value, int step) {
    this.name = name;
    this.value = value;
    this.step = step;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public int getStep() {
    return step;
  }

  public List<String> getImages() {
    // A JSON null for images overwrites the initializer's list, so the list is rebuilt here to
    // keep the add and remove methods from failing.
    if (images == null) {
      images = new ArrayList<>();
    }
    return images;
  }

  public void addImage(String image) {
    getImages().add(image);
  }

  public void addImages(List<String> images) {
    getImages().addAll(images);
  }

  public void removeImage(String image) {
    // Removes only the first matching path, as List.remove(Object) does.
    getImages().remove(image);
  }

  public void removeAllImages() {
    getImages().clear();
  }

  /**
   * Items are the same when they have the same position in the step and the same name.
   */
  @Override
  public boolean equals(Object o) {
    // value and images are ignored, so two items with the same step and name are equal even when
    // their values or photos differ.
    if (this == o) {
      return true;
    }
    if (!(o instanceof FM800StepItem)) {
      return false;
    }
    FM800StepItem other = (FM800StepItem) o;
    return step == other.step && (name == null ? other.name == null : name.equals(other.name));
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals; for example step 2 with a null name gives 31 * 2 + 0 =
    // 62.
    return 31 * step + (name == null ? 0 : name.hashCode());
  }
}
