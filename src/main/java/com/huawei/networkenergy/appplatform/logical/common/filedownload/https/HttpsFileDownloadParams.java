/*
 * Holds the settings for one HTTPS file upload: the file path, a content string sent as
 * PwdInputImport, and parallel and decompress flags that take EnableList values; UrlType selects
 * the endpoint.
 */
package com.huawei.networkenergy.appplatform.logical.common.filedownload.https;

public class HttpsFileDownloadParams {
    public interface EnableList {
        int ENABLE = 1;

        int DISABLE = 0;
    }

    /**
     * Compared with UrlType.getStartType in HttpsFileDownload.start; any value other than
     * FILE_DOWNLOAD_DEPRECATED_URL selects the current endpoint.
     */
    public static final int FILE_DOWNLOAD_DEPRECATED_URL = 0;

    public static final int FILE_DOWNLOAD_CURRENT_URL = 1;

    private String mFileName;

    private String mContent;

    private int mIsParallel;

    private int mIsDecompress;

    /**
     * Defaults are empty content, parallel off and decompression on.
     */
    public HttpsFileDownloadParams(String mFileName) {
        this.mFileName = mFileName;
        this.mContent = "";
        this.mIsParallel = EnableList.DISABLE;
        this.mIsDecompress = EnableList.ENABLE;
    }

    public String getContent() {
        return mContent;
    }

    public String getFileName() {
        return mFileName;
    }

    public int getIsDecompress() {
        return mIsDecompress;
    }

    public int getIsParallel() {
        return mIsParallel;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setIsDecompress(int isDecompress) {
        this.mIsDecompress = isDecompress;
    }

    public void setIsParallel(int isParallel) {
        this.mIsParallel = isParallel;
    }

    /**
     * Wraps the endpoint choice without checking it against the two constants above.
     */
    public static class UrlType {
        private int mStartType;

        public UrlType(int startType) {
            mStartType = startType;
        }

        public int getStartType() {
            return mStartType;
        }
    }
}
