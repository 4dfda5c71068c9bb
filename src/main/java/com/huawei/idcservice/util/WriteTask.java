/*
 * Runnable that forwards one line to WriteFile, by full path when mToFilePath is set, otherwise by
 * files-directory name.
 */
package com.huawei.idcservice.util;

final class WriteTask implements Runnable {
    boolean mToFilePath;
    String mName;
    String mContent;

    @Override
    public void run() {
        if (mToFilePath) {
            WriteFile.writeLineToPath(mName, mContent);
        } else {
            WriteFile.appendToFilesDir(mName, mContent);
        }
    }
}
