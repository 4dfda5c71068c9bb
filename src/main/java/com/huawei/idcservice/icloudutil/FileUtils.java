/*
 * Static helpers for an Android app that read, write, list and delete files behind path checks,
 * save downloaded streams, decode a raw bitmap, decrypt comma-separated Base64 text, export a
 * worksheet and forward typed requests to the server. Paths are screened by isSafePath or
 * CheckFileUtils.isSafePath and resolved through CheckFileUtils.validateFile, and the creating and
 * exporting methods also compare canonical paths to refuse names that climb out of their folder.
 * Text reads stop after 50000 bytes, and saved or written files longer than 1048576 bytes are
 * deleted. Every post* method except postFileAsync switches SystemInfoService to HTTPS and then
 * calls the Server singleton, while postFileAsync blocks on an asynchronous Https upload and keeps
 * its client and reply in static fields. Most methods after exportDataToXls are thin aliases of
 * the ones above.
 */
package com.huawei.idcservice.icloudutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.entity.AddPrivacyAndSecurity;
import com.huawei.idcservice.entity.AddProduceData;
import com.huawei.idcservice.entity.DownloadFileInfo;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.entity.SubmitCheck;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.entity.UploadUpsFile;
import com.huawei.idcservice.functiontools.XlsOperateUtil;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.RootCryptUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponseDelegate;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.compress.utils.BoundedInputStream;

/**
 ** the util of basic File operating
 ** 
 */
public class FileUtils
{
    
    // to use Https
    private static Https httpClient;
    
    /**
     * Reply body of the latest postFileAsync call; reset to "" before each upload and set by the
     * response callback before the latch is released.
     */
    private static String httpResponseText;
    
    // 用于判断路径是为仅否为纯文件名等合法类型
    private static final Pattern unsafePathPattern =
        Pattern.compile("(.*([/\\\\]{1}([\\.]{1}[/\\\\]{1}|[\\.]{2})|[\\.]{1,2}[/\\\\]{1}|\\.\\.).*|\\.)");
    
    /**
     * Only the MEDIA_MOUNTED state counts, so storage mounted read-only reports false.
     */
    public static boolean isExternalStorageMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Like the other post* wrappers, useHttps must run before the Server call so the request goes
     * out over HTTPS; this one calls updateStation and returns the server's Result unchanged.
     */
    public static Result postCreateSite(CreateSiteInfo createSiteInfo, String callPathValue, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).updateStation(createSiteInfo, callPathValue);
    }
    
    /**
     * The pattern flags the whole path as unsafe when it contains "..", contains "./" or ".\", or
     * is exactly "."; for example "a/../b" and "./x" are refused while "/sdcard/x.txt" and "name."
     * pass.
     */
    public static boolean isSafePath(String path)
    {
        return !unsafePathPattern.matcher(path).matches();
    }
    
    /**
     * Returns null when the path is refused or does not resolve to an existing regular file;
     * otherwise returns the UTF-8 text, or whatever was read before an I/O error.
     */
    public static String readTextFile(String filePath)
    {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BoundedInputStream bis = null;
        BufferedReader br = null;
        StringBuffer rtnValue = new StringBuffer();
        
        // The toast needs GlobalStore to hold a current activity for its message string.
        if (!isSafePath(filePath))
        {
            ToastUtil.showShortToast(GlobalStore.getCurrentActivity().getString(R.string.file_path_is_not_safe));
            return null;
        }

        try
        {
            File file = CheckFileUtils.validateFile(filePath);
            if (file == null)
            {
                return null;
            }

            if (!file.isFile())
            {
                return null;
            }

            if (!file.exists())
            {
                return null;
            }

            fis = org.apache.commons.io.FileUtils.openInputStream(file);

            // Only the first 50000 bytes of the file are read; longer files come back truncated
            // without any error.
            bis = new BoundedInputStream(fis, 50000L);
            isr = new InputStreamReader(bis, "UTF-8");
            br = new BufferedReader(isr, 2048);
            int ch = 0;

            while ((ch = br.read()) != -1)
            {
                // Carriage returns are dropped, so "a\r\nb" is returned as "a\nb".
                if ((char)ch != '\r')
                {
                    rtnValue.append((char)ch);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            // After a read error the method still falls through and returns the partial buffer
            // rather than null.
            StringUtils.logMessage("FileUtil.readFile", "FileNotFoundException");
        }
        catch (IOException e1)
        {
            StringUtils.logError("FileUtil.readFile", StringUtils.getExceptionInfo(e1), e1);
        }
        finally
        {
            // Each stream wraps the previous one; closeQuietly skips nulls and swallows close
            // errors, so closing the inner one first causes no exception.
            closeQuietly(fis);
            closeQuietly(bis);
            closeQuietly(isr);
            closeQuietly(br);
        }
        return rtnValue.toString();
    }
    
    /**
     * Makes the directory filePath if missing and returns a File for fileName inside it; null for
     * an empty name, a name that escapes the directory, or any I/O failure.
     */
    public static File createFileInDirectory(Context mContext, String filePath, String fileName)
    {
        if (fileName == null || fileName.isEmpty())
        {
            return null;
        }
        File file = null;

        try
        {
            file = CheckFileUtils.validateFile(filePath);
            boolean isCreated = false;

            // isCreated records whether this call made the directory, which decides below whether
            // the file itself is created.
            if (!file.exists())
            {
                isCreated = file.mkdirs();
            }

            // 可能产生CWE-22异常的代码
            String fullPath = file.getCanonicalPath() + File.separator + fileName;
            file = CheckFileUtils.validateFile(fullPath);

            // Comparing canonical forms rejects names with "..", extra separators or symlinks; for
            // example fileName "x/../y.txt" canonicalises to ".../y.txt", differs from fullPath
            // and yields null.
            if (file == null || !file.getCanonicalPath().equals(fullPath))
            {
                return null;
            }

            // When the directory already existed the File is returned without creating it, so the
            // caller may get a path that does not exist yet.
            if (!isCreated)
            {
                return file;
            }
            else
            {
                if (file.exists())
                {
                    return file;
                }
                else
                {
                    try
                    {
                        // The boolean result of createNewFile is not checked; only an IOException
                        // turns into null.
                        file.createNewFile();
                    }
                    catch (IOException e)
                    {
                        return null;
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
        catch (IOException e)
        {
            return null;
        }
        return file;

    }
    
    /**
     * Returns the canonical paths of every regular file under searchPath at any depth, or an empty
     * list when validation throws.
     */
    public static List<String> listAllFiles(String searchPath)
    {
        File file = null;
        

        List<String> result = new ArrayList<String>();
        
        try
        {
            // 可能产生CWE-22异常的代码
            file = CheckFileUtils.validateFile(searchPath);
        }
        catch (FileNotFoundException e)
        {
            return result;
        }
        // Directories themselves are never added; an empty or unreadable folder contributes
        // nothing.
        collectAllFiles(result, file);
        
        return result;
    }
    
    /**
     * cryptText is "<Base64 ciphertext>,<IV>"; the first comma-separated part is decoded from
     * Base64 and decrypted with the key from RootCryptUtils.getCryptKeyOne using the second part
     * as IV, and any parts after the second are ignored.
     */
    public static String decryptText(String cryptText)
    {
        String cryptTemp = cryptText.split(",")[0];
        String IV = "";
        // Without a comma the IV stays the initial value set just above and the whole string is
        // taken as ciphertext.
        if (cryptText.split(",").length > 1)
        {
            IV = cryptText.split(",")[1];
        }

        try
        {
            byte[] crypt = Base64.decode(cryptTemp.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] cleartext = CryptUtils.decryptWithIv(crypt, RootCryptUtils.getCryptKeyOne(), IV);
            
            return new String(cleartext, "utf-8");
        }
        catch (InvalidKeyException e)
        {
            // Each crypto or encoding failure returns "", so callers cannot tell a failure from an
            // empty plaintext.
            return "";
        }
        catch (NoSuchAlgorithmException e)
        {
            return "";
        }
        catch (NoSuchPaddingException e)
        {
            return "";
        }
        catch (IllegalBlockSizeException e)
        {
            return "";
        }
        catch (BadPaddingException e)
        {
            return "";
        }
        catch (InvalidAlgorithmParameterException e)
        {
            return "";
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }
    
    /**
     * Returns true only when the resolved file existed and File.delete succeeded; a directory is
     * removed only if it is already empty.
     */
    public static boolean deleteFile(Context mContext, String filePath)
    {
        if (filePath == null || filePath.isEmpty())
        {
            return false;
        }
        File file = null;

        try
        {
            file = CheckFileUtils.validateFile(filePath);
        }
        catch (FileNotFoundException e)
        {
        }

        // A FileNotFoundException from validation leaves file null, so that case also ends in
        // false.
        if (file != null && file.exists())
        {
            return file.delete();
        }
        
        return false;
    }
    
    public static Result postUploadFile(UploadFileInfo f, String callPathValue, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).upload(f, callPathValue);
    }
    
    /**
     * extensionN is compared exactly and case-sensitively with the text after the last dot,
     * without the dot: "txt" matches "/a/b.txt" but ".txt" and "TXT" do not; an empty extension
     * collects every file.
     */
    public static List<String> listFilesWithExtension(String searchPath, String extensionN, boolean includeSubdirectory)
    {
        File file = null;
        
        List<String> result = new ArrayList<String>();
        try
        {
            file = CheckFileUtils.validateFile(searchPath);
        }
        catch (FileNotFoundException e)
        {
            return result;
        }
        collectFilesWithExtension(result, file, extensionN, includeSubdirectory);
        
        return result;
        
    }
    
    /**
     * Calls getStation on the Server; callers get its Result as returned.
     */
    public static Result postUpdateSite(CreateSiteInfo createSiteInfo, String callPathValue, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).getStation(createSiteInfo, callPathValue);
    }
    
    /**
     * Recurses into every directory it meets, adding matching canonical paths to result and
     * returning the same list so calls can be chained.
     */
    private static List<String> collectFilesWithExtension(List<String> result, File file, String extensionN,
        boolean includeSubFolder)
    {
        if (file.isDirectory())
        {
            File[] fileList = file.listFiles();

            if (fileList == null || fileList.length <= 0)
            {
                return result;
            }

            for (int i = 0; i < fileList.length; i++)
            {
                collectFilesWithExtension(result, fileList[i], extensionN, includeSubFolder);
            }
        }
        else
        {
            try
            {
                String path = file.getCanonicalPath();
                if (!TextUtils.isEmpty(extensionN))
                {
                    // The dot is searched in the whole canonical path, so a path like
                    // "/d/v1.2/readme" yields the suffix "2/readme" and matches no plain
                    // extension.
                    int suffixCutIndex = path.lastIndexOf(".");
                    if (suffixCutIndex == -1)
                    {
                        return result;
                    }
                    String filePathSuffix = path.substring(suffixCutIndex + 1, path.length());
                    if (filePathSuffix.equals(extensionN))
                    {
                        result.add(path);
                    }
                }
                else
                {
                    result.add(path);
                }
            }
            catch (IOException e)
            {
            }
        }

        return result;
    }
    
    /**
     * Returns the UTF-8 text of file minus carriage returns, capped at 50000 bytes; unlike
     * readTextFile it shows no toast and gives "" instead of partial text on any failure, because
     * text is set only after the loop completes.
     */
    public static String readTextFromFile(File file)
    {
        StringBuffer rtnValue = new StringBuffer();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BoundedInputStream bis = null;
        BufferedReader br = null;
        String text = "";
        File validFile;

        try
        {
            // 可能产生CWE-22异常的代码
            validFile = CheckFileUtils.validateFile(file.getCanonicalPath());

            fis = org.apache.commons.io.FileUtils.openInputStream(validFile);

            bis = new BoundedInputStream(fis, 50000L);
            isr = new InputStreamReader(bis, "UTF-8");
            br = new BufferedReader(isr, 2048);
            int ch = 0;

            while ((ch = br.read()) != -1)
            {
                if ((char)ch != '\r')
                {
                    rtnValue.append((char)ch);
                }
            }
            text = rtnValue.toString();

        }
        catch (UnsupportedEncodingException e)
        {
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e1)
        {
        }
        finally
        {
            closeQuietly(fis);
            closeQuietly(bis);
            closeQuietly(isr);
            closeQuietly(br);
        }

        return text;
    }
    
    /**
     * Depth-first walk that appends each regular file's canonical path to result; it is also used
     * by listAllFiles.
     */
    public static List<String> collectAllFiles(List<String> result, File file)
    {
        if (file.isDirectory())
        {
            File[] fileList = file.listFiles();

            if (fileList == null || fileList.length <= 0)
            {
                return result;
            }

            for (int i = 0; i < fileList.length; i++)
            {
                collectAllFiles(result, fileList[i]);
            }
        }
        else
        {
            try
            {
                result.add(file.getCanonicalPath());
            }
            catch (IOException e)
            {
            }
        }

        return result;
    }
    
    /**
     * Removes dir with all contents bottom-up: files first, then subfolders recursively, then dir
     * itself; failures are only logged, and names are logged with their first half masked.
     */
    public static void deleteDirectory(File dir)
    {
        if (dir != null && dir.exists() && dir.isDirectory())
        {
            File f[] = dir.listFiles();
            for (File file : f)
            {
                if (file.isFile())
                {
                    boolean res = file.delete();
                    Log.d("", UtilTools.maskFirstHalf(file.getName()) + " delete :" + res);
                }
                else if (file.isDirectory())
                {
                    deleteDirectory(file);
                }
            }

            boolean res = dir.delete();
            Log.d("", UtilTools.maskFirstHalf(dir.getName()) + " delete :" + res);

        }
    }
    
    /**
     * Returns false when validation throws or when any regular file under a directory cannot be
     * deleted, leaving the remaining entries in place.
     */
    public static boolean deleteFileOrDirectory(Context mContext, String filePath)
    {
        File file = null;
        boolean isDeleted = false;
        
        try
        {
            file = CheckFileUtils.validateFile(filePath);
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        
        if (file.isDirectory())
        {
            List<String> fileList = null;
            try
            {
                // Although the flag is false, collectFilesWithExtension recurses into all
                // subfolders, so this list holds every regular file at any depth.
                fileList = FileUtils.listFilesWithExtension(file.getCanonicalPath(), "", false);
            }
            catch (IOException e)
            {
                Log.d("", e.getMessage());
            }
            if (fileList != null)
            {
                for (String path : fileList)
                {
                    // deleteFile re-validates each path; the first failure stops the loop and
                    // returns false immediately.
                    isDeleted = deleteFile(mContext, path);
                    if (!isDeleted)
                    {
                        return false;
                    }
                }
            }
            // Only folders, now emptied of files, should remain; deleteDirectory clears each one
            // so the final delete can succeed.
            File[] subDirs = file.listFiles();
            if (subDirs != null)
            {
                for (File sub : subDirs)
                {
                    deleteDirectory(sub);
                }
            }
        }
        
        // Regular files and then subfolders were removed above. File.delete returns false for a
        // directory that still holds entries.
        isDeleted = file.delete();
        return isDeleted;
    }

    /**
     * Writes the response stream into filePath/fileName, creating the folder and file as needed,
     * and returns the file, or null on a refused path, failed creation, I/O error or a result over
     * 1048576 bytes.
     */
    public static File saveStreamToFile(String fileName, Result resultResponse, String filePath)
    {

        if (!CheckFileUtils.isSafePath(filePath))
        {
            ToastUtil.showShortToast(GlobalStore.getCurrentActivity().getString(R.string.file_path_is_not_safe));
            return null;
        }

        // This method owns the response stream from here on and closes it in finally on every
        // path.
        InputStream input = resultResponse.getFileInputStream();
        File file = null;
        FileOutputStream fileStream = null;
        byte[] buff = new byte[1024 * 4];
        int len = 0;

        try
        {
            file = CheckFileUtils.validateFile(filePath);
            if (!file.exists() && !file.mkdirs())
            {
            	return null;
            }

            file = CheckFileUtils.validateFile(filePath + File.separator + fileName);
            if (!file.exists() && !file.createNewFile())
            {
                return null;
            }

            // openOutputStream truncates an existing file, so an earlier file with the same name
            // is overwritten.
            fileStream = org.apache.commons.io.FileUtils.openOutputStream(file);
            // Copies in 4096-byte chunks until read returns -1, or 0, which also ends the loop.
            while ((len = input.read(buff)) > 0)
            {
                fileStream.write(buff, 0, len);
            }
            fileStream.flush();

            // The size limit is checked only after the whole stream is written; a 1,500,000-byte
            // download is stored in full, then deleted, and null is returned.
            if (file.length() > 1048576)
            {
                file.delete();
                return null;
            }

        }
        catch (FileNotFoundException e)
        {
            return null;
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            closeQuietly(fileStream);
            closeQuietly(input);
        }

        return file;
    }

    /**
     * values is a raw resource id; BitmapFactory returns null when the data cannot be decoded.
     */
    public static Bitmap decodeRawBitmap(Context context, int values)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        // RGB_565 uses 2 bytes per pixel instead of 4, so a 1000x1000 image takes about 2,000,000
        // bytes rather than 4,000,000, at the cost of alpha and colour depth.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        // inPurgeable and inInputShareable are deprecated hints that newer Android releases
        // ignore.
        opt.inPurgeable = true;

        opt.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(values);

        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);

        return bitmap;
    }
    
    /**
     * Forwards to getApproversInfos with host_add after switching to HTTPS.
     */
    public static Result postRefreshCheckStatus(RefreshCheckStatus val, String host_add, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).getApproversInfos(val, host_add);
    }
    
    /**
     * Forwards to commitSitePermitFile after switching to HTTPS.
     */
    public static Result postSubmitCheck(SubmitCheck val, String host_add, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).commitSitePermitFile(val, host_add);
    }
    
    public static Result postPrivacyAndSecurity(AddPrivacyAndSecurity val, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).addPrivacyAndSecurity(val);
    }
    
    public static Result postProduceData(AddProduceData val, String host_add, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).addProduceData(val, host_add);
    }
    
    /**
     * Forwards to uploadSitePermitFile after switching to HTTPS.
     */
    public static Result postUpsFile(UploadUpsFile val, String callPathValue, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).uploadSitePermitFile(val, callPathValue);
    }
    
    /**
     * Forwards to delayTerminalPeriod; note the parameter order (site, val, context, host) differs
     * from the other wrappers.
     */
    public static Result postSite(Site m_site, String val, Context c, String host_add)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).delayTerminalPeriod(m_site, val, host_add);
    }
    
    public static Result postCreateSiteInfo(CreateSiteInfo createSiteInfo, String callPathValue, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).addStation(createSiteInfo, callPathValue);
    }
    
    /**
     * Forwards to registerNewTerminal after switching to HTTPS.
     */
    public static Result postFileInfo(UploadFileInfo m_fileInfo, String call_path, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).registerNewTerminal(m_fileInfo, call_path);
    }
    
    public static Result postDownloadFileInfo(DownloadFileInfo file, String val, Context c)
    {
        SystemInfoService.useHttps(c);
        return Server.getInstance(c).download(file, val);
    }
    
    /**
     * Sends filePath as the "file" part of params through webClient and blocks until the callback
     * fires, returning the reply text, or "" on error, an unsuccessful status, or an exception
     * while reading the body.
     */
    public static String postFileAsync(Https webClient, Https.RequestParams params, String url,
        Map<String, String> headers, String filePath, Handler handler)
    {
        // The client is kept in a static field, so each call replaces the one stored by the
        // previous call.
        FileUtils.httpClient = webClient;
        
        Map<String, String> map = new HashMap<>();
        map.put("file", filePath);
        
        // setFileList replaces any file list already in params with this single entry.
        params.setFileList(map);
        httpResponseText = "";
        // A latch of count 1 is released by whichever of onError or onSuccess runs first;
        // onProgress never releases it.
        final java.util.concurrent.CountDownLatch replied = new java.util.concurrent.CountDownLatch(1);
        FileUtils.httpClient.postAsync(url, headers, params, new HttpsResponseDelegate(handler)
        {
            
            @Override
            public void onError(int responseCode, int responseMessage)
            {
                httpResponseText = "";
                replied.countDown();
            }
            
            @Override
            public void onSuccess(HttpsResponse response)
            {
                try
                {
                    if (response.isSuccessful())
                    {
                        httpResponseText = response.getString();
                    }
                    else
                    {
                        httpResponseText = "";
                    }
                }
                catch (Exception e)
                {
                    httpResponseText = "";
                }
                replied.countDown();
            }
            
            @Override
            public void onProgress(int percentage)
            {
                
            }
        });
        
        // The callers run on worker threads and read the reply as the result, so the upload is
        // awaited (the client's own timeouts end it) and the field, which every call shares, is
        // returned.
        try
        {
            replied.await();
        }
        catch (InterruptedException e)
        {
            // Restoring the interrupt flag lets callers see the interruption; the text returned is
            // then whatever the field held, normally "" since the reply has not arrived.
            Thread.currentThread().interrupt();
        }
        return httpResponseText;
    }

    /**
     * Replaces the file's content with content encoded as UTF-8; every failure is swallowed, so
     * callers get no signal of success.
     */
    public static void writeTextToFile(String content, File file)
    {
        String realPath = null;

        try
        {
            // The canonical path collapses "." and ".." segments before the safety check, and a
            // failure to compute it ends the method silently.
            realPath = file.getCanonicalPath();
        }
        catch (IOException e)
        {
            return;
        }

        if (!isSafePath(realPath))
        {
            ToastUtil.showShortToast(GlobalStore.getCurrentActivity().getString(R.string.file_path_is_not_safe));
            return;
        }
        FileOutputStream fop = null;
        OutputStreamWriter osw = null;
        File validFile;

        try
        {
            // 可能产生CWE-22异常的代码
            validFile = CheckFileUtils.validateFile(realPath);
            fop = org.apache.commons.io.FileUtils.openOutputStream(validFile);
            osw = new OutputStreamWriter(fop, "UTF-8");
            osw.write(content);
            // If the length seen right after writing exceeds 1048576 bytes the file is deleted; a
            // failed delete becomes an IOException that the empty catch below absorbs.
            if (file.length() > 1048576)
            {
                boolean isSuc = file.delete();
                if (!isSuc)
                {
                    throw new IOException();
                }
            }

        }
        catch (IOException e)
        {
        }
        finally
        {
            if (osw != null)
            {
                try
                {
                    osw.close();
                }
                catch (IOException e)
                {
                    Log.d("", e.getMessage());
                }
            }
            if (fop != null)
            {
                try
                {
                    fop.close();
                }
                catch (IOException e)
                {
                    Log.d("", e.getMessage());
                }
            }
            file.exists();
        }

    }

    /**
     * Returns the masked site terminal name when a site is selected, otherwise the stored login
     * name followed by the masked phone number.
     */
    public static String getDisplayUserName()
    {
        String loginName = GlobalStore.getCurrentActivity()
            .getSharedPreferences("loginStatus", Context.MODE_PRIVATE)
            .getString("username", "No Name");
        String tel = SharedPreferencesUtil.getInstance().getString("Tel", "00000000001");
        StringBuffer stringBuffer = new StringBuffer(tel);
        // Characters 3 to 6 of the phone number become "****", so the default "00000000001" shows
        // as "000****0001" and "12345678901" as "123****8901".
        stringBuffer.replace(3, 7, "****");
        int nameLength = 8;
        int nameRplaceStart = 4;

        if (GlobalStore.getSite() != null)
        {
            String name = GlobalStore.getSite().getTerminalName();
            if (name == null)
            {
                return "";
            }
            // Reversing, masking positions 4 to 7 and reversing back hides four characters counted
            // from the end: "ABCDEFGHIJ" becomes "AB****GHIJ"; for a 6-character name the end is
            // clamped, so "ABCDEF" becomes "****CDEF".
            StringBuffer nameStringBuffer = new StringBuffer(name).reverse();
            nameStringBuffer.replace(nameRplaceStart, nameLength, "****");
            return nameStringBuffer.reverse().toString();
        }
        return loginName + stringBuffer.toString();
    }

    /**
     * Ignores null and swallows IOException; runtime exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable)
    {
        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
        }
        catch (IOException ioe)
        {
        }
    }

    /**
     * Builds the workbook under the app's files/boot folder, or GlobalConstant.bootDir when that
     * cannot be resolved, and fills it with the masked user name and the given fields.
     */
    public static void exportDataToXls(String action, String name, String smsCode, String billingNum,
        String sheetName, String temp) throws IOException
    {

        // Only warns on low memory; the export continues either way.
        ReadSystemMemory.showLowMemoryToast(GlobalStore.getCurrentActivity());
        String userName = getDisplayUserName();
        File files = GlobalStore.getCurrentActivity().getFilesDir();
        String backUpPath;
        if (files == null)
        {
            backUpPath = GlobalConstant.bootDir;
        }
        else
        {

            try
            {
                // 可能产生CWE-22异常的代码
                backUpPath = files.getCanonicalPath() + File.separator + "boot";
            }
            catch (IOException e)
            {
                backUpPath = GlobalConstant.bootDir;
            }
        }

        // The device type name appears twice and sheetName is appended without a separator:
        // project "P1", action "export", type "UPS" and sheet "S1" give "P1-export-UPS-UPSS1".
        String fileName = GlobalStore.getProjectId() + "-" + action + "-" + GlobalStore.getDeviceTypeName()
            + "-" + GlobalStore.getDeviceTypeName() + sheetName;
        XlsOperateUtil operateExcel = new XlsOperateUtil(fileName, GlobalStore.getCurrentActivity());
        File destDir = CheckFileUtils.validateFile(backUpPath);
        if (!destDir.exists() && !destDir.mkdirs())
        {
            return;
        }

        String dataPath = backUpPath + File.separator + fileName + ".xls";
        // 可能产生CWE-22异常的代码
        File dataFile = CheckFileUtils.validateFile(dataPath);

        // The workbook is written only when the built path is already canonical; a fileName with
        // ".." or a symlinked folder silently skips the export.
        if (dataFile.getCanonicalPath().equals(dataPath))
        {
            operateExcel.createEmptyWorkbook(dataFile);
            operateExcel.writeNetworkExport(userName, action, name, smsCode, billingNum, temp);
        }
    }

    /**
     * Same as closeQuietly.
     */
    public static void close(Closeable closeable)
    {
        closeQuietly(closeable);
    }

    /**
     * Same as closeQuietly.
     */
    public static void closeStream(Closeable closeable)
    {
        closeQuietly(closeable);
    }

    /**
     * Same as createFileInDirectory.
     */
    public static File createFile(Context mContext, String filePath, String fileName)
    {
        return createFileInDirectory(mContext, filePath, fileName);
    }

    /**
     * Same as createFileInDirectory, without the result.
     */
    public static void prepareFile(Context mContext, String filePath, String fileName)
    {
        createFileInDirectory(mContext, filePath, fileName);
    }

    /**
     * Same as isExternalStorageMounted.
     */
    public static boolean isExternalStorageAvailable()
    {
        return isExternalStorageMounted();
    }

    /**
     * Exact negation of isSafePath, so the same pattern decides both.
     */
    public static boolean isUnsafePath(String path)
    {
        return !isSafePath(path);
    }

    /**
     * True when the licence file LICENSE_<projectId>.lic of the project is in the licence
     * directory. Only its presence is checked, not its content.
     */
    public static boolean isProjectFileExists(String projectId)
    {
        if (projectId == null)
        {
            return false;
        }
        return new File(GlobalConstant.sdtrpLicenseDir, "LICENSE_" + projectId + ".lic").exists();
    }

    /**
     * Same as readTextFromFile.
     */
    public static String readFile(File file)
    {
        return readTextFromFile(file);
    }

    /**
     * Same as decryptText.
     */
    public static String decryptContent(String cryptText)
    {
        return decryptText(cryptText);
    }

    /**
     * decryptText of the UTF-8 text in keyBytes ("" for null).
     */
    public static String decryptKey(byte[] keyBytes)
    {
        // A null array gives "" without calling decryptText.
        if (keyBytes == null)
        {
            return "";
        }
        return decryptText(new String(keyBytes, java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * The bytes of file; null when it is missing, unsafe or cannot be read.
     */
    public static byte[] readBytes(File file)
    {
        if (file == null || !file.isFile())
        {
            return null;
        }
        FileInputStream fis = null;
        try
        {
            // The check runs on the canonical form, so the pattern sees the resolved path rather
            // than the caller's spelling.
            if (!isSafePath(file.getCanonicalPath()))
            {
                return null;
            }
            fis = new FileInputStream(file);
            // Unlike the text readers there is no 50000-byte bound; the whole file is buffered in
            // memory.
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fis.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            closeQuietly(fis);
        }
    }

    /**
     * Same as writeTextToFile.
     */
    public static void writeFile(String content, File file)
    {
        writeTextToFile(content, file);
    }

    /**
     * Same as writeTextToFile.
     */
    public static void writeString(String content, File file)
    {
        writeTextToFile(content, file);
    }

    /**
     * Same as saveStreamToFile.
     */
    public static File saveLicenseFile(String fileName, Result resultResponse, String filePath)
    {
        return saveStreamToFile(fileName, resultResponse, filePath);
    }

    /**
     * Same as postCreateSiteInfo.
     */
    public static Result addSite(CreateSiteInfo createSiteInfo, String callPathValue, Context c)
    {
        return postCreateSiteInfo(createSiteInfo, callPathValue, c);
    }

    /**
     * Same as postCreateSite.
     */
    public static Result createTask(CreateSiteInfo createSiteInfo, String callPathValue, Context c)
    {
        return postCreateSite(createSiteInfo, callPathValue, c);
    }

    /**
     * Same as postRefreshCheckStatus.
     */
    public static Result refreshCheckStatus(RefreshCheckStatus val, String host_add, Context c)
    {
        return postRefreshCheckStatus(val, host_add, c);
    }

    /**
     * Same as postRefreshCheckStatus.
     */
    public static Result requestCheckStatus(RefreshCheckStatus val, String host_add, Context c)
    {
        return postRefreshCheckStatus(val, host_add, c);
    }

    /**
     * Same as postSubmitCheck.
     */
    public static Result submitCheck(SubmitCheck val, String host_add, Context c)
    {
        return postSubmitCheck(val, host_add, c);
    }

    /**
     * Same as postSubmitCheck.
     */
    public static Result requestSubmitCheck(SubmitCheck val, String host_add, Context c)
    {
        return postSubmitCheck(val, host_add, c);
    }

    /**
     * Same as postPrivacyAndSecurity.
     */
    public static Result submitPrivacyAndSecurity(AddPrivacyAndSecurity val, Context c)
    {
        return postPrivacyAndSecurity(val, c);
    }

    /**
     * Same as postUploadFile.
     */
    public static Result uploadFile(UploadFileInfo f, String callPathValue, Context c)
    {
        return postUploadFile(f, callPathValue, c);
    }

    /**
     * Same as postUpsFile.
     */
    public static Result uploadFile(UploadUpsFile val, String callPathValue, Context c)
    {
        return postUpsFile(val, callPathValue, c);
    }

    /**
     * Same as postFileAsync.
     */
    public static String uploadFile(Https webClient, Https.RequestParams params, String url,
        Map<String, String> headers, String filePath, Handler handler)
    {
        return postFileAsync(webClient, params, url, headers, filePath, handler);
    }
}
