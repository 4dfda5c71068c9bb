/*
 * Builds the list of downloadable manual and rules documents from server tasks, and marks which
 * ones are already on local storage. buildBookMap turns each CommonTask into a BookInfo and groups
 * the entries by package type. For each entry it rescans the case files directory for an HTML file
 * with the same base name in the current locale. The class is a singleton that holds the first
 * context passed in and lazily creates the shared Server used for downloads.
 */
package com.huawei.idcservice.service;

import android.content.Context;

import com.huawei.idcservice.entity.BookInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.ui.dialog.ProgressUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class DataService {
    /**
     * Created once under the class lock; later getInstance calls reuse it and ignore their context
     * argument.
     */
    private static DataService instance;
    private Context context;

    private String booksPath = GlobalConstant.caseFilesDir;
    private Server server;

    private DataService(Context mContext) {
        this.context = mContext;
    }

    public static DataService getInstance(Context mContext) {
        synchronized (DataService.class) {
            if (instance == null) {
                instance = new DataService(mContext);
            }
        }
        return instance;
    }

    /**
     * Maps the trimmed standard name to a group key: 1 for user manuals, 2 for user rules, and -1
     * for null, blank or any other value.
     */
    private int parsePackageType(String packageName) {
        int result = -1;
        if (packageName != null && !packageName.trim().equals("")) {
            if ("UserManualPackage".equals(packageName.trim()))
                result = 1;
            if ("UserRulesPackage".equals(packageName.trim()))
                result = 2;
        }
        return result;
    }

    /**
     * Accepts a file only if the text before its first space, split on "-", has a fourth field
     * equal to the locale suffix, ignoring case. Example: "Guide-V1-R2-EN-a.html" yields "EN" and
     * matches on a non-Chinese device. "Guide-EN.html" has too few fields and is rejected.
     */
    private boolean matchesLocale(String fileName) {
        if (fileName == null || fileName.trim().equals("")) {
            return false;
        }
        String newFileName = fileName.split(" ")[0];
        String[] strings = newFileName.split("-");
        if (strings.length < 4) {
            return false;
        } else {
            String localeSuffix = strings[3];
            if (localeSuffix.equalsIgnoreCase(getLocaleSuffix())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chinese-language locales of any region map to "CN", and every other language falls back to
     * "EN".
     */
    private String getLocaleSuffix() {
        String lang = Locale.getDefault().getLanguage();
        if ("zh".equalsIgnoreCase(lang)) { // 中文
            return "CN";
        } else {
            return "EN";
        }
    }

    private ArrayList<BookInfo> listBooks(String filePath) {
        ArrayList<BookInfo> bookList = new ArrayList<BookInfo>();
        File f = new File(filePath);
        if (f.exists())
            scanDirectory(f, bookList);
        return bookList;
    }

    /**
     * An empty or unreadable top folder dismisses the shared progress dialog, since no books can
     * be found there.
     */
    private void scanDirectory(File f, ArrayList<BookInfo> bookList) {
        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files)
                collectBooks(bookList, file);
        } else {
            ProgressUtil.dismiss();
        }
    }

    /**
     * Recurses depth-first into subfolders and then checks the entry itself, so every level of the
     * tree is searched.
     */
    private void collectBooks(List<BookInfo> list, File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    collectBooks(list, child);
                }
            }
        }
        if ((file.getName().toUpperCase(Locale.US).endsWith(".html".toUpperCase(Locale.US)) || file.getName().toUpperCase(Locale.US).endsWith(".htm".toUpperCase(Locale.US)))
                && matchesLocale(file.getName())) {
            BookInfo book = new BookInfo();
            // Only the final extension is dropped, so the name can be compared with task names cut
            // the same way in buildBookMap.
            book.setCommonFileFileName(file.getName().substring(0, file.getName().lastIndexOf(".")));// 去除后缀
            book.setFilePath(file.getPath());
            book.setHasDownload(true);
            book.setDownLoadding(false);
            list.add(book);
        }
    }

    /**
     * Entries with no software version go under key -1 with no name, so findLocalBook never
     * matches them. Other entries use the name cut at its last dot and the type from
     * parsePackageType. A list is created the first time its key is used, and entries keep the
     * task order.
     */
    public HashMap<Integer, ArrayList<BookInfo>> buildBookMap(List<CommonTask> commonTask) {
        HashMap<Integer, ArrayList<BookInfo>> bookMap = new HashMap<Integer, ArrayList<BookInfo>>();
        for (int i = 0; i < commonTask.size(); i++) {
            BookInfo temp = new BookInfo();
            if (commonTask.get(i).getSoftwareVersion() == null) {
                temp.setCommonFileFileType(-1);
            } else {
                String fileName = commonTask.get(i).getSoftwareVersion();
                temp.setCommonFileFileName(fileName.substring(0, fileName.lastIndexOf(".")));
                temp.setCommonFileFileType(parsePackageType(commonTask.get(i).getStandard()));
            }
            // The download URL, file size and category are stored in the ID, product and version
            // fields of BookInfo.
            temp.setCommonFileID(commonTask.get(i).getDownloadUrl());
            temp.setCommonFileProduct(commonTask.get(i).getFileSize());
            temp.setCommonFileVersion(commonTask.get(i).getFileCategory());
            temp.setCommonTask(commonTask.get(i));
            // Each call rescans the whole directory tree, so the cost grows with the number of
            // tasks times the number of files on disk.
            BookInfo local = findLocalBook(temp);
            if (local != null) {
                temp.setFilePath(local.getFilePath());
                temp.setHasDownload(true);
            }
            if (bookMap.get(temp.getCommonFileFileType()) == null) {
                ArrayList<BookInfo> list = new ArrayList<BookInfo>();
                bookMap.put(temp.getCommonFileFileType(), list);
            }
            bookMap.get(temp.getCommonFileFileType()).add(temp);
        }
        return bookMap;
    }

    /**
     * Returns the first local book whose trimmed name equals the given book's trimmed name.
     * Returns null when the given book has no name or nothing matches.
     */
    private BookInfo findLocalBook(BookInfo book) {
        BookInfo result = null;
        ArrayList<BookInfo> bookInfos = listBooks(booksPath);
        if (bookInfos == null || book == null || book.getCommonFileFileName() == null
                || "".equals(book.getCommonFileFileName().trim())) {
            return result;
        } else {
            for (int i = 0; i < bookInfos.size(); i++) {
                String fileName = bookInfos.get(i).getCommonFileFileName();
                if (fileName != null && !"".equals(fileName.trim()) && book.getCommonFileFileName().trim().equals(fileName.trim())) {
                    result = bookInfos.get(i);
                    break;
                }
            }
            return result;
        }
    }

    /**
     * useHttps runs on every call, before the cached Server is returned or created.
     */
    public Server getServer() {
        SystemInfoService.useHttps(context);
        if (server == null) {
            server = Server.getInstance(context);
        }
        return server;
    }
}
