/*
 * Builds an electronic label from a text block. Unless the version code is one of two listed ones,
 * the block is first unwrapped from an HTML-encoded field. It is then cut into lines, and each
 * name=value line fills the matching String field through reflection. Parsing runs once, in the
 * two-argument constructor; the no-argument constructor leaves every field null.
 */
package com.huawei.idcservice.domain.fm800;

import android.text.Html;
import android.text.TextUtils;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ElectronicLabel {
    private String eccVersionCode;
    private String text;
    private String boardType;
    private String item;
    private String description;
    private String archivesInfoVersion;
    private String barCode;

    public ElectronicLabel() {
    }

    public ElectronicLabel(String text, String eccVersionCode) {
        this.text = text;
        this.eccVersionCode = eccVersionCode;
        parse();
    }

    private void parse() {
        String text = this.text;
        boolean versionPreprocess = false;
        // For these two version codes the text is used as it is; any other code, including null,
        // goes through preprocess first.
        if ("V100R001C00".equals(eccVersionCode)) {
            versionPreprocess = true;
        }
        if ("V100R001C10".equals(eccVersionCode)) {
            versionPreprocess = true;
        }
        if (!versionPreprocess) {
            text = preprocess(text);
        }
        List<String> lines = parseLines(text);
        for (String s : lines) {
            parseLine(s);
        }
    }

    // 按字段名匹配该行，并通过反射把"="后的值写入对应字段
    private void parseLine(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        String lowerCaseString = s.toLowerCase(Locale.ENGLISH);
        // Every declared field is a candidate, including text and eccVersionCode. The first field
        // in the array whose lowercased name occurs anywhere in the lowercased line is chosen, so
        // "BarCode=2102" matches barCode.
        Field[] fields = ElectronicLabel.class.getDeclaredFields();
        Field targetField = null;
        for (Field field : fields) {
            String name = field.getName();
            if (lowerCaseString.contains(name.toLowerCase(Locale.ENGLISH))) {
                targetField = field;
                break;
            }
        }
        if (targetField == null) {
            return;
        }
        if (!s.contains("=")) {
            return;
        }
        // Only split[1] is stored, so "Item=A=B" sets item to "A". "Item=" splits to one element,
        // because trailing empty strings are dropped, and sets nothing.
        String[] split = s.split("=");
        if (split.length < 2) {
            return;
        }
        targetField.setAccessible(true);
        try {
            targetField.set(this, split[1]);
        } catch (IllegalAccessException e) {
            // A failed write is logged, and the field keeps its earlier value.
            Log.e("", e.getMessage());
        }
    }

    private List<String> parseLines(String text) {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            // Null or empty input gets an immutable empty list.
            return Collections.emptyList();
        }
        char[] chars = text.toCharArray();
        StringBuilder sb = new StringBuilder();
        // Only text ended by '\n' is collected, and characters after the last newline are never
        // added; this is why preprocess ends every piece with '\n'.
        char sign = '\n';
        for (char c : chars) {
            if (c != sign) {
                sb.append(c);
            } else {
                String s = sb.toString().trim().replace("\r", "");
                if (!TextUtils.isEmpty(s)) {
                    // Trimmed lines of two characters or fewer are dropped, so "a=" is ignored.
                    if ((s.length() > 2)) {
                        lines.add(s);
                    }
                }
                sb = new StringBuilder();
            }
        }
        return lines;
    }

    /**
     * Takes the third '|'-separated field, splits it on the "&#10;" entity and decodes HTML in
     * each piece. The pieces are rejoined with '\n' so parseLines sees real lines. With fewer than
     * three fields it returns "", and no field is set.
     */
    private String preprocess(String text) {
        String[] split = text.split("\\|");
        if (split.length <= 2) {
            return "";
        }
        split = split[2].split("&#10;");
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            CharSequence cs = Html.fromHtml(s);
            sb.append(cs);
            sb.append("\n");
        }
        return sb.toString();
    }

    public String getArchivesInfoVersion() {
        return archivesInfoVersion;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getBoardType() {
        return boardType;
    }

    public String getDescription() {
        return description;
    }

    public String getEccVersionCode() {
        return eccVersionCode;
    }

    public String getItem() {
        return item;
    }

    public String getText() {
        return text;
    }
}
