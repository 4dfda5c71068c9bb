/*
 * Appends formatted log records to dated, numbered files in a directory set by init, or hands
 * records to a registered LogDelegate instead. Every write goes through writeToFile, which calls
 * checkFile first. When there is no current file, the day has changed, the file has passed 2 MiB
 * or it is marked zipped, checkFile deletes expired files and opens a new one. On a new day it
 * also zips the earlier plain files into one archive. Static state in mLogPath, mCurLogFileInfo
 * and mCurFos is shared by all calls, and init must run first: without a path, records reach only
 * logcat.
 */
package com.huawei.networkenergy.appplatform.common.log;

import com.huawei.networkenergy.appplatform.common.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日志类
 *
 */
public class Log {
    /**
     * 错误日志等级
     */
    public static final String ERROR = "ERROR";

    /**
     * 信息日志等级
     */
    public static final String INFO = "INFO ";

    /**
     * 调试日志等级
     */
    public static final String DEBUG = "DEBUG";

    /**
     * 单个日志文件的上限
     */
    public static final int LOG_FILE_MAX_SIZE = 1024 * 1024 * 2;

    /**
     * 日志的默认有效期，单位天
     */
    public static final int LOG_DEFAULT_VALIDITY_DAYS = 60;

    /**
     * 最多的日志文件个数
     */
    public static final int LOG_MAX_NUM = 100;

    /**
     * 日志打印异常堆栈的层级
     */
    public static final int LOG_STACK_PRINT_LEVEL = 8;

    /**
     * File names follow PREFIX_date_number, with LOG_SUFFIX for plain logs and ZIP_SUFFIX for
     * archives; for an archive the number is how many logs it holds.
     */
    private static final String LOG_SUFFIX = ".log";

    private static final String ZIP_SUFFIX = ".zip";

    private static final String PREFIX = "runlog";

    private static final String TAG = "Log";

    /**
     * When set, the two-argument logging calls and e(tag, content, t) forward to it and write
     * nothing to the files.
     */
    private static LogDelegate sLogDelegate;

    public interface LogDelegate {
        void e(String subTag, String content);

        void i(String subTag, String content);
    }

    /**
     * Retention in days; init leaves it unchanged when given 0.
     */
    private static int mLogValidityDays = LOG_DEFAULT_VALIDITY_DAYS;

    private static String mLogPath;

    /**
     * Describes the file being written. Its date and number decide the name of the next file, and
     * a null value makes checkFile start a new one.
     */
    private static FileInfo mCurLogFileInfo;

    /**
     * Append stream to the current file; createNewFile closes and reopens it, and writeToFile
     * opens it lazily when it is null.
     */
    private static FileOutputStream mCurFos;

    private static class FileInfo {
        public File file;

        public int date;

        public boolean zipped;

        public int number;

        /**
         * Parses names of the form x_date_number.log or x_date_number.zip. For example,
         * runlog_D_3.zip, with D all digits, yields date D, number 3 and zipped true. Anything
         * else returns null, so other files in the directory are ignored.
         */
        public static FileInfo parseFileName(String name) {
            if (name == null) {
                return null;
            }

            FileInfo info = new FileInfo();
            info.file = new File(mLogPath + File.separator + name);

            // Only the field count is checked, not the prefix, so any three-part name with a
            // numeric date and number is treated as a log file.
            String[] fieldsArr = name.split("_");
            if (fieldsArr == null || fieldsArr.length != 3) {
                return null;
            }

            String tmpStr = fieldsArr[2];
            if (tmpStr.endsWith(LOG_SUFFIX)) {
                tmpStr = tmpStr.replace(LOG_SUFFIX, "");
                info.zipped = false;
            } else if (tmpStr.endsWith(ZIP_SUFFIX)) {
                tmpStr = tmpStr.replace(ZIP_SUFFIX, "");
                info.zipped = true;
            } else {
                return null;
            }

            try {
                info.number = Integer.parseInt(tmpStr);
                info.date = Integer.parseInt(fieldsArr[1]);
            } catch (NumberFormatException e) {
                return null;
            }

            return info;
        }
    }

    /**
     * zip已存在的日志文件
     *
     * @param sortFileList 所有文件
     * @param totalNum 日志文件总个数
     *
     */
    private static void zipOldFile(List<FileInfo> sortFileList, int totalNum) {
        // 没有日志文件，不需要合并
        if (totalNum == 0) {
            return;
        }

        // 收集未压缩的文件，并记录第一个未压缩的文件
        List<File> srcFileList = new ArrayList<File>();
        FileInfo firstFileInfo = null;
        // The list is walked in sorted order, so firstFileInfo is the oldest plain log. Its date
        // and the count name the archive: three plain logs whose oldest date is D become
        // runlog_D_3.zip, which getSortFileList later counts as 3 files.
        for (int i = 0; i < sortFileList.size(); i++) {
            FileInfo info = sortFileList.get(i);
            if (info.zipped) {
                // 已经压缩，跳过
                // do nothing
            } else {
                if (firstFileInfo == null) {
                    firstFileInfo = info;
                }
                srcFileList.add(info.file);
            }
        }

        if (srcFileList.size() != 0) {
            FileUtil.zipFileList(srcFileList, getNewZipName(firstFileInfo.date, srcFileList.size()));
        }

        for (int i = 0; i < srcFileList.size(); i++) {
            srcFileList.get(i).delete();
        }
    }

    /**
     * 获取最新的日志信息用于初始化
     *
     * @return 日志信息
     */
    private static FileInfo getLatestFileInfo() {
        List<FileInfo> sortFileList = new ArrayList<FileInfo>();
        int num = getSortFileList(sortFileList);
        if (num == 0) {
            return null;
        }
        // The list is sorted by date and then number, so the last entry is the newest file; if
        // that is an archive, its zipped flag makes checkFile roll to a fresh file.
        return sortFileList.get(sortFileList.size() - 1);
    }

    /**
     * 创建新的日志文件
     *
     * @param sortFileList 所有文件
     * @param totalNum 日志文件总个数
     */
    private static void createNewLogFile(List<FileInfo> sortFileList, int totalNum) {
        int nowDate = getNowDate();
        String name = null;
        // On the same day the number goes up by one, e.g. _5 becomes _6. On a new day, or with no
        // current file, earlier plain logs are zipped first and numbering restarts at 1, so
        // size-based rolls stay plain logs until the day changes.
        if (mCurLogFileInfo != null && mCurLogFileInfo.date == nowDate) {
            name = getNewFileName(nowDate, mCurLogFileInfo.number + 1);
            mCurLogFileInfo.number = mCurLogFileInfo.number + 1;
        } else {
            zipOldFile(sortFileList, totalNum);
            name = getNewFileName(nowDate, 1);
            if (mCurLogFileInfo == null) {
                mCurLogFileInfo = new FileInfo();
            }
            mCurLogFileInfo.date = nowDate;
            mCurLogFileInfo.number = 1;
        }
        createNewFile(new File(name));
    }

    private static int getNowDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date curDate = new Date();
        // Formatting as yyyyMMdd and parsing to int lets dates compare and sort numerically.
        return Integer.parseInt(sdf.format(curDate));
    }

    private static String getNewFileName(int date, int number) {
        return mLogPath + File.separator + PREFIX + "_" + date + "_" + number + LOG_SUFFIX;
    }

    private static String getNewZipName(int date, int number) {
        return mLogPath + File.separator + PREFIX + "_" + date + "_" + number + ZIP_SUFFIX;
    }

    /**
     * 检查并删除过期的日志文件
     *
     * @param sortFileList 所有文件列表
     * @return 有效日志文件总个数
     */
    private static int checkAndDelOldFile(List<FileInfo> sortFileList) {
        int totalNum = getSortFileList(sortFileList);
        // At or above LOG_MAX_NUM, only the oldest entry is deleted per call. Archives count as
        // the number of logs they hold, so one archive can reach the limit.
        if (totalNum >= LOG_MAX_NUM) {
            if (!sortFileList.get(0).file.delete()) {
                android.util.Log.e(TAG, "file delete err");
            }
        }

        // 首先确保文件存在，然后才判断过期
        if (totalNum == 0) {
            return totalNum;
        }

        // 删除超过有效期的日志文件
        int limitTime = getDateBefore(mLogValidityDays);
        // An entry is expired when its date is earlier than today minus mLogValidityDays; an
        // archive carries the date of the oldest log zipped into it.
        for (FileInfo info : sortFileList) {
            if (info.date < limitTime) {
                if (!info.file.delete()) {
                    android.util.Log.e(TAG, "file delete err");
                }
            }
        }

        return totalNum;
    }

    /**
     * 获取真正写入到文件中的记录字符串
     *
     * @param level 日志等级
     * @param tag 标签
     * @param content 日志内容
     * @return 日志字符串
     */
    private static String getOneRecordStr(String level, String tag, String content) {
        String logstr = null;
        String nowTime = getNowTime();
        String threadInfo = getThreadName();
        // The content is also mirrored to logcat under the file-and-line tag before the file
        // record is built.
        android.util.Log.i(tag, "[" + threadInfo + "] [" + content + "]");
        // A record looks like [time] [ERROR] [main        ] [Foo                 :  42] [text]
        // followed by a newline.
        logstr = "[" + nowTime + "] [" + level + "] [" + threadInfo + "] [" + tag + "] [" + content + "]" + "\n";
        return logstr;
    }

    /**
     * 获取系统线程名称，重新设置时注意控制在12个字符，不足12个字符自动补空格对齐
     *
     * @return 线程名
     */
    private static String getThreadName() {
        // Shorter names are padded to 12 characters; longer ones are not cut.
        return String.format("%-12s", Thread.currentThread().getName());
    }

    /**
     * 获取当前时分秒
     *
     * @return 当前时分秒
     */
    private static String getNowTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        Date curDate = new Date();
        return sdf.format(curDate);
    }

    /**
     * 获取当前日期多少天前的日期
     *
     * @param days 多少天
     * @return 日期，yyyyMMdd组成的anInt
     */
    private static int getDateBefore(int days) {
        Calendar calender = Calendar.getInstance();
        calender.setTime(new Date());
        // Calendar is lenient by default, so a day value below 1 rolls back into earlier months
        // instead of failing.
        calender.set(Calendar.DATE, calender.get(Calendar.DATE) - days);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return Integer.parseInt(sdf.format(calender.getTime()));
    }

    /**
     * 初始化日志，设置日志路径和日志有效期
     *
     * @param path 日志路径
     * @param validityDays 日志有效期
     */
    public synchronized static void init(String path, int validityDays) {
        mLogPath = path;
        if (validityDays != 0) {
            mLogValidityDays = validityDays;
        }
        // Numbering resumes from the newest existing file; checkFile then rolls over if that file
        // is from an earlier day, oversized or an archive.
        mCurLogFileInfo = getLatestFileInfo();
        checkFile();
    }

    /**
     * 获取文件列表，并按日期和序号排序，越前面系统越优先压缩或删除
     *
     * @param sortFileList 每个文件信息list
     * @return 总文件个数
     */
    private static int getSortFileList(List<FileInfo> sortFileList) {
        File file = new File(mLogPath);
        String[] logFileNames = file.list();
        if (logFileNames == null || logFileNames.length == 0) {
            return 0;
        }

        int totalNum = 0;
        for (String name : logFileNames) {
            FileInfo info = FileInfo.parseFileName(name);
            if (info != null) {
                sortFileList.add(info);
                if (info.zipped) {
                    // An archive adds the count stored in its name, so one archive of 4 logs plus
                    // two plain logs gives 6.
                    totalNum = totalNum + info.number;
                } else {
                    totalNum++;
                }
            }
        }
        if (sortFileList.size() == 0) {
            return 0;
        }

        // 按日期排序，日期相同按序号排序，越前面系统越优先压缩删除
        Collections.sort(sortFileList, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo left, FileInfo right) {
                if (left.date != right.date) {
                    // Subtracting two yyyyMMdd ints stays well inside int range, so the difference
                    // gives the order.
                    return (left.date - right.date);
                }
                return (left.number - right.number);
            }
        });
        return totalNum;
    }

    /**
     * 记录error类型的日志到日志文件
     *
     * @param tag 标签
     * @param content 日志内容
     */
    public static void e(String tag, String content) {
        if (sLogDelegate != null) {
            sLogDelegate.e(tag, content);
        } else {
            // Level 1 makes getFileAndLine report the caller of this method rather than the logger
            // itself.
            e(tag, content, 1);
        }
    }

    /**
     * 记录error类型的日志到日志文件
     *
     * @param tag 标签
     * @param content 日志内容
     * @param exLevel 调用栈层级
     */
    public static void e(String tag, String content, int exLevel) {
        String filterTag = getFileAndLine(exLevel);

        String oneRecord = getOneRecordStr(ERROR, filterTag, content);
        writeToFile(oneRecord);
    }

    /**
     * 记录error类型的日志到日志文件
     *
     * @param tag 标签
     * @param content 日志内容
     * @param t 异常对象
     */
    public static void e(String tag, String content, Throwable t) {
        if (sLogDelegate != null) {
            sLogDelegate.e(tag, content);
            sLogDelegate.e(tag, "=========exception info=========");
            String errorString = t.toString() + " at ";
            sLogDelegate.e(tag, errorString);

            StackTraceElement[] stackTraceElements = t.getStackTrace();
            // At most LOG_STACK_PRINT_LEVEL frames are logged, one line each as file:line; frames
            // without a file name are skipped but still count toward the limit.
            for (int i = 0; i < stackTraceElements.length && i < LOG_STACK_PRINT_LEVEL; i++) {
                StackTraceElement st = stackTraceElements[i];
                if (st == null || st.getFileName() == null) {
                    continue;
                }
                e(tag, st.getFileName().replace(".java", "") + ":" + st.getLineNumber());
            }

            sLogDelegate.e(tag, "================================");
        } else {
            e(tag, content, t, 1);
        }
    }

    /**
     * 记录error类型的日志到日志文件
     *
     * @param tag 标签
     * @param content 日志内容
     * @param t 异常对象
     * @param depth 日志层级
     */
    public static void e(String tag, String content, Throwable t, int depth) {
        e(tag, content, depth);
        e(tag, "=========exception info=========", depth);
        String errorString = t.toString() + " at ";
        e(tag, errorString, depth);
        StackTraceElement[] stackTraceElements = t.getStackTrace();
        for (int i = 0; i < stackTraceElements.length && i < LOG_STACK_PRINT_LEVEL; i++) {
            StackTraceElement st = stackTraceElements[i];
            if (st == null || st.getFileName() == null) {
                continue;
            }
            e(tag, st.getFileName().replace(".java", "") + ":" + st.getLineNumber());
        }
        e(tag, "================================", depth);
    }

    /**
     * 获取调用到此处的文件名和行号
     *
     * @param exLevel 层级
     * @return textInfo
     */
    private static String getFileAndLine(int exLevel) {
        String textInfo;
        // The frame index is 4 + exLevel, so with exLevel 1 from e(tag, content) it reads frame 5.
        // A wrapper that adds one more call in between must pass one more.
        StackTraceElement st = Thread.currentThread().getStackTrace()[4 + exLevel];
        String fileName = st.getFileName();
        if (fileName == null) {
            textInfo = "null file exLevel: " + exLevel;
        } else {
            // The file name without .java is padded to 20 characters and the line number is
            // right-aligned in 4, which keeps the columns aligned.
            textInfo = String.format(Locale.ENGLISH, "%-20s:%4d", fileName.replace(".java", ""), st.getLineNumber());
        }
        return textInfo;
    }

    /**
     * 记录info类型的日志到日志文件
     *
     * @param tag 标签
     * @param content 日志内容
     */
    public static void i(String tag, String content) {
        if (sLogDelegate != null) {
            sLogDelegate.e(tag, content);
        } else {
            i(tag, content, 1);
        }
    }

    /**
     * 记录info类型的日志到日志文件
     *
     * @param tag 标签
     * @param content 日志内容
     * @param exLevel 调用栈层级
     */
    public static void i(String tag, String content, int exLevel) {
        String filterTag = getFileAndLine(exLevel);
        String oneRecord = getOneRecordStr(INFO, filterTag, content);
        writeToFile(oneRecord);
    }

    /**
     * 记录debug类型的日志到日志文件
     *
     * @param tag 标签
     * @param content 日志内容
     */
    public static void d(String tag, String content) {
        if (sLogDelegate != null) {
            sLogDelegate.e(tag, content);
        } else {
            d(tag, content, 1);
        }
    }

    /**
     * 记录debug类型的日志到日志文件
     *
     * @param tag 标签
     * @param content 日志内容
     * @param exLevel 调用栈层级
     */
    public static void d(String tag, String content, int exLevel) {
        String filterTag = getFileAndLine(exLevel);
        String oneRecord = getOneRecordStr(DEBUG, filterTag, content);
        writeToFile(oneRecord);
    }

    /**
     * 记录debug类型的日志到日志文件，同d(String, String)
     *
     * @param tag 标签
     * @param content 日志内容
     */
    public static void debug(String tag, String content) {
        if (sLogDelegate != null) {
            sLogDelegate.e(tag, content);
        } else {
            // One frame more than d(String, String), so the caller's file and line are recorded.
            d(tag, content, 2);
        }
    }

    /**
     * 记录info类型的日志到日志文件，同i(String, String)
     *
     * @param tag 标签
     * @param content 日志内容
     */
    public static void info(String tag, String content) {
        if (sLogDelegate != null) {
            sLogDelegate.i(tag, content);
        } else {
            i(tag, content, 2);
        }
    }

    /**
     * 把日志写入文件
     *
     * @param oneRecord 日志记录
     */
    synchronized private static void writeToFile(String oneRecord) {
        // Runs the rollover checks before every record. Being static synchronized, it shares the
        // class lock with init and exportZipLogFile, so rollover and writes do not interleave.
        checkFile();

        try {
            // The stream is opened here when createNewFile could not open it; with no current file
            // at all, the record is dropped.
            if (mCurFos == null) {
                if (mCurLogFileInfo == null) {
                    return;
                }
                mCurFos = new FileOutputStream(mCurLogFileInfo.file, true);
            }

            mCurFos.write(oneRecord.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            // Write failures are only reported to logcat; the caller is not told.
            android.util.Log.e(TAG, "file write err", e);
        }
    }

    /**
     * 检查目录和文件
     */
    private static void checkFile() {
        // 检查文件是否被删除，删除的话重新创建一个
        if (mCurLogFileInfo != null && !mCurLogFileInfo.file.exists()) {
            // A current file that was deleted from outside is recreated under the same name before
            // the other checks run.
            if (!checkDir()) {
                return;
            }
            createNewFile(mCurLogFileInfo.file);
        }

        if (mCurLogFileInfo == null || (mCurLogFileInfo.date != getNowDate())
                || (mCurLogFileInfo.file.length() > LOG_FILE_MAX_SIZE) || mCurLogFileInfo.zipped) {
            // 1.日志文件当前不存在或有问题,需要重新初始化
            // 2.当前为新的一天，需要重新创建日志文件
            // 3.日志文件超出大小，需要重新创建日志文件
            // 4.当前日志文件已经被压缩过，需要新建文件记录日志
            if (!checkDir()) {
                return;
            }
            List<FileInfo> sortFileList = new ArrayList<FileInfo>();
            // Old files are cleaned up before the new file is created, and the list filled here is
            // reused for zipping.
            int totalNum = checkAndDelOldFile(sortFileList);
            createNewLogFile(sortFileList, totalNum);
        }
    }

    /**
     * 创建日志目录
     *
     * @return 日志目录是否存在
     */
    private static boolean checkDir() {
        // Without init there is no path, so checkFile gives up and nothing reaches the files.
        if (mLogPath == null) {
            return false;
        }
        File dir = new File(mLogPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                android.util.Log.e(TAG, "dir create err");
                return false;
            }
        }
        return true;
    }

    /**
     * 关闭资源句柄
     */
    private static void closeFos() {
        if (mCurFos == null) {
            return;
        }

        try {
            mCurFos.close();
            // The reference is cleared only after a successful close.
            mCurFos = null;
        } catch (Exception e) {
            android.util.Log.e(TAG, "file close err", e);
        }
    }

    private static void createNewFile(File newFile) {
        try {
            // 先关闭资源句柄，再重新创建文件
            closeFos();
            // Both callers make sure mCurLogFileInfo is non-null before reaching this line.
            mCurLogFileInfo.file = newFile;
            mCurLogFileInfo.zipped = false;

            // An existing file at this path is removed so the new file starts empty; if removal
            // fails, createNewFile returns false and no stream is opened.
            if (newFile.exists()) {
                if (!newFile.delete()) {
                    // do nothing
                }
            }
            if (!newFile.createNewFile()) {
                android.util.Log.e(TAG, "file create failed");
                return;
            }

            mCurFos = new FileOutputStream(newFile, true);
        } catch (Exception e) {
            android.util.Log.e(TAG, "file create failed", e);
        }
    }

    /**
     * 导出所有的日志文件
     *
     * @param zipPath 文件保存位置
     * @return 是否导出日志文件成功
     */
    synchronized public static boolean exportZipLogFile(String zipPath) {
        if (zipPath == null) {
            return false;
        }

        List<FileInfo> sortFileList = new ArrayList<FileInfo>();
        int totalNum = getSortFileList(sortFileList);
        // With no log files, nothing is written and the export counts as successful.
        if (totalNum == 0) {
            return true;
        }

        List<File> srcFileList = new ArrayList<File>();
        for (int i = 0; i < sortFileList.size(); i++) {
            srcFileList.add(sortFileList.get(i).file);
        }

        // Every parsed file, plain or archived, goes into the single zip at zipPath; names that do
        // not parse are left out.
        return FileUtil.zipFileList(srcFileList, zipPath);
    }

    /**
     * 注册日志代理
     *
     * <注册日志代理回调>
     */
    public static void regLogDelegate(LogDelegate delegate) {
        // Passing null unregisters the delegate, and logging to files resumes.
        sLogDelegate = delegate;
    }
}
