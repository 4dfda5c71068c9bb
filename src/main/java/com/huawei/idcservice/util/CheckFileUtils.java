package com.huawei.idcservice.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression validation tools       <br>
 */
public class CheckFileUtils {
    /**
     * Matches any path containing "..", a slash or backslash followed by a dot (so "/.hidden"
     * too), a dot followed by a slash, or exactly ".".
     */
    private static final Pattern TRAVERSAL_PATTERN = Pattern.compile("(.*" + "([/\\\\]{1}[\\.\\.]{1,2}|[\\.\\.]{1,2}[/\\\\]{1}|\\.\\.).*|\\.)");


    /**
     * Text normalization processing and regular expression validation
     *
     * @param src String to be processed
     * @return If successful, the normalized string is returned; otherwise, null is returned
     */
    public static String normalizeSafe(String src) {
        String afterNormalize;
        Pattern pattern;
        boolean isMatched;
        // NFKC folds full-width and compatibility forms of dots and slashes before the check.
        afterNormalize = Normalizer.normalize(src, Normalizer.Form.NFKC);
        // Allows ASCII letters, digits, space, common ASCII punctuation without backslash, and
        // ideographs U+4E00 to U+9FA5; an empty string fails as well.
        pattern = Pattern.compile("^[-=\\[\\];\\'," +
                "./ ~!@#$%^&*()_+\"{}|:<>?0-9A-Za-z\\u4e00-\\u9fa5]+$");
        isMatched = pattern.matcher(afterNormalize).matches();
        if (isMatched) {
            return afterNormalize;
        } else {
            return null;
        }

    }
    /**
     * Verify the validity of the file path
     *
     * @param src
     * @return file
     * @throws FileNotFoundException If the file path does not pass the security check, an exception is thrown
     */
    public static File validateFile(String src) throws FileNotFoundException {
        String afterNormalize;
        try {
            // The traversal check runs on the raw input, then the character whitelist; both
            // normalize with NFKC first.
            if (!isSafePath(src)) {
                throw new FileNotFoundException("FileNotFoundException: File path has problem!");
            }
            afterNormalize = normalizeSafe(src);
            if (afterNormalize == null) {
                throw new FileNotFoundException("FileNotFoundException: File path has problem!");
            }
            File file = new File(afterNormalize);
            // Accepts only when the canonical path equals the raw input, so relative paths,
            // symlinked paths or input altered by normalization are rejected.
            if (file.getCanonicalPath().equals(src)) {
                return file;
            }
        } catch (IOException e) {
            throw new FileNotFoundException("FileNotFoundException: File path has problem!");
        }
        throw new FileNotFoundException("FileNotFoundException: File path has problem!");
    }
    /**
     * Requirements for processing file paths
     *
     * @param src String to be processed
     * @return Returns true if the check is successful; otherwise false.
     */
    public static boolean isSafePath(String src) {
        String afterNormalize;
        Matcher matcher;
        boolean isMatched;
        afterNormalize = Normalizer.normalize(src, Normalizer.Form.NFKC);
        matcher = TRAVERSAL_PATTERN.matcher(afterNormalize);
        isMatched = matcher.matches();
        return !isMatched;
    }
    /**
     * Same as {@link #validateFile(String)}.
     */
    public static File checkFile(String src) throws FileNotFoundException {
        return validateFile(src);
    }

    /**
     * Same as {@link #validateFile(String)}.
     */
    public static File getCheckedFile(String src) throws FileNotFoundException {
        return validateFile(src);
    }

    /**
     * Same as {@link #validateFile(String)}.
     */
    public static File getFile(String src) throws FileNotFoundException {
        return validateFile(src);
    }

    /**
     * Same as {@link #validateFile(String)}.
     */
    public static File getValidFile(String src) throws FileNotFoundException {
        return validateFile(src);
    }

    /**
     * True when the path passes both the traversal check and the character check.
     */
    public static boolean isValidPath(String src) {
        return src != null && isSafePath(src) && normalizeSafe(src) != null;
    }

    /**
     * The normalized path
     *
     * @param src path to be processed
     * @return the normalized path
     * @throws FileNotFoundException If the path does not pass the security check
     */
    public static String normalizePath(String src) throws FileNotFoundException {
        if (!isValidPath(src)) {
            throw new FileNotFoundException("FileNotFoundException: File path has problem!");
        }
        return normalizeSafe(src);
    }
}
