package com.huawei.idcservice.util;

import java.util.regex.Pattern;

/**
 * Compiled patterns shared by the page parsers and the input checks.
 */
public final class Regex {
    /** A script block of a device page, tags included. */
    public static final Pattern SCRIPT_PATTERN = Pattern.compile("<script[^>]*>[\\s\\S]*?</script>");

    /** A double-quoted string, quotes included. */
    public static final Pattern QUOTED_STRING = Pattern.compile("\"[^\"]*\"");

    /** id~typeId~name~fatherId~dispAsGroup~typeName: one "|"-separated record of AllEquipsResponse */
    public static final Pattern EQUIPMENT_PATTERN =
            Pattern.compile("([^~|]*)~([^~|]*)~([^~|]*)~([^~|]*)~([^~|]*)~([^~|\"]*)");

    /** equipId|equipName|sigId|sigName */
    public static final Pattern ELECTRONIC_LABEL_EQUIPMENT_PATTERN =
            Pattern.compile("([^|]*)\\|([^|]*)\\|([^|]*)\\|([^|\"]*)");

    /** State word ("online", "offline", ...) followed by five more fields; the sixth is the reserve. */
    public static final Pattern USER_STATE =
            Pattern.compile("([a-z]+)\\|([^|]*)\\|([^|]*)\\|([^|]*)\\|([^|]*)\\|(\\d*)");

    /** Dotted IPv4 address, whole text. */
    public static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /** Port 0..65535, whole text. */
    public static final Pattern PORT_PATTERN = Pattern.compile(
            "^(6553[0-5]|655[0-2]\\d|65[0-4]\\d{2}|6[0-4]\\d{3}|[1-5]\\d{4}|[1-9]\\d{0,3}|0)$");

    /** Decimal number with a fraction. */
    public static final Pattern FIRST_PATTERN = Pattern.compile("^[-+]?\\d+\\.\\d+$");

    /** Whole number. */
    public static final Pattern SECOND_PATTERN = Pattern.compile("^[-+]?\\d+$");

    /**
     * Private, so the class only serves as a holder of its constants.
     */
    private Regex() {
    }
}
