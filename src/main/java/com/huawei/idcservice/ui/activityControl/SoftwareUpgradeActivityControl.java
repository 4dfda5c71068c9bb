/*
 * Runs a device upgrade over Modbus on a worker thread. It empties an export directory, unpacks a
 * gzip package into it and reads vercfg.xml into a Release. It then asks the device to enter
 * upgrade mode and, for each listed file, transfers it, starts activation and polls activation
 * progress. Later results reach the activity through a Handler from HandlerUtil, whose codes 0, 1
 * and 2 are mapped to activity method names. Progress and toast text are first written to the
 * UpgrateViewInfo singleton, and code 1 asks the screen to redraw from it. requestUpdate creates
 * the communicator and request that upgradeFile, checkActivation and pollProgress then reuse, so
 * it must run first.
 */
package com.huawei.idcservice.ui.activityControl;

import android.os.Handler;

import com.huawei.idcservice.R;
import com.huawei.idcservice.communicator.NetCol8000Communicator;
import com.huawei.idcservice.domain.netcol8000.FrameDataRequireUpdate;
import com.huawei.idcservice.domain.netcol8000.NetCol8000File;
import com.huawei.idcservice.domain.netcol8000.NetCol8000Response;
import com.huawei.idcservice.domain.netcol8000.Release;
import com.huawei.idcservice.domain.netcol8000.UpgrateViewInfo;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.ui.activity.SoftwareUpgradeActivity;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.GZip;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.idcservice.util.ZipUtil;
import com.huawei.idcservice.util.modbus.FileDownOrUpLoaderUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each instance is bound to one activity, and the constructor builds the handler before any
 * upgrade can start, because every status path posts to it.
 */
public class SoftwareUpgradeActivityControl {
    /**
     * startUpgrateWhat：执行Modbus向设备端传文件校验和激活命令
     * updateViewWhat：更新界面信息
     * upgradeFailedWhat：发送激活失败消息
     * activity：softwareUpgradeActivity
     */
    private static final Integer startUpgradeWhat = 0;
    
    /**
     * Code 1 is the general redraw message; showError sends it after storing the toast text.
     */
    private static final Integer updateViewWhat = 1;
    
    /**
     * Code 2 is sent only once, after the file loop has stopped on a failed file.
     */
    private static final Integer upgradeFailedWhat = 2;
    
    private SoftwareUpgradeActivity activity;

    /**
     * communicator：modbus请求工具
     * request：modbus工具请求类
     */
    private NetCol8000Communicator communicator;
    
    /**
     * upgradeFile, checkActivation and pollProgress each call a build method on this same object
     * before sending it.
     */
    private Request request;

    /**
     * <默认构造函数>
     * 
     * @param softwareUpgradeActivity
     *            升级智铠交互类
     */
    public SoftwareUpgradeActivityControl(SoftwareUpgradeActivity softwareUpgradeActivity) {
        activity = softwareUpgradeActivity;
        initHandler();
    }
    
    /**
     *<功能简述>
     * 初始化控制升级相关的Handler对象，并设置参数handlerUtil
     */
    
    private void initHandler() {
        Map<Integer, String> methodMap = new HashMap<Integer, String>();
        // The strings are activity method names handed to HandlerUtil, keyed by the message codes
        // this class sends.
        methodMap.put(startUpgradeWhat, "responseStartUpgrateForNetcol8000");
        methodMap.put(updateViewWhat, "updateUpgradeView");
        methodMap.put(upgradeFailedWhat, "responseUpgradeFailed");
        handlerUtil = new HandlerUtil(activity, methodMap);
        handler = handlerUtil.getHandler();
    }

    /**
     * startUpgrade:开始升级
     * 
     * @param upgradePackagePath
     *            升级包路径
     * @param upgradeFileExportDir
     *            升级包解压目录
     */
    public void startUpgrade(final String upgradePackagePath, final String upgradeFileExportDir) {

        // The whole upgrade runs off the calling thread because it extracts files and blocks on
        // device replies and on waits of up to 10 seconds per poll.
        Runnable upgradThread = new Runnable() {
            
            @Override
            public void run() {
                
                // 显示加载界面
                String message = activity.getResources().getString(R.string.loading_msg);
                ProgressUtil.showLoading(message, true, handlerUtil.createCancelListener());
                
                // 将导出目录清空，防止升级文件有残留
                cleanDirectory(upgradeFileExportDir);
                // 解压升级包到目录
                GZip.extractArchive(upgradePackagePath, upgradeFileExportDir);
                
                // 读取升级配置文件，获取对应配置信息
                Release releaseInfo = parseReleaseConfig(upgradeFileExportDir + "/vercfg.xml");
                
                // 如果获取升级包的配置信息失败，或者校验失败则提示升级失败
                if (releaseInfo == null || releaseInfo.getFileList() == null || releaseInfo.getFileList().isEmpty()
                    || StringUtils.isEmpty(releaseInfo.getVersion()) || !ZipUtil.isValidZip(upgradePackagePath)) {
                    // parseReleaseConfig returns a Release even when vercfg.xml is missing or
                    // unreadable, so such failures arrive here as a missing file list or an empty
                    // version rather than as null.
                    showError(activity.getResourceString(R.string.upgrate_fail));
                    return;
                }
                
                // 文件列表
                fileList = releaseInfo.getFileList();
                Log.i("", releaseInfo.toString());
                // 设置升级进度条对应的文件总数
                UpgrateViewInfo.getIngance().setTotalFileNumber(fileList.size());
                // 请求升级，控制设备进入升级状态
                int requestResult = requestUpdate(releaseInfo);
                if (requestResult == 0) {
                    // The list was checked as non-empty above, so isSuccess ends false only when a
                    // file fails; the loop stops at that file and later files are not sent.
                    boolean isSuccess = false;

                    // 循环升级多个文件
                    for (int i = 0; i < fileList.size(); i++) {
                        // The index is passed so upgradeFile can show a 1-based file counter.
                        NetCol8000File file = fileList.get(i);
                        // 升级文件
                        isSuccess = upgradeFile(file, i);
                        if (!isSuccess) {
                            break;
                        }
                    }
                    
                    // 根据升级结果发送不同的消息
                    int whart = isSuccess ? startUpgradeWhat : upgradeFailedWhat;
                    // Code 0 runs the activity's success method; code 2 runs its failure method
                    // after the error toast that every failing path of upgradeFile has already
                    // posted.
                    handler.sendEmptyMessage(whart);
                    
                }
                else {
                    // Any nonzero result ends here, including 3 when the socket cannot be
                    // reconnected.
                    showError(activity.getResourceString(R.string.upgrate_fail));
                    
                }
                
            }
        };
        
        // A new single-thread executor is made for each call and runs only this one task.
        ExecutorService service = Executors.newSingleThreadExecutor();
        
        service.submit(upgradThread);
    }

    /**
     * 请求升级，控制设备进入升级状态
     * 
     * @param info
     *            info
     * @return 结果，连接失败时返回3
     */
    private int requestUpdate(Release info) {
        // New objects are made on each call and replace those of any earlier run.
        communicator = new NetCol8000Communicator();
        request = new Request();
        // The stored Modbus device address must be a decimal string, or parseInt throws. The byte
        // cast keeps the low 8 bits, for example 300 becomes 44.
        int deviceAddress = Integer.parseInt(DeviceConnectStore.getModbusDeviceAddress());
        // An open connection is reused; reconnect is tried once, and if it fails 3 is returned
        // before anything is sent.
        boolean connectState = SocketManager.getInstance().isConnected();
        if (!connectState) {
            connectState = SocketManager.getInstance().reconnect();
            if (!connectState) {
                return 3;
            }
        }
        // The request carries the version and patch version read from vercfg.xml.
        FrameDataRequireUpdate dataRequire =
            new FrameDataRequireUpdate((byte) deviceAddress, info.getVersion(), info.getPatchVersion());
        Log.i("", dataRequire.toString());
        Log.i("Modbus Request Data", UtilTools.bytesToHex(dataRequire.parseTOBytes()));
        // 发送modbus请求
        return FileDownOrUpLoaderUtil.checkResultCode(FileDownOrUpLoaderUtil.sendWithRetry(dataRequire));
    }

    /**
     * showError:展示错误信息
     * 
     * @param message
     *            异常信息
     */
    private void showError(String message) {
        // The text travels through the shared UpgrateViewInfo singleton rather than the Message,
        // so the screen shows whatever toast was stored last when it handles code 1.
        UpgrateViewInfo.getIngance().setToastInfo(message);
        handler.sendEmptyMessage(updateViewWhat);
    }

    public boolean upgradeFile(NetCol8000File file, int i) {
        // Both progress bars are reset and the counter is set before the redraw; for example, i =
        // 0 shows file 1 of fileList.size().
        UpgrateViewInfo.getIngance().setFileDownLoadProgress(0);
        UpgrateViewInfo.getIngance().setActivationProgress(0);
        UpgrateViewInfo.getIngance().setCurrentFileNumber(i + 1);
        handler.sendEmptyMessage(updateViewWhat);
        String exportDir = GlobalConstant.netcol8000UpgradeExportDir;
        // The relative path comes from a File entry of vercfg.xml and is resolved against
        // GlobalConstant.netcol8000UpgradeExportDir.
        String upgradeFilePath = exportDir + File.separator + file.getFilePath();
        // A null path, or one that resolves outside the export directory such as ../x, is refused
        // before anything is sent.
        if (file.getFilePath() == null || !isInsideDirectory(exportDir, upgradeFilePath)) {
            // 初始化界面值
            UpgrateViewInfo.getIngance().initBaseData();
            showError(activity.getResourceString(R.string.upgrate_fail));
            return false;
        }
        // The type code text is parsed by parseHexInt and cast to a byte, which keeps only its low
        // 8 bits.
        request.buildFileDownload(DeviceConnectStore.getModbusDeviceAddress(),
            (byte) StringUtils.parseHexInt(file.getTypeCode()),
            upgradeFilePath,
            file);
        NetCol8000Response response = (NetCol8000Response) communicator.sendRequest(request);
        // Only a result value of exactly "0" counts as a completed transfer.
        if (response == null || response.getResultInfo() == null || !"0".equals(response.getResultInfo().getValue())) {
            // 初始化界面值
            UpgrateViewInfo.getIngance().initBaseData();
            // 升级文件到设备时发生异常
            showError(activity.getResourceString(R.string.upgrate_fail));
            return false;
        }
        // After a good transfer, the activation check alone decides whether this file succeeds.
        boolean checkState = checkActivation(file);
        if (!checkState) {
            showError(activity.getResourceString(R.string.upgrate_fail));
        }
        return checkState;
    }

    private static boolean isInsideDirectory(String baseDir, String filePath) {
        try {
            // Canonical paths resolve .. and symbolic links. The trailing separator stops a
            // sibling such as /exportX from matching the base /export.
            String base = new File(baseDir + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base);
        }
        catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    /**
     * parseReleaseConfig:解析升级配置文件
     * 
     * @param sourceFile
     *            sourceFile
     * @return 返回Release
     */
    private Release parseReleaseConfig(String sourceFile) {
        // 创建升级配置信息对象
        Release release = new Release();
        // A missing file yields a Release that has had nothing parsed into it.
        if (!new File(sourceFile).exists()) {
            return release;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(sourceFile));
            // 创建pull解析工厂对象
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // 创建Pull解析器
            XmlPullParser xmlParser = factory.newPullParser();
            // 设置参数
            xmlParser.setInput(inputStream, "UTF-8");
            // 获取事件类型
            int eventCode = xmlParser.getEventType();
            /** NetCol8000FileInfo */
            NetCol8000File file = new NetCol8000File();
            // 循环直到文档结束
            while (XmlPullParser.END_DOCUMENT != eventCode) {
                // getName gives a tag name only for tag events, and only the START_TAG branch uses
                // it.
                String tag = xmlParser.getName();
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        
                        // Every attribute of the Release tag is passed by name to
                        // setReleaseAttributes, which decides what to keep.
                        if ("Release".equals(tag)) {
                            int count = xmlParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                release.setReleaseAttributes(xmlParser.getAttributeName(i),
                                    xmlParser.getAttributeValue(i));
                            }
                            
                        }
                        else if ("File".equals(tag)) {
                            // Each File tag creates a new entry and adds it at once, so the child
                            // tags that follow fill the entry added most recently.
                            file = new NetCol8000File();
                            release.addFileList(file);
                        }
                        else {
                            // Any other start tag is read as a text leaf of the current file, and
                            // nextText moves the parser to its end tag. Leaf tags before the first
                            // File fill the initial object, which is never added to the release.
                            file.setNetCol8000FileContent(tag, xmlParser.nextText());
                        }
                        
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                    default:
                        break;
                }
                xmlParser.next();
                eventCode = xmlParser.getEventType();
            }
            
        }
        catch (XmlPullParserException | IOException e) {
            
        }
        finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                
            }
            catch (IOException e) {
            }
            
        }
        // After a parse or read error, whatever was parsed up to that point is returned.
        return release;
    }
    
    /**
     * checkActivation:检查升级文件激活状态
     * 
     * @param file
     *            升级文件
     * @return 返回激活状态
     */
    private boolean checkActivation(NetCol8000File file) {
        // Activation is addressed by the same type code byte as the transfer that just finished.
        request.buildFileActive(DeviceConnectStore.getModbusDeviceAddress(), (byte) StringUtils.parseHexInt(file.getTypeCode()));
        NetCol8000Response response = (NetCol8000Response) communicator.sendRequest(request);
        if (response == null || response.getResultInfo() == null
            || StringUtils.isEmpty(response.getResultInfo().getValue())) {
            showError(activity.getResourceString(R.string.upgrate_fail));
            return false;
        }
        String activationState = response.getResultInfo().getValue();
        // State 1 leads to progress polling; 0 shows the no_activation notice but still counts as
        // success; any other value fails.
        if ("1".equals(activationState)) {
            return pollProgress(file);
        }
        else if ("0".equals(activationState)) {
            showError(activity.getResourceString(R.string.no_activation));
            return true;
        }
        else {
            showError(activity.getResourceString(R.string.upgrate_fail));
            return false;
        }
        
    }

    /**
     * Loops until progress reaches 100 (success), five failed queries occur since the last
     * progress change, or a seventh -1 arrives in a row. A -1 answer is re-queried at once without
     * sleeping.
     */
    private boolean pollProgress(NetCol8000File file) {
        request.buildFileActiveQuery(DeviceConnectStore.getModbusDeviceAddress(), (byte) StringUtils.parseHexInt(file.getTypeCode()));
        // 连续返回-1的次数
        int invalidCount = 0;
        while (true) {
            NetCol8000Response response = (NetCol8000Response) communicator.sendRequest(request);
            if (response == null || response.getResultInfo() == null
                || StringUtils.isEmpty(response.getResultInfo().getValue())) {
                // A missing answer keeps the last shown value, and the query is retried after one
                // second.
                progress = lastProgress;
                retryCount++;
                if (retryCount >= 5) {
                    showError(activity.getResourceString(R.string.upgrate_fail));
                    return false;
                }
                sleep(1000);
                continue;
            }
            
            // The value must be decimal text; otherwise parseInt throws and ends the worker task.
            progress = Integer.parseInt(response.getResultInfo().getValue());
            if (progress == -1) {
                if (invalidCount >= 6) {
                    return false;
                }
                invalidCount++;
                continue;
            }
            
            invalidCount = 0;
            // Reaching 100 resets lastProgress and retryCount, so polling for the next file starts
            // fresh.
            if (100 == progress) {
                lastProgress = 0;
                retryCount = 0;
                UpgrateViewInfo.getIngance().setActivationProgress(100);
                handler.sendEmptyMessage(updateViewWhat);
                return true;
            }
            
            // Only a changed value resets retryCount and redraws; for example, 40 after 35 shows
            // 40, while a second 40 shows nothing.
            if (progress != lastProgress) {
                lastProgress = progress;
                retryCount = 0;
                UpgrateViewInfo.getIngance().setActivationProgress(progress);
                handler.sendEmptyMessage(updateViewWhat);
            }
            // At 99 the device is polled once a second; otherwise it is polled every 10 seconds.
            if (99 == progress) {
                sleep(1000);
            }
            else {
                
                sleep(10000);
            }
        }
        
    }

    private void sleep(int milliseconds) {
        try {
            // Waiting on a fresh private object that nothing notifies acts as a timed sleep; an
            // interrupt ends the wait early and is ignored.
            Object obj = new Object();
            synchronized (obj) {
                obj.wait(milliseconds);
            }
        }
        catch (InterruptedException e) {
            // 在这里不用记录信息
        }
        
    }

    /**
     * cleanDirectory:清空下载文件目录，目录不存在时创建
     * 
     * @param cachePath
     *            cachePath
     */
    private void cleanDirectory(String cachePath) {
        // Each listed path goes through CheckFileUtils.validateFile, and any path it rejects with
        // FileNotFoundException is skipped rather than deleted.
        File dirFile = new File(cachePath);
        if (dirFile.exists()) {
            List<String> allFilePaths = FileUtils.listFilesWithExtension(cachePath, "", false);
            File deviceFile;
            for (String path : allFilePaths) {
                try {
                    deviceFile = CheckFileUtils.validateFile(path);
                }
                catch (FileNotFoundException e) {
                    continue;
                }
                deviceFile.delete();
            }
        }
        else {
            // A missing directory is created, and the result of mkdirs is not acted on.
            if (dirFile.mkdirs()) {
                
            }
        }
        
    }

    // 动态加载进度
    public int progress;

    // 初始化时，进度为0
    int lastProgress = 0;

    // 获取激活进度失败的重试次数
    int retryCount = 0;

    /** 控制升级相关的Handler对象 */
    private Handler handler;

    /**
     * Kept so that startUpgrade can build the loading dialog's cancel listener.
     */
    private HandlerUtil handlerUtil;

    /** 升级文件列表 */
    private List<NetCol8000File> fileList = null;
    
}
