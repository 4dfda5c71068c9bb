/*
 * Deletes dated log directories that are more than 365 days old. It walks the immediate children
 * of the log root, keeps only subdirectories named like yyyy-MM-dd and parses each name to a date
 * at local midnight. Directories dated at or after the present instant are left alone. Older ones
 * whose age in whole days exceeds 365 are removed with their contents, and the outcome is logged.
 */
package com.huawei.idcservice.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PurgeLogFiles implements Runnable {
    @Override
    public void run() {
        File file = new File(Write.getLogDir());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        if (!file.exists()) {
            return;
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File f : listFiles) {
            Date dirDate = null;
            if (!f.isDirectory()) {
                continue;
            }
            if (!f.getName().matches("\\d{4}-\\d{2}-\\d{2}")) {
                continue;
            }
            if (f.getName().split("-").length != 3) {
                continue;
            }
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
                // forward to a valid date instead of throwing.
                dirDate = simpleDateFormat.parse(f.getName());
            } catch (ParseException e) {
                Write.logDebug(e.getMessage());
            }
            if (dirDate == null) {
                continue;
            }
            Long difrenceValue = date.getTime() - dirDate.getTime();
            if (difrenceValue <= 0) {
                continue;
            }
            // Age is truncated to whole days: 366 days and some hours gives 366, which is deleted,
            // while 365.9 days gives 365, which is kept.
            if ((int) (difrenceValue / (1000 * 60 * 60 * 24)) > 365) {
                boolean result = deleteRecursively(f);
                String printLog = String.format("Directory %s deleted %s", f.getName(), result ? "succeed" : "failed");
                Write.logInfo(printLog);
            }
        }

    }

    /**
     * Depth-first: children are deleted before their parent. The first failure stops the walk and
     * returns false, which can leave the tree partly removed.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] chnkFileNames = dir.list();
            for (int i = 0; i < chnkFileNames.length; ++i) {
                if (!deleteRecursively(new File(dir, chnkFileNames[i]))) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
