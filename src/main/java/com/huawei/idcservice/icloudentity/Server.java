/*
 * Gives the app one shared entry point for server commands. Each method that sends a command
 * builds a new CommandHandlerImpI and calls one of its handle methods with a fixed command name,
 * such as GetFileList or AddStation, plus the caller's request object and text, then returns the
 * Result unchanged. Apart from the singleton, nothing is kept between calls. Many methods are
 * second names that only delegate to another method here; for example getLicense, requestLicense
 * and getLicenseFile all end in downloadTerminalLicense.
 */
package com.huawei.idcservice.icloudentity;

import android.content.Context;

import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.entity.AddPrivacyAndSecurity;
import com.huawei.idcservice.entity.AddProduceData;
import com.huawei.idcservice.entity.CheckApkVersionInfo;
import com.huawei.idcservice.entity.DownloadApkSoftwareInfo;
import com.huawei.idcservice.entity.DownloadFileInfo;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.entity.SubmitCheck;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.entity.UploadUpsFile;
import com.huawei.idcservice.global.GlobalStore;

import java.util.Map;

public final class Server
{
    /**
     * Guards creation of instance; the synchronized methods below lock on the Server object
     * itself, not on this lock.
     */
    private static final Object lock = new Object();

    private static Server instance;

    private Server()
    {

    }

    /**
     * 获取Server单例模式对象
     */
    public static Server getInstance(Context context)
    {
        // Locks on every call, not only the first, so two threads never build two instances; the
        // context argument is not used.
        synchronized (lock) {
            if (instance == null) {
                instance = new Server();
            }
            return instance;
        }
    }

    /**
     * 查询公共文件列表
     */
    public Result getCommonFileList(String fileName, String folder)
    {
        // Shares the handleStringParams path with several commands; here the file name and folder
        // fill its two text slots.
        return new CommandHandlerImpI().handleStringParams("GetCommonFileList", fileName, folder);
    }

    /**
     * 执行任务
     */
    public synchronized Result runCommand(String callCommond, String upgradeMessage, String patchFolder)
    {
        // Synchronized on this Server, so runCommand, downloadCommonFile and executeCommand never
        // run at the same time as one another; the other methods take no lock and may overlap with
        // them.
        return new CommandHandlerImpI().handleStringParams(callCommond, upgradeMessage, patchFolder);
    }

    /**
     * 下载公共文件
     */
    public synchronized Result downloadCommonFile(CommonTask task)
    {
        return new CommandHandlerImpI().handleCommonTask("DownloadCommonFile", task);
    }

    /**
     * 添加生产数据到Server
     */
    public Result addProduceData(AddProduceData addProduceData, String gson)
    {
        return new CommandHandlerImpI().handleAddProduceData("AddProduceData", addProduceData, gson);
    }

    /**
     * 查询文件列表
     */
    public Result getFileList(String projectId)
    {
        // An empty string fills the first text slot and the project id goes in the second.
        return new CommandHandlerImpI().handleStringParams("GetFileList", "", projectId);
    }

    /**
     * 添加隐私与安全信息
     */
    public Result addPrivacyAndSecurity(AddPrivacyAndSecurity request)
    {
        return new CommandHandlerImpI().handlePrivacySecurity("addPrivacyAndSecurity", request);
    }

    /**
     * 请求服务端执行命令
     */
    public synchronized Result executeCommand(String command, String fileName)
    {
        // Passes null as the third argument, where the other handleStringParams callers pass text
        // or an empty string.
        return new CommandHandlerImpI().handleStringParams(command, fileName, null);
    }

    /**
     * 设备注册
     */
    public Result registerTerminal(String fileName, String folder)
    {
        return new CommandHandlerImpI().handleStringParams("RegisterTerminal", fileName, folder);
    }

    /**
     * 下载终端License
     */
    public Result downloadTerminalLicense(String folder)
    {
        // Sends the fixed text downloadFile in the first slot and the folder in the second.
        return new CommandHandlerImpI().handleStringParams("DownloadTerminalLicenseByRSA2048Command", "downloadFile", folder);
    }

    /**
     * 下载文件
     */
    public Result download(DownloadFileInfo downloadRequest, String gson)
    {
        return new CommandHandlerImpI().handleDownloadFile("Download", downloadRequest, gson);
    }

    /**
     * 执行带参数的任务
     */
    public Result executeWithParams(String command, Map<String, Object> params)
    {
        return new CommandHandlerImpI().handleMapParams(command, params);
    }

    /**
     * 提交站点许可文件
     */
    public Result commitSitePermitFile(SubmitCheck submitCheck, String project)
    {
        return new CommandHandlerImpI().handleSubmitCheck("commitSitePermitFile", submitCheck, project);
    }

    /**
     * 获取审批人信息
     */
    public Result getApproversInfos(RefreshCheckStatus refreshCheckStatus, String project)
    {
        return new CommandHandlerImpI().handleRefreshCheckStatus("GetApproversInfos", refreshCheckStatus, project);
    }

    /**
     * 项目检查
     */
    public Result projectCheck()
    {
        // Same shape as downloadTerminalLicense: downloadFile first, then an empty string.
        return new CommandHandlerImpI().handleStringParams("SdtrpProjectCheck", "downloadFile", "");
    }

    public Result uploadSitePermitFile(UploadUpsFile request, String gson)
    {
        return new CommandHandlerImpI().handleUploadUps("UploadSitePermitFile", request, gson);
    }

    public Result sendCommand(String command, String folder)
    {
        // The Map overload goes through executeWithParams instead; a literal null second argument
        // matches both overloads and does not compile without a cast.
        return new CommandHandlerImpI().handleStringPair(command, folder);
    }

    /**
     * Sends a command whose form fields the caller builds itself.
     */
    public Result sendCommand(String command, Map<String, Object> params)
    {
        return executeWithParams(command, params);
    }

    public Result uploadAccFile(UploadFileInfo accessoryUploadRequest, String gson)
    {
        return new CommandHandlerImpI().handleUploadFile("Upload", accessoryUploadRequest, gson);
    }

    /**
     * 下载App升级包
     */
    public Result downloadAppSoftware(String downLoadApkSoftwarePath, DownloadApkSoftwareInfo info)
    {
        // The handler takes the info before the path, the reverse of this method's parameter
        // order.
        return new CommandHandlerImpI().handleDownloadApk("DownloadAppSoftware", info, downLoadApkSoftwarePath);
    }

    /**
     * 检查升级包版本
     */
    public Result checkAppVersion(CheckApkVersionInfo checkApkVersionInfo)
    {
        return new CommandHandlerImpI().handleCheckApkVersion("CheckAppVersion", checkApkVersionInfo);
    }

    public Result queryRegistrationInfo(String registerUpsGetRegisteredInfoRequest, String gson)
    {
        return new CommandHandlerImpI().handleStringRequest("QueryTerminalRegistrationInfo", registerUpsGetRegisteredInfoRequest, gson);
    }

    public Result registerNewTerminal(UploadFileInfo uploadFileInfo, String getDownloadNameFlag)
    {
        // Reuses the upload handler of uploadAccFile under another command name; the second
        // argument fills the slot where uploadAccFile passes its gson text.
        return new CommandHandlerImpI().handleUploadFile("NewRegisterTerminal", uploadFileInfo, getDownloadNameFlag);
    }

    public Result getStation(CreateSiteInfo createSiteInfo, String gson)
    {
        return new CommandHandlerImpI().handleSiteCreation("GetStation", createSiteInfo, gson);
    }

    public Result addStation(CreateSiteInfo createSiteInfo, String gson)
    {
        // Only AddStation passes the extra true flag; updateStation uses handleCreateSite and
        // getStation uses handleSiteCreation.
        return new CommandHandlerImpI().handleCreateSiteWithFlag("AddStation", createSiteInfo, gson, true);
    }

    public Result updateStation(CreateSiteInfo request, String gson)
    {
        return new CommandHandlerImpI().handleCreateSite("UpdateStation", request, gson);
    }

    public Result deleteRegisterInfo(String registerUpdsDeleteRegisterInfoRequest, String gson)
    {
        return new CommandHandlerImpI().handleSecondaryRequest("DeleteTerminalRegisterInfo", registerUpdsDeleteRegisterInfoRequest, gson);
    }

    /**
     * 获取项目列表
     */
    public Result getProjectList()
    {
        // The device id is read from GlobalStore at call time, so the request carries whatever id
        // is stored at that moment.
        return new CommandHandlerImpI().handleStringParams("GetProjectListPaging", GlobalStore.getStoredDeviceId(), "");
    }

    /**
     * 延期终端运行周期
     */
    public Result delayTerminalPeriod(Site request, String delayPeriodData, String gson)
    {
        // Argument order changes here: gson goes before the site and the delay data.
        return new CommandHandlerImpI().handleSiteUpdate("DelayTerminalPeriod", gson, request, delayPeriodData);
    }

    /**
     * 检查升级包版本
     */
    public Result checkApkVersion(CheckApkVersionInfo checkApkVersionInfo)
    {
        // Second name for checkAppVersion; both send CheckAppVersion.
        return checkAppVersion(checkApkVersionInfo);
    }

    /**
     * 获取项目列表
     */
    public Result queryProjects()
    {
        return getProjectList();
    }

    public Result getProjects()
    {
        return getProjectList();
    }

    /**
     * Projects of this terminal with their registration state (SdtrpProjectCheck).
     */
    public Result getLicenses()
    {
        // Second name for projectCheck, so it sends SdtrpProjectCheck with no project id.
        return projectCheck();
    }

    /**
     * 下载项目License
     */
    public Result requestLicense(String projectId)
    {
        return downloadTerminalLicense(projectId);
    }

    public Result getLicense(String projectId)
    {
        return downloadTerminalLicense(projectId);
    }

    public Result getLicenseFile(String projectId)
    {
        return downloadTerminalLicense(projectId);
    }

    /**
     * Registration of this terminal in a project (QueryTerminalRegistrationInfo).
     */
    public Result getProjectInfo(String projectId, String deviceId)
    {
        // projectId fills the request slot and deviceId the gson slot of queryRegistrationInfo.
        return queryRegistrationInfo(projectId, deviceId);
    }

    /**
     * Removes this terminal's registration from a project.
     */
    public Result deleteProject(String projectId, String deviceId)
    {
        // Same mapping as getProjectInfo: projectId as the request, deviceId in the gson slot.
        return deleteRegisterInfo(projectId, deviceId);
    }

    /**
     * 下载App升级包
     */
    public Result sendRequest(String downLoadApkSoftwarePath, DownloadApkSoftwareInfo info)
    {
        // Second name for downloadAppSoftware, with the same argument order.
        return downloadAppSoftware(downLoadApkSoftwarePath, info);
    }

    public Result submitCheck(SubmitCheck submitCheck, String project)
    {
        return commitSitePermitFile(submitCheck, project);
    }

    public Result upload(UploadFileInfo uploadFileInfo, String gson)
    {
        return uploadAccFile(uploadFileInfo, gson);
    }

    public Result uploadFile(UploadUpsFile request, String gson)
    {
        return uploadSitePermitFile(request, gson);
    }
}
