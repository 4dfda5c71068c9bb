/*
 * Appends operation records as CSV rows to a small ring of numbered files (operate_0.csv,
 * operate_1.csv and so on) in a directory set by init, and can zip those files for export. write
 * builds one row from the time, the current user, the operation text, its result and optional
 * key=value pairs, then writeStrToFile asks getFileName which file to use and creates that file
 * with a header row when it is new. getFileName keeps appending to the newest file until it
 * reaches the size limit, then moves to the next index. Once that index would reach the file
 * limit, it deletes the oldest file and shifts the rest down. The output stream and the cached
 * newest-file name are shared static state, and write rejects every call until init has set a
 * path.
 */
package com.huawei.networkenergy.appplatform.logical.operatelog;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.common.utils.FileUtil;
import com.huawei.networkenergy.appplatform.logical.common.config.PublicConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 操作日志类
 */
public class OperateLog {
    private static final String TAG = OperateLog.class.getSimpleName();

    private static final String OPERATE_PREFIX = "operate_";

    private static final String OPERATE_SUFFIX = ".csv";

    private static final String CSV_SEPARATE = ",";

    /**
     * Default single-file limit of 500 * 2 * 1024 = 1,024,000 bytes, used when init is given 0.
     */
    private static final int LOG_FILE_MAX_SIZE = 500 * 2 * 1024;

    private static final int MAX_FILE_NUM = 2;

    /**
     * Opened for each write in writeStrToFile and closed in its finally block, so it is normally
     * null between writes.
     */
    private static FileOutputStream mOutStream;

    private static String mFilePath;

    /**
     * A file stops taking rows once its length reaches this many bytes.
     */
    private static long mSingleFileMaxSize = LOG_FILE_MAX_SIZE;

    /**
     * Valid file indexes run from 0 to mMaxFileNum - 1; getSortFileNames ignores files outside
     * that range.
     */
    private static int mMaxFileNum = MAX_FILE_NUM;

    /**
     * Cached so that getFileName lists the directory only while this is null; getFileName updates
     * it whenever it picks a new index.
     */
    private static String mLatestFileName;// 最新日志文件名

    /**
     * 操作结果
     */
    public enum Result {
        SUCCESS, FAILED
    }

    /**
     * 关闭文件流
     */
    private static void closeStream() {
        if (mOutStream != null) {
            try {
                mOutStream.close();
                // Reset only after a successful close; if close throws, the field keeps the old
                // stream.
                mOutStream = null;
            } catch (IOException e) {
                Log.e(TAG, "outStream close err.");
            }
        }
    }

    /**
     * 文件数达到最大时，删除最旧文件并将其余文件序号前移
     *
     * @return int 新写文件的下标
     */
    private static int dealFileNumMax() {
        // Example with mMaxFileNum 2: the list is operate_0, operate_1; operate_0 is deleted,
        // operate_1 is renamed to operate_0, and 1 is returned, so the next row goes to a new
        // operate_1.csv.
        List<String> fileNameList = getSortFileNames();
        // 删掉最旧的日志
        File oldFile = new File(mFilePath + File.separator + fileNameList.get(0));
        try {
            if (!oldFile.delete()) {
                Log.e(TAG, "delete old file err: " + oldFile.getName());
            }
        } catch (Exception e) {
            Log.e(TAG, "delete old file err", e);
        }

        // 更改文件日志名字
        for (int i = 1; i < fileNameList.size(); i++) {
            File file = new File(mFilePath + File.separator + fileNameList.get(i));
            try {
                if (!file.renameTo(new File(mFilePath + File.separator + OPERATE_PREFIX + (i - 1) + OPERATE_SUFFIX))) {
                    Log.e(TAG, "rename file err: " + file.getName());
                }
            } catch (Exception e) {
                Log.e(TAG, "rename file err", e);
            }
        }

        // After the shift the highest used index is size - 2, so size - 1 is the first free one.
        return fileNameList.size() - 1;
    }

    /**
     * 压缩导出操作日志
     *
     * @param zipFilePath 压缩包绝对路径
     * @return 0：成功  2x xxxx：失败
     */
    public static int exportZipOperateFile(String zipFilePath) {
        // ErrCode.OPERATE_INPUT_PARAMETER_ERROR means bad input, ErrCode.OPERATE_COPY_NONE_FILE_ERROR
        // means there are no log files, and ErrCode.OPERATE_ZIP_ERROR means zipping failed.
        if (zipFilePath == null) {
            return ErrCode.OPERATE_INPUT_PARAMETER_ERROR;
        }
        // Only names accepted by isFileNameRight are zipped, listed in ascending index order with
        // the oldest first.
        List<String> fileNamesList = getSortFileNames();
        if (fileNamesList == null || fileNamesList.size() < 1) {
            Log.i(TAG, "none operate file");

            return ErrCode.OPERATE_COPY_NONE_FILE_ERROR;
        }
        List<File> fileList = new ArrayList<>();
        for (String fileName : fileNamesList) {
            fileList.add(new File(mFilePath + File.separator + fileName));
        }
        boolean zipRet = FileUtil.zipFileList(fileList, zipFilePath);
        if (!zipRet) {
            return ErrCode.OPERATE_ZIP_ERROR;
        }
        return 0;
    }

    /**
     * Builds one quoted CSV field from the map in its iteration order, so {a=1, b=2} becomes
     * "a=1,b=2"; the quotes keep the inner commas inside one column. A null or empty map gives an
     * empty field.
     */
    private static String getAdditionStr(Map<String, String> additionMap) {
        if (additionMap == null || additionMap.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("\"");
        Iterator<Map.Entry<String, String>> iterator = additionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey() + "=" + entry.getValue());
            if (iterator.hasNext()) {
                builder.append(CSV_SEPARATE);// 逗号
            }
        }
        builder.append("\"");
        return builder.toString();
    }

    /**
     * 获取当前需要写入的文件名
     *
     * @return String 返回需要写入的新文件名
     */
    private static String getFileName() {
        String newFileDir;
        int fileNum;
        // If the directory is missing, it is created and indexing restarts at 0, even if
        // mLatestFileName was cached.
        File dirDile = new File(mFilePath);
        if (!dirDile.exists()) {// 要访问的目录不存在
            if (dirDile.mkdirs()) {

                fileNum = 0;
            } else {
                return null;
            }
        } else {
            if (mLatestFileName == null) {
                mLatestFileName = getLatestFileName();
                Log.i(TAG, "mLatestFileName: " + mLatestFileName);
            }
            if (mLatestFileName != null) {
                File latestFile = new File(mFilePath + File.separator + mLatestFileName);
                if (latestFile.length() < mSingleFileMaxSize) {// 目录有效，且最新的日志文件还没达到单个文件大小最大值
                    return mLatestFileName;
                } else {// 目录有效，但最新的日志文件已达到单个文件大小最大值
                    closeStream();
                    // Example with a limit of 2: a full operate_0.csv gives fileNum 1 and needs no
                    // rotation, while a full operate_1.csv gives 2, which reaches the limit, so
                    // dealFileNumMax frees a slot.
                    fileNum = getFileNo(mLatestFileName) + 1;
                    if (fileNum >= mMaxFileNum) {
                        fileNum = dealFileNumMax();
                    }
                }
            } else {
                // The directory exists but holds no valid log file, so indexing starts at 0.
                fileNum = 0;
            }
        }

        newFileDir = OPERATE_PREFIX + fileNum + OPERATE_SUFFIX;
        mLatestFileName = newFileDir;
        return newFileDir;
    }

    /**
     * 获取文件下标
     *
     * @param fileName 文件名
     * @return int 根据文件名取下标值，文件名不合法时返回-1
     */
    private static int getFileNo(String fileName) {
        if (fileName == null) {
            return -1;
        }
        // Every occurrence of the suffix and prefix is removed before parsing, so operate_1.csv
        // gives 1; a name that leaves a non-number, such as notes.txt, gives -1.
        String num = fileName.replace(OPERATE_SUFFIX, "").replace(OPERATE_PREFIX, "");
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // 获取最新的日志文件名
    private static String getLatestFileName() {
        List<String> fileNameList = getSortFileNames();
        if (fileNameList == null || fileNameList.size() < 1) {
            return null;
        }

        // The list is sorted ascending by index, so its last entry is the newest file.
        String latestFileName = fileNameList.get(fileNameList.size() - 1);

        return latestFileName;
    }

    /**
     * 获取单条操作日志
     *
     * @param content 操作内容
     * @param result 操作结果
     * @param additionMap 附加内容表
     * @return String 操作日志
     */
    private static String getOneRecordStr(String content, Result result, Map<String, String> additionMap) {
        // 时间前加空格
        String date = " " +  getYYMMDDHHmmssFromMillis(System.currentTimeMillis());
        String oper = PublicConfig.getUserName();
        // The row layout matches the header from writeFileHead: time, operator, quoted operation,
        // Success/Failed or empty, quoted additions, and a trailing separator before the newline.
        return date + CSV_SEPARATE + oper + CSV_SEPARATE + "\"" + content + "\"" + CSV_SEPARATE + getResultStr(result)
                + CSV_SEPARATE + getAdditionStr(additionMap) + CSV_SEPARATE + "\n";
    }

    /**
     * 按当前语言格式化毫秒时间
     *
     * @param millis 毫秒时间
     * @return 格式化后的时间字符串
     */
    private static String getYYMMDDHHmmssFromMillis(long millis) {
        String pattern;
        // Japanese and Chinese get a year-first numeric date; English and every other language get
        // day, abbreviated month name and year, with the month name in the default locale.
        String lang = Locale.getDefault().getLanguage();
        switch (lang) {
            case "en":
                pattern = "dd-MMM-yyyy " + "HH:mm:ss";
                break;

            case "ja":
                pattern = "yyyy-MM-dd " + "HH:mm:ss";
                break;

            case "zh":
                pattern = "yyyy-MM-dd " + "HH:mm:ss";
                break;

            default:
                pattern = "dd-MMM-yyyy " + "HH:mm:ss";
                break;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(new Date(millis));
    }

    private static String getResultStr(Result result) {
        // A null result, like any value not matched below, leaves the Result column empty.
        if (result == null) {
            return "";
        }
        switch (result) {
            case SUCCESS:
                return "Success";

            case FAILED:
                return "Failed";

            default:
                return "";
        }
    }

    // 获取mFilePath下合法的日志文件，并按文件名序号升序排列
    private static synchronized List<String> getSortFileNames() {
        // Returns null rather than an empty list when the directory is missing or empty or holds
        // no valid log name, so callers must check for null.
        String[] fileNames = new File(mFilePath).list();
        if (fileNames == null || fileNames.length == 0) {
            return null;
        }
        List<String> validFileNames = new ArrayList<>();
        for (String fileName : fileNames) {
            if (isFileNameRight(fileName)) {
                validFileNames.add(fileName);
            }
        }

        int size = validFileNames.size();
        if (size == 0) {
            return null;
        }

        // Sorts by parsed index rather than by text, so operate_10.csv would follow operate_9.csv.
        Collections.sort(validFileNames, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {

                return getFileNo(o1) - getFileNo(o2);
            }
        });

        return validFileNames;
    }

    /**
     * 配置日志文件路径和最大容量
     *
     * @param filePath 日志保存路径
     * @param singleFileMaxSize 单个文件最大字节数
     * @param maxFileNum 最大文件数
     */
    public static synchronized void init(String filePath, long singleFileMaxSize, int maxFileNum) {
        // 单个文件字节数为0时取默认值
        mSingleFileMaxSize = singleFileMaxSize == 0 ? LOG_FILE_MAX_SIZE : singleFileMaxSize;
        // 文件总数默认2个
        mMaxFileNum = maxFileNum == 0 ? MAX_FILE_NUM : maxFileNum;

        // write() rejects every call with ErrCode.OPERATE_INPUT_PARAMETER_ERROR until a path has been
        // set here.
        mFilePath = filePath;
    }

    // 判断文件名是否合法
    private static boolean isFileNameRight(String fileName) {
        int no = getFileNo(fileName);
        // With mMaxFileNum 2 only indexes 0 and 1 pass, so files with larger indexes are left out
        // of every listing and are never rotated.
        if (no < 0 || no >= mMaxFileNum) {
            return false;
        }
        return true;
    }

    /**
     * 写完整操作日志
     *
     * @param operate 操作内容
     * @param result 操作结果
     * @param info 附加内容表
     * @return 0：成功 2x xxxx：失败
     */
    public static synchronized int write(String operate, Result result, Map<String, String> info) {
        // ErrCode.OPERATE_INPUT_PARAMETER_ERROR means there is no path yet or the operation text is
        // empty.
        if (mFilePath == null || operate == null || operate.equals("")) {
            return ErrCode.OPERATE_INPUT_PARAMETER_ERROR;
        }

        String str = getOneRecordStr(operate, result, info);
        // Runs under the class lock, so the choice of file, any rotation and the append for one
        // row are not interleaved with another caller's.
        return writeStrToFile(str);
    }

    private static void writeFileHead() throws IOException {
        // Called only when writeStrToFile has just created the file, so each file gets this header
        // row once, at its start.
        byte[] b = new byte[3];
        b[0] = (byte) 0xEF;
        b[1] = (byte) 0xBB;
        b[2] = (byte) 0xBF;
        String s = new String(b, Charset.defaultCharset());

        StringBuilder headBuilder = new StringBuilder();
        headBuilder.append(s).append("Time,Operator,Operation,Result,AdditionInfo,\n");
        mOutStream.write(headBuilder.toString().getBytes(Charset.forName("UTF-8")));
    }

    // 写操作日志到文件
    private static int writeStrToFile(String str) {
        // Results are 0 on success, ErrCode.OPERATE_CREATE_DIR_ERROR if the directory is not usable,
        // ErrCode.OPERATE_CREATE_FILE_ERROR if the file cannot be created, and
        // ErrCode.OPERATE_IO_EXCEPTION_ERROR if writing fails.
        int ret = 0;
        String fileName = getFileName();// 这里不判断文件名是否合理
        if (fileName == null) {
            return ErrCode.OPERATE_CREATE_DIR_ERROR;
        }
        String filePath = mFilePath + File.separator + fileName;
        try {
            File file = new File(filePath);
            // A new file gets the header before the row; an existing file is appended to without
            // one.
            if (!file.exists()) {// 文件不存在，就建立文件
                boolean newRet = file.createNewFile();
                if (!newRet) {
                    Log.i(TAG, "file create failed");
                    return ErrCode.OPERATE_CREATE_FILE_ERROR;
                }
                if (mOutStream == null) {
                    mOutStream = new FileOutputStream(file, true);
                }
                writeFileHead();
            }
            if (mOutStream == null) {
                mOutStream = new FileOutputStream(file, true);
            }

            // Written as UTF-8 to a stream opened in append mode, so earlier rows stay in place.
            mOutStream.write(str.getBytes(Charset.forName("UTF-8")));
        } catch (RuntimeException e) {
            Log.e(TAG, "write operate RuntimeException" + e);
            ret = ErrCode.OPERATE_IO_EXCEPTION_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "write operate Exception" + e);
            ret = ErrCode.OPERATE_IO_EXCEPTION_ERROR;
        } finally {
            // Closing after every row leaves nothing buffered between calls, so the file length
            // that getFileName checks is current.
            closeStream();
        }
        return ret;
    }

}
