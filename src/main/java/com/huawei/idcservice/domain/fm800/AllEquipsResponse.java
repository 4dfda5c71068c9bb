/*
 * Splits a '|'-delimited list into Equipment objects, each parsing its own piece, and keeps only
 * those whose isValid() is true; null or empty text leaves the list empty rather than null.
 */
package com.huawei.idcservice.domain.fm800;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AllEquipsResponse {
    private String text;
    private List<Equipment> equipments = new ArrayList<>(78);

    public AllEquipsResponse(String text) {
        this.text = text;
        parse();
    }

    private void parse() {
        if (TextUtils.isEmpty(this.text)) {
            return;
        }
        // Each '|'-separated piece must hold a whole Equipment record, because Equipment parses
        // its text on its own.
        String[] equipTexts = this.text.split("\\|");
        for (String equipText : equipTexts) {
            Equipment equipment = new Equipment(equipText);
            if (!equipment.isValid()) {
                continue;
            }
            equipments.add(equipment);
        }
    }

    public List<Equipment> getEquipments() {
        return equipments;
    }

    public String getText() {
        return text;
    }
}
