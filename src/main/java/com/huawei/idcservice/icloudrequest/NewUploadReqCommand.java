/*
 * Builds an upload request for one file and sends it, along with the file, through SendlerImpI.
 * The constructor loads the command config named NewRegisterTerminal. setParameters then copies
 * values out of an UploadFileInfo into the fields that getMap sends and getFile returns. Several
 * request fields take their values from differently named UploadFileInfo properties, as the
 * setters show. setParameters must run before getMap, because most fields are null until then.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @类说明:上传请求命令
 */
public class NewUploadReqCommand extends RequestCommand {

    // 文件
    private File file;

    // 器件ID:DeviceID
    private String deviceID;

    // 命令参数
    private String cmdName;

    // 文件内容校验:CRC
    private String crc;

    // 文件名:FileName
    private String fileName;

    // 工程ID:ProjectId
    private String projectId = "";

    // 台站ID:BTSName
    private String bTSName;

    // 文件类型:FileType
    private String fileType;

    // 标准:Standard
    private String standard;
    /**
     * Replaced by the object passed to setParameters; each setter below reads from it.
     */
    private UploadFileInfo exeParsenBean = new UploadFileInfo();

    // 配置文件对象
    private CommandConfig commandFig = null;
    private SystemInfoService info = null;

    /**
     * Field initialisers run before the constructor body, so context is already set when the
     * SystemInfoService lookup uses it.
     */
    private Context context = AppContext.getInstance().getContext();

    /**
     * 构造器，
     */
    public NewUploadReqCommand() {

        info = SystemInfoService.getInstance(this.context);
        commandFig = Config.getInstance().loadCommandConfig("NewRegisterTerminal");
    }

    private void setCMD() {
        cmdName = commandFig.getCmdName().trim();

    }

    /**
     * setDeviceID
     */
    private void setDevices() {

        deviceID = GlobalStore.getStoredDeviceId();

    }

    /**
     * setFileName
     */
    public void setFileName() {

        // FileName in the request is the file's ID. trim throws NullPointerException if getFileId
        // returns null.
        fileName = exeParsenBean.getFileId().trim();

    }

    /**
     * setFileType
     */
    public void setFileType() {
        fileType = exeParsenBean.getFileType().trim();
    }

    /**
     * setFile
     */
    private void setFile() {
        file = exeParsenBean.getFile();
    }

    /**
     * setBTSName
     */
    public void setBTSName() {
        // BTSName is filled from the UploadFileInfo file name.
        bTSName = exeParsenBean.getFileName().trim();

    }

    /**
     * setCRC
     */
    public void setCRC() {
        // CRC is filled from the file path and is not trimmed.
        crc = exeParsenBean.getFilePath();
    }

    /**
     * setStandard
     */
    private void setFileStandard() {
        // Standard is filled from the file remark, trimmed.
        standard = exeParsenBean.getFileRemark().trim();
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getCMD() {

        // Reads the config directly, so this works even before setParameters. The Cmd entry in
        // getMap uses cmdName instead, which only setParameters sets.
        return commandFig.getCmdName().trim();
    }

    /**
     * 请求处理
     */
    @Override
    public ReturnInfo request() {
        SendlerImpI con = new SendlerImpI(this.context);
        return con.send(this, this.getCMD());
    }

    /**
     * 设置上传文件参数
     *
     * @param monitor 上传文件信息
     */
    @Override
    public void setParameters(UploadFileInfo monitor) {
        // Every setter except setDevices and setCMD reads from monitor, so this assignment must
        // come first. If a trimmed property is null, NullPointerException stops the sequence and
        // the later fields keep their old values.
        exeParsenBean = monitor;
        setDevices(); // deviceID
        setFileName(); // fileName
        setFileType(); // fileType
        setFile(); // file
        setBTSName(); // bTSName
        setCRC(); // crc
        setCMD(); // cmdName
        setFileStandard(); // standard
    }

    @Override
    public void setParameters() {

    }

    @Override
    public void setParameters(UploadFileInfo info, String projectId) {
        // The one-argument overload leaves projectId as it was, which is initially the empty
        // string.
        this.projectId = projectId;
        setParameters(info);
    }

    @Override
    public Map<String, Object> getMap() {
        // This command sends capitalised keys such as Cmd, FileType and DeviceID.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Cmd", cmdName);
        map.put("FileType", fileType);
        map.put("FileName", fileName);
        map.put("CRC", crc);
        map.put("BTSName", bTSName);
        map.put("DeviceID", deviceID);
        map.put("ProjectId", projectId);
        map.put("Standard", standard);
        return map;
    }

}
