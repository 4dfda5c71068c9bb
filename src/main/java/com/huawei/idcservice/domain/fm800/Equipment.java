/*
 * Models one equipment record. On construction, the shared EQUIPMENT_PATTERN parses the text into
 * id, type id, name, father id, display-as-group value and type name. isValid() tells callers
 * whether the parse filled all six, getDescription builds a localized multi-line summary, and
 * copy() clones the current state. The setters change fields directly without reparsing, so text
 * and fields can disagree after edits.
 */
package com.huawei.idcservice.domain.fm800;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.idcservice.R;
import com.huawei.idcservice.intf.Copyable;
import com.huawei.idcservice.util.Regex;

import java.io.Serializable;
import java.util.regex.Matcher;

public class Equipment implements Serializable, Copyable<Equipment> {
    private String text;

    private String id;
    private String typeId;
    private String name;
    private String fatherId;
    private String dispAsGroup;
    private String typeName;

    public Equipment(String text) {
        this.text = text;
        parse();
    }

    private void parse() {
        // Null or empty text skips parsing, which leaves all six fields null and isValid() false.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Matcher matcher = Regex.EQUIPMENT_PATTERN.matcher(text);
        if (!matcher.find()) {
            return;
        }
        // Groups 1 to 6 map to the fields in this order, and only the first match in the text is
        // read.
        this.id = matcher.group(1);
        this.typeId = matcher.group(2);
        this.name = matcher.group(3);
        this.fatherId = matcher.group(4);
        this.dispAsGroup = matcher.group(5);
        this.typeName = matcher.group(6);
    }

    /**
     * Joins four localized labels with name, id, type name and type id, one per line with no
     * trailing newline; a null field appears as "null".
     */
    public String getDescription(Context context) {
        return context.getString(R.string.fm800_micro_item_device_name) + name + "\n" +
                context.getString(R.string.fm800_micro_item_device_id) + id + "\n" +
                context.getString(R.string.fm800_micro_item_device_type_name) + typeName + "\n" +
                context.getString(R.string.fm800_micro_item_device_type_id) + typeId;
    }

    public String getDispAsGroup() {
        return dispAsGroup;
    }

    public String getFatherId() {
        return fatherId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Requires all six parsed fields; AllEquipsResponse relies on this to drop records that did
     * not parse.
     */
    public boolean isValid() {
        return id != null
                && typeId != null
                && name != null
                && fatherId != null
                && dispAsGroup != null
                && typeName != null;
    }

    public void setDispAsGroup(String dispAsGroup) {
        this.dispAsGroup = dispAsGroup;
    }

    public void setFatherId(String fatherId) {
        this.fatherId = fatherId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces only the text; the parsed fields are not recomputed.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @NonNull
    @Override
    public String toString() {
        return "Equipment{" +
                "text='" + text + '\'' +
                ", id='" + id + '\'' +
                ", typeId='" + typeId + '\'' +
                ", name='" + name + '\'' +
                ", fatherId='" + fatherId + '\'' +
                ", dispAsGroup='" + dispAsGroup + '\'' +
                ", typeName='" + typeName + '\'' +
                '}';
    }

    @Override
    public Equipment copy() {
        // The constructor reparses text, but the assignments below then overwrite every field.
        // Values changed by setters are therefore carried into the copy instead of the reparsed
        // ones.
        Equipment equipment = new Equipment(text);
        equipment.text = this.text;
        equipment.id = this.id;
        equipment.typeId = this.typeId;
        equipment.name = this.name;
        equipment.fatherId = this.fatherId;
        equipment.dispAsGroup = this.dispAsGroup;
        equipment.typeName = this.typeName;
        return equipment;
    }
}
