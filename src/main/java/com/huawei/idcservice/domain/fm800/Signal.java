/*
 * Parses one caret-delimited signal record when constructed and exposes its parts through getters.
 * The constructor hands the text to parse, which splits off the trailing five numeric caret
 * fields. parseLeft reads the leading type, then the id, full name, unit and a block of name=value
 * enumeration entries. parseRight then reads the current value, picks the matching entry from the
 * list parseLeft built, and reads four more numbers, so the left part must be parsed first.
 * Integer fields start at Integer.MIN_VALUE as an "unset" marker, and isValid checks that every
 * field was filled.
 */
package com.huawei.idcservice.domain.fm800;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class Signal represents the signal read from FM800.
 */
public class Signal {
  private static final String EQUALS_REGEX = "=";
  /**
   * Group 1 is everything before the last five caret-prefixed integers, and group 2 is those five;
   * the greedy .+ keeps all earlier carets in group 1. For "2^0037^Fan State^%^2&NO
   * RUN=0&RUNNING=1^1^0^1^2^0", group 2 is "^1^0^1^2^0".
   */
  private static final Pattern RECORD_PATTERN = Pattern.compile("(.+)((\\^(\\d+)){5})$");
  // example: 2^0037^05^1^
  private static final Pattern TYPE_PATTERN = Pattern.compile("^(\\d+)\\^");
  // example: ^38^50^0~2~4~
  private static final Pattern CARET_FIELD_PATTERN = Pattern.compile("\\^([^\\^]+)");
  // example: ^2&NO RUN=0&RUNNING=1
  // description: first character "2" represents the number of enumerated values,
  // following are enumerated values, a total of two values,
  // use the symbol "=" identifier, "=" before the content for the signal name,
  // "=" after the content is the value.
  private static final Pattern ENUM_COUNT_PATTERN = Pattern.compile("^(\\d+)&");
  /**
   * Each match is one name=value entry that follows an ampersand. The leading count is not matched
   * because no '&' comes before it.
   */
  private static final Pattern AMPERSAND_ENUM_PATTERN = Pattern.compile("&([^&]+)");
  private final String text;
  /**
   * Integer.MIN_VALUE marks this field and the other int fields as not yet parsed, and isValid
   * relies on that marker.
   */
  private int type = Integer.MIN_VALUE;
  private String id;
  private String fullName;
  private String unit;
  /**
   * Entries are kept in wire order. The list stays null when the record or its enum block is
   * missing, but it is an empty list when the block has no usable entries.
   */
  private List<Enu> enuList;
  private int enumNumber = Integer.MIN_VALUE;
  private Enu currentEnum;
  private int currentEnumValue = Integer.MIN_VALUE;
  private int authority = Integer.MIN_VALUE;
  private int ctrlFlag = Integer.MIN_VALUE;
  private int level = Integer.MIN_VALUE;
  private int unknown = Integer.MIN_VALUE;

  /**
   * Instantiates a new Signal by raw data {@code text}.
   *
   * @param text raw data
   */
  public Signal(String text) {
    // The text field is assigned before parse because parse reads it.
    this.text = text;
    this.parse();
  }

  private Enu findEnuByName(String name) {
    if (TextUtils.isEmpty(name) || enuList == null || enuList.isEmpty()) {
      return null;
    }
    Enu entry = null;
    for (Enu enuType : enuList) {
      if (enuType != null && name.equals(enuType.name)) {
        entry = enuType;
        break;
      }
    }
    return entry;
  }

  private List<Enu> findEnuByValue(String value) {
    if (TextUtils.isEmpty(value) || enuList == null || enuList.isEmpty()) {
      return null;
    }
    List<Enu> entryList = new ArrayList<>();
    for (Enu enuType : enuList) {
      if (enuType != null && value.equals(enuType.value)) {
        entryList.add(enuType);
      }
    }
    return entryList;
  }

  /**
   * When the text is empty or does not end in five numeric caret fields, this returns with every
   * field left unset, so isValid is false.
   */
  private void parse() {
    if (TextUtils.isEmpty(this.text)) {
      return;
    }
    Matcher matcher = RECORD_PATTERN.matcher(this.text);
    if (!matcher.find()) {
      return;
    }
    // LeftPart is type, id, fullName, unit and enumerated values
    // RightPart is current enumerated value and other properties
    String leftPart = matcher.group(1);
    parseLeft(leftPart);
    String rightPart = matcher.group(2);
    parseRight(rightPart);
  }

  private void parseLeft(String leftPart) {
    if (TextUtils.isEmpty(leftPart)) {
      return;
    }
    // extract type {@link #type}
    Matcher headMatcher = TYPE_PATTERN.matcher(leftPart);
    // The leading number has no caret before it, so it is read here, and the caret-field scan
    // below skips it.
    if (headMatcher.find()) {
      this.type = Integer.parseInt(headMatcher.group(1));
    }

    // extract id, fullName, unit and enumNumber
    Matcher caretMatcher = CARET_FIELD_PATTERN.matcher(leftPart);
    // Caret fields are taken in order: id, full name, unit, enum block. An empty segment such as
    // "^^" does not match [^^]+, so an empty unit shifts the enum block into unit and leaves
    // fields[3] null. In the example, id is "0037", full name is "Fan State" and unit is "%".
    String[] fields = new String[4];
    for (int i = 0; (caretMatcher.find() && i < fields.length); i++) {
      fields[i] = caretMatcher.group(1);
    }
    this.id = fields[0];
    this.fullName = fields[1];
    this.unit = fields[2];
    // Without an enum block, enuList and enumNumber stay unset.
    if (fields[3] == null) {
      return;
    }

    // extract total number of enumerated values
    Matcher enumCountMatcher = ENUM_COUNT_PATTERN.matcher(fields[3]);
    if (enumCountMatcher.find()) {
      this.enumNumber = Integer.parseInt(enumCountMatcher.group(1));
    }
    Matcher enumValueMatcher = AMPERSAND_ENUM_PATTERN.matcher(fields[3]);
    List<String> enumerates = new ArrayList<>();
    // At most enumNumber entries are kept and any extra entries are ignored. When no count was
    // found, the bound is Integer.MIN_VALUE, so no entries are kept. For "2&NO RUN=0&RUNNING=1",
    // both "NO RUN=0" and "RUNNING=1" are taken.
    for (int i = 0; (enumValueMatcher.find() && i < this.enumNumber); i++) {
      enumerates.add(enumValueMatcher.group(1));
    }

    this.enuList = new ArrayList<>(enumerates.size());
    for (String emun : enumerates) {
      if (TextUtils.isEmpty(emun)) {
        continue;
      }
      // Only the first two '=' parts are used, so "A=B=C" gives name A and value B. An entry
      // without '=' gets a null value and can never become the current entry.
      String[] split = emun.split(EQUALS_REGEX);
      String name = split.length > 0 ? split[0] : null;
      String value = split.length > 1 ? split[1] : null;
      Enu Enu = new Enu(name, value);
      this.enuList.add(Enu);
    }
  }

  private void parseRight(String rightPart) {
    if (TextUtils.isEmpty(rightPart)) {
      return;
    }
    Matcher caretMatcher = CARET_FIELD_PATTERN.matcher(rightPart);
    // The five numbers are, in order, the current value, authority, control flag, level and the
    // last field. For "^1^0^1^2^0" the current value is 1, authority 0, control flag 1 and level
    // 2.
    String[] fields = new String[5];
    for (int i = 0; (caretMatcher.find() && i < fields.length); i++) {
      fields[i] = caretMatcher.group(1);
    }
    // extract current enumerated values and other property values
    try {
      this.currentEnumValue = Integer.parseInt(fields[0]);
    } catch (NumberFormatException e) {
      // RECORD_PATTERN guarantees digits, so this catch handles a value too large for int, which
      // is recorded as Integer.MAX_VALUE rather than the unset marker.
      this.currentEnumValue = Integer.MAX_VALUE;
    }
    // The lookup compares raw strings, so "01" does not match an entry with value "1". When
    // several entries share a value, the first in wire order wins. In the example, "1" selects
    // RUNNING.
    List<Enu> enuList = this.findEnuByValue(fields[0]);
    if (enuList != null && !enuList.isEmpty()) {
      this.currentEnum = enuList.get(0);
    }
    try {
      this.authority = Integer.parseInt(fields[1]);
    } catch (Exception e) {
      this.currentEnumValue = Integer.MAX_VALUE;
    }
    try {
      this.ctrlFlag = Integer.parseInt(fields[2]);
    } catch (Exception e) {
      this.currentEnumValue = Integer.MAX_VALUE;
    }
    try {
      this.level = Integer.parseInt(fields[3]);
    } catch (Exception e) {
      this.currentEnumValue = Integer.MAX_VALUE;
    }
    try {
      this.unknown = Integer.parseInt(fields[4]);
    } catch (Exception e) {
      this.currentEnumValue = Integer.MAX_VALUE;
    }

  }

  public int getAuthority() {
    return authority;
  }

  public int getCtrlFlag() {
    return ctrlFlag;
  }

  public Enu getCurrentEnum() {
    return currentEnum;
  }

  public int getCurrentEnumValue() {
    return currentEnumValue;
  }

  public List<Enu> getEnuList() {
    return this.enuList;
  }

  public int getEnumNumber() {
    return enumNumber;
  }

  public String getFullName() {
    return fullName;
  }

  public String getId() {
    return id;
  }

  public int getLevel() {
    return level;
  }

  public String getText() {
    return text;
  }

  public int getType() {
    return type;
  }

  public String getUnit() {
    return unit;
  }

  public int getUnknown() {
    return unknown;
  }

  /**
   * Returns {@code true} if this object is valid.
   *
   * @return {@code true} if this object is valid. {@code false} otherwise
   */
  public boolean isValid() {
    // Any field left at its unset marker, or a current value with no matching entry, makes the
    // signal invalid. An empty enuList still counts as present.
    return this.type != Integer.MIN_VALUE
        && this.id != null
        && this.fullName != null
        && this.unit != null
        && this.enuList != null
        && this.enumNumber != Integer.MIN_VALUE
        && this.currentEnum != null
        && this.currentEnumValue != Integer.MIN_VALUE
        && this.authority != Integer.MIN_VALUE
        && this.ctrlFlag != Integer.MIN_VALUE
        && this.level != Integer.MIN_VALUE
        && this.unknown != Integer.MIN_VALUE;
  }

  @NonNull
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Signal{");
    sb.append("text='").append(text).append('\'');
    sb.append(", type=").append(type);
    sb.append(", id='").append(id).append('\'');
    sb.append(", fullName='").append(fullName).append('\'');
    sb.append(", unit='").append(unit).append('\'');
    sb.append(", enuList=").append(enuList);
    sb.append(", enumNumber=").append(enumNumber);
    sb.append(", currentEnum=").append(currentEnum);
    sb.append(", authority=").append(authority);
    sb.append(", ctrlFlag=").append(ctrlFlag);
    sb.append(", level=").append(level);
    sb.append(", unknown=").append(unknown);
    sb.append('}');
    return sb.toString();
  }

  public static class Enu {
    public final String name;
    public final String value;

    public Enu(String name, String value) {
      this.name = name;
      this.value = value;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("Enu{");
      sb.append("name='").append(name).append('\'');
      sb.append(", value='").append(value).append('\'');
      sb.append('}');
      return sb.toString();
    }
  }
}
