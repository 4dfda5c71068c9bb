/*
 * Declares one empty setParameters overload for each argument shape a cloud command can take. A
 * subclass overrides only the shapes it accepts. A caller that uses any other shape gets no error
 * and no change, so a wrong overload shows up only as an unconfigured request. The base class
 * never assigns createSiteInfo or projectId; each subclass fills them in its own overloads before
 * request() sends the command and getCMD() names it.
 */
package com.huawei.idcservice.command;

import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.entity.AddPrivacyAndSecurity;
import com.huawei.idcservice.entity.AddProduceData;
import com.huawei.idcservice.entity.CheckApkVersionInfo;
import com.huawei.idcservice.entity.CheckFileIsExistedInfo;
import com.huawei.idcservice.entity.DownloadApkSoftwareInfo;
import com.huawei.idcservice.entity.DownloadFileInfo;
import com.huawei.idcservice.entity.LicenseInfo;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.entity.SubmitCheck;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.entity.UploadUpsFile;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.ReturnInfo;

import java.io.File;
import java.util.Map;

/**
 * Base of the cloud request commands. CommandHandlerImpI resolves a subclass by name, passes its
 * arguments through one of the setParameters overloads and calls request(). Each subclass
 * overrides the overloads it takes; the others leave the command unchanged.
 */
public abstract class RequestCommand implements Command
{
    /**
     * Direction of a licence operation.
     */
    public enum EnumOperation
    {
        /**
         * Only these two values exist, so a licence command either downloads or uploads.
         */
        DOWNLOAD, UPLOAD
    }

    /**
     * Site the station commands (GetStation, AddStation, UpdateStation) send.
     */
    protected CreateSiteInfo createSiteInfo;

    /**
     * Project the command is sent for.
     */
    protected String projectId;

    /**
     * Sends the command and returns the raw reply.
     */
    public abstract ReturnInfo request();

    /**
     * Command name on the wire.
     */
    public abstract String getCMD();

    /**
     * Redeclared abstract from Command so that every concrete command must build its own field map
     * rather than inherit one.
     */
    @Override
    public abstract Map<String, Object> getMap();

    /**
     * Also abstract here, so each command must return its upload file or null.
     */
    @Override
    public abstract File getFile();

    /**
     * No-argument form, for commands whose fields are fixed inside the subclass.
     */
    public void setParameters()
    {
    }

    public void setParameters(String value)
    {
    }

    public void setParameters(String value, String value2)
    {
    }

    /**
     * Generic form: the command name and a ready-made field map, for subclasses that send whatever
     * map they are given.
     */
    public void setParameters(String cmdName, Map<String, Object> params)
    {
    }

    public void setParameters(String deviceID, EnumOperation operation, LicenseInfo licenseInfo)
    {
    }

    /**
     * Same as the three-argument licence form plus a project id; the base version ignores it and
     * does not set the projectId field.
     */
    public void setParameters(String deviceID, EnumOperation operation, LicenseInfo licenseInfo, String projectId)
    {
    }

    public void setParameters(Site site, String value, String value2)
    {
    }

    public void setParameters(CreateSiteInfo info, String value)
    {
    }

    /**
     * Same as the two-argument CreateSiteInfo form with an extra boolean that only an overriding
     * subclass interprets.
     */
    public void setParameters(CreateSiteInfo info, String value, boolean flag)
    {
    }

    public void setParameters(AddPrivacyAndSecurity info, String value)
    {
    }

    public void setParameters(AddProduceData info, String value)
    {
    }

    public void setParameters(CheckApkVersionInfo info)
    {
    }

    public void setParameters(CheckApkVersionInfo info, String value)
    {
    }

    public void setParameters(CheckFileIsExistedInfo info)
    {
    }

    public void setParameters(DownloadApkSoftwareInfo info)
    {
    }

    public void setParameters(DownloadFileInfo info)
    {
    }

    public void setParameters(DownloadFileInfo info, String value)
    {
    }

    public void setParameters(RefreshCheckStatus info, String value)
    {
    }

    public void setParameters(SubmitCheck info, String value)
    {
    }

    public void setParameters(UploadFileInfo info)
    {
    }

    public void setParameters(UploadFileInfo info, String value)
    {
    }

    public void setParameters(UploadUpsFile info, String value)
    {
    }

    /**
     * Form taking a CommonTask; like every overload here it does nothing unless overridden.
     */
    public void setParameters(CommonTask task)
    {
    }
}
