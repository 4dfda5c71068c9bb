/*
 * Base for classes that turn an HTML page held in the html field into object fields; subclasses
 * supply parse. getScript pulls out the body of the first script block, and getJavaScriptLines
 * splits it into statements. convert flattens the paragraph text into a lowercase key to value
 * map, and matchValue writes a value into a declared field by reflection. split tokenizes input
 * without failing on null.
 */
package com.huawei.idcservice.domain;

import android.text.TextUtils;

import com.huawei.idcservice.util.Regex;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

/**
 * HTML解析基类
 */
public abstract class HtmlEntry implements IHtmlEntry {
    public static final int CODE_SUCCEEDED = 0;
    private static final String LINE_SEPARATOR = "<->";
    private static final String KEY_VALUE_SEPARATOR = ":";
    /**
     * Matches runs of whitespace, including tabs and line breaks, so trim removes every one of
     * them.
     */
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s*|\t|\r|\n");
    private static final String EMPTY_TEXT = "";
    /**
     * Replaced by convert with flattened text, so its content depends on which helpers ran before.
     */
    protected String html;

    public HtmlEntry(String html) {
        this.html = html;
    }


    /**
     * The HTML is cleaned with the basic whitelist, which drops script blocks, and then parsed
     * again. Each p element's text is appended followed by LINE_SEPARATOR; any exception is logged
     * and yields an empty string.
     */
    private String parseHtml(String originalHtml) {
        String parsedHtml = EMPTY_TEXT;
        try {
            org.jsoup.nodes.Document doc = Jsoup.parse(Jsoup.clean(originalHtml, Whitelist.basic()));
            // 转化为 p 标签的集合
            ArrayList<Element> pElementList = doc.body().getElementsByTag("p");
            StringBuilder sb = new StringBuilder();
            for (Element p : pElementList) {
                sb.append(p.text());
                sb.append(LINE_SEPARATOR);
            }
            parsedHtml = sb.toString();
        } catch (Exception e) {
            Log.d(EMPTY_TEXT, "[" + getClass().getSimpleName() + "] parseHtml e: " + e.getMessage());
        }
        return parsedHtml;
    }

    /**
     * 去除所有空格、制表符、回车换行符
     */
    private String trim(String text) {
        // For example "a b\tc" becomes "abc"; null becomes an empty string.
        if (text != null) {
            Matcher m = WHITESPACE_PATTERN.matcher(text);
            return m.replaceAll("");
        }
        return EMPTY_TEXT;
    }

    @Override
    public final boolean checkHtml() {
        // True only for non-null, non-empty html.
        return !TextUtils.isEmpty(html);
    }

    /**
     * Overwrites html with the flattened text, so getScript must run before this. Because
     * whitespace is removed from the text, keys and values contain no spaces.
     */
    protected Map<String, String> convert() {
        html = parseHtml(html);
        html = trim(html);
        // Empty lines, including those that came from empty paragraphs, are skipped below.
        String[] lines = html.split(LINE_SEPARATOR);
        Map<String, String> map = new HashMap<>(lines.length);
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                // The key is the text before the first colon, lowercased, and the rest is the
                // value, so "Name:A:B" maps "name" to "A:B". Lines with no colon are dropped, and
                // a repeated key keeps the last value.
                int index = line.indexOf(KEY_VALUE_SEPARATOR);
                if (index != -1) {
                    String key = line.substring(0, index).toLowerCase();
                    String value = line.substring(index + 1, line.length());
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * 将script脚本按照分号拆分成单个JavaScript语句，双引号字符串内的分号不作为分隔
     */
    protected List<String> getJavaScriptLines(String javascriptText) {
        List<String> lineList = new ArrayList<>();
        if (javascriptText != null && javascriptText.length() > 0) {
            final int MATCH_NONE = 0;
            final int MATCH_SEMI_COLON = ';';
            final int POINTER_RESET = 0;
            int quoteMatchCount = MATCH_NONE;
            int currentPositionIndex = POINTER_RESET;
            int jsTextLength = javascriptText.length();
            // Counts double quotes so that a semicolon after an odd count is treated as inside a
            // string. For example a="x;y";b=1;c gives a="x;y" and b=1; the trailing c has no
            // semicolon and is not returned.
            for (int i = 0; i < jsTextLength; i++) {
                char ch = javascriptText.charAt(i);
                if ((quoteMatchCount % 2 == 0) && (MATCH_SEMI_COLON == ch)) {// semicolon outside of a double-quoted string
                    String interestedString = javascriptText.substring(currentPositionIndex, i);
                    if (interestedString.contains("\n")) { // 先处理script包含换行符的情况，注意只考虑unix的换行
                        interestedString = interestedString.replace("\n", "");
                    }
                    lineList.add(interestedString);
                    currentPositionIndex = i + 1;
                }

                if ('"' == ch) {
                    quoteMatchCount++;
                }
            }
        }
        return lineList;
    }

    protected String getScript() {
        // Only the first match of Regex.SCRIPT_PATTERN is used; no match gives an empty string.
        Matcher matcher = Regex.SCRIPT_PATTERN.matcher(html);
        if (matcher.find()) {
            String result = matcher.group();
            String temp;
            try {
                // Strips the opening tag through its first > and the first closing tag, leaving
                // only the script body.
                temp = result.replaceFirst("<script[^>]*[>]", EMPTY_TEXT);
                temp = temp.replaceFirst("</script>", EMPTY_TEXT);

                return temp;
            } catch (Exception e) {
                Log.d(EMPTY_TEXT, "[" + getClass().getSimpleName() + "] getScript e: " + e.getMessage());
                return EMPTY_TEXT;
            }
        }
        return EMPTY_TEXT;
    }

    /**
     * 匹配子类成员变量，并赋值
     *
     * @param fieldName  键
     * @param fieldValue 值
     */
    void matchValue(String fieldName, String fieldValue) {
        try {
            // getDeclaredField looks only at fields declared directly on the runtime subclass, not
            // inherited ones. A missing name, or a field that cannot take a String, is logged and
            // leaves the object unchanged.
            Field field = getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, fieldValue);
        } catch (Exception e) {
            Log.d(EMPTY_TEXT, "[" + getClass().getSimpleName() + "] matchValue e: " + e.getMessage());
        }
    }

    /**
     * 避免出现“NullPointerException”
     */
    protected String[] split(String input, String separator) {
        final String defaultText = EMPTY_TEXT;
        // Null arguments become empty strings; the separator is used as a regular expression by
        // String.split.
        if (separator == null) {
            separator = defaultText;
        }
        if (input == null) {
            input = defaultText;
        }
        // 标准化文本格式
        input = Normalizer.normalize(input, Normalizer.Form.NFKC);
        if (input == null) {
            input = defaultText;
        }
        return input.split(separator);
    }
}
