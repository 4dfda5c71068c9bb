/*
 * Dispatches named cloud requests: each handler asks a fresh CommandParseImpl for the request
 * command matching commandName, loads it with handler-specific parameters, sends it with request()
 * and turns the returned ReturnInfo into a Result. Error codes 11 and 12 short-circuit to
 * ResultAnalyse.fromReturnInfo; other replies go to buildResult, which looks up the matching
 * response command and converts the reply only when isSuccessful is false. A null command, a null
 * reply or a reflection failure gives null. The class has no fields, so calls share no state.
 */
package com.huawei.idcservice.icloudentity;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.commandimpl.CommandParseImpl;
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
import com.huawei.idcservice.icloudutil.ResultAnalyse;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.Map;

public class CommandHandlerImpI {
    /**
     * Sends a site-creation request with parameters (info, version). Example: a reply with error
     * code 11 returns ResultAnalyse.fromReturnInfo at once, while a reply with any other code goes
     * on to buildResult together with version.
     */
    public Result handleCreateSite(String commandName, CreateSiteInfo info, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            // A null command and a null reply both end in null, so a caller cannot tell them apart
            // from a reflection failure.
            if (command == null) {
                return null;
            }
            command.setParameters(info, version);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * Parameters go as (upgradeId, version).
     */
    public Result handleSecondaryRequest(String commandName, String version, String upgradeId) {
        // Same flow as handleCreateSite, with two strings as parameters; upgradeId reaches only
        // the request, while version also goes to buildResult.
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(upgradeId, version);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command,commandName,returnInfo,version);
    }

    /**
     * Sends produce data with parameters (info, version); the reply takes the same 11/12
     * short-circuit and buildResult path as handleCreateSite.
     */
    public Result handleAddProduceData(String commandName, AddProduceData info, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(info, version);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * Unlike most handlers, this one sets parameters as (version, downBean) and puts downBean, not
     * version, into buildResult's version slot. Example: handleStringRequest("x", "bean", "v1")
     * calls setParameters("v1", "bean") and later buildResult(command, "x", reply, "bean").
     */
    public Result handleStringRequest(String commandName, String downBean, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {

            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(version, downBean);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, downBean);
    }

    /**
     * Parameters go as (downBean, version); downBean is passed on without being inspected here, so
     * a null bean reaches the command unchanged.
     */
    public Result handleRefreshCheckStatus(String commandName, RefreshCheckStatus downBean, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(downBean, version);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * Submits a check with the same parameter order and reply handling as
     * handleRefreshCheckStatus.
     */
    public Result handleSubmitCheck(String commandName, SubmitCheck downBean, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(downBean, version);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * Upload request with parameters (downBean, version); version also goes to buildResult.
     */
    public Result handleUploadFile(String commandName, UploadFileInfo downBean, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(downBean, version);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * Passes (info, version, flag), so the request command receives the extra boolean as a third
     * argument; in every other step it matches handleCreateSite.
     */
    public Result handleCreateSiteWithFlag(String commandName, CreateSiteInfo info, String version, boolean flag) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(info, version, flag);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * The body matches handleCreateSite step for step, so which command runs depends only on the
     * commandName the caller passes.
     */
    public Result handleSiteCreation(String commandName, CreateSiteInfo downBean, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(downBean, version);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * UPS file upload with parameters (downBean, version) and the usual 11/12 and buildResult
     * handling.
     */
    public Result handleUploadUps(String commandName, UploadUpsFile downBean, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(downBean, version);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * Download request with parameters (downBean, version); a null reply returns null before
     * buildResult is reached.
     */
    public Result handleDownloadFile(String commandName, DownloadFileInfo downBean, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(downBean, version);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * Parameters go as (value, version) with the usual flow, but each early exit writes a debug
     * log line first: one for a null command, one for a null reply, one for codes 11 or 12, and
     * the exception message for each reflection failure.
     */
    public Result handleStringRequestWithLog(String commandName, String value, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                Log.d("", "Null");
                return null;
            }
            command.setParameters(value, version);
            returnInfo = command.request();
            if (returnInfo == null) {
                Log.d("", "barbarismResult Null");
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                Log.d("", "Error");
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException e) {
            Log.d("", e.getMessage());
            return null;
        }
        catch (InstantiationException e) {
            Log.d("", e.getMessage());
            return null;
        }
        catch (IllegalAccessException e) {
            Log.d("", e.getMessage());
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * Takes no version: the command receives info alone and buildResult receives null in the
     * version slot.
     */
    public Result handleCheckApkVersion(String commandName, CheckApkVersionInfo info) {

        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(info);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, null);
    }

    /**
     * version is not sent with the request; only info is set as a parameter, and version reaches
     * buildResult alone.
     */
    public Result handleDownloadApk(String commandName, DownloadApkSoftwareInfo info, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(info);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * Differs from its siblings in two ways: the 11/12 check reads getCode() instead of
     * getErrorCode(), and a reflection failure is logged rather than returned, so control falls
     * through to buildResult.
     */
    public Result handleCommonTask(String commandName, CommonTask task) {
        CommandParse parse = new CommandParseImpl();
        // Both start as null so they are definitely assigned when a catch block falls through to
        // the final buildResult call.
        ReturnInfo returnInfo = null;
        RequestCommand command = null;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }

            command.setParameters(task);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getCode() || 12 == returnInfo.getCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException e) {
            StringUtils.logError("CommandHandlerImpI.handler(String cmd, DownloadFileInfo downBean, String projectId)",
                    StringUtils.getExceptionInfo(e), e);
        }
        catch (InstantiationException e) {
            StringUtils.logError("CommandHandlerImpI.handler(String cmd, DownloadFileInfo downBean, String projectId)",
                    StringUtils.getExceptionInfo(e), e);
        }
        catch (IllegalAccessException e) {
            StringUtils.logError("CommandHandlerImpI.handler(String cmd, DownloadFileInfo downBean, String projectId)",
                    StringUtils.getExceptionInfo(e), e);
        }
        // After a caught exception returnInfo is still null here, and buildResult turns that into
        // null.
        return buildResult(command, commandName, returnInfo, "");

    }

    /**
     * Returns null for a null reply. Otherwise it converts the reply only when isSuccessful is
     * false. Example: error code 2 skips conversion and the method returns null, while another
     * code such as 5 parses the response command for commandName, hands it the ReturnInfo and
     * passes convert's output to ResultAnalyse.analyseResult.
     */
    private Result buildResult(RequestCommand command, String commandName, ReturnInfo returnInfo,
                               String version) {
        if (returnInfo == null) {
            return null;
        }
        Result result = null;
        if (!isSuccessful(returnInfo)) {
            try {
                ResponseCommand responseCommand = new CommandParseImpl().parseResponse(commandName);
                // A null response command or a reflection failure in parseResponse leaves result
                // null; the exceptions are swallowed without logging.
                if (responseCommand != null) {
                    responseCommand.setParameters(returnInfo);
                    result = ResultAnalyse.analyseResult(responseCommand.convert(returnInfo));
                }
            }
            catch (ClassNotFoundException e) {
            }
            catch (InstantiationException e) {
            }
            catch (IllegalAccessException e) {
            }
        }
        return result;
    }

    /**
     * Null-safe: a null ReturnInfo counts as not successful, and only error code 2 counts as
     * successful.
     */
    public static boolean isSuccessful(ReturnInfo returnInfo) {
        return returnInfo != null && 2 == returnInfo.getErrorCode();
    }

    /**
     * Parameters go as (site, version, upgradeId), a different order from handleSecondaryRequest's
     * (upgradeId, version).
     */
    public Result handleSiteUpdate(String commandName, String upgradeId, Site site, String version) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(site, version, upgradeId);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, version);
    }

    /**
     * downBean is dereferenced for getSummary before the request is sent, so a null downBean
     * throws NullPointerException, which the reflection catch does not intercept; buildResult gets
     * an empty version string.
     */
    public Result handlePrivacySecurity(String commandName, AddPrivacyAndSecurity downBean) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(downBean, downBean.getSummary());
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo,"");
    }

    /**
     * Passes commandName itself as the second parameter, (downBean, commandName), and passes
     * downBean as buildResult's version.
     */
    public Result handleStringPair(String commandName, String downBean) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo;
        RequestCommand command;
        try {

            command = parse.parseRequest(commandName);
            if (command == null) {
                return null;
            }
            command.setParameters(downBean, commandName);
            returnInfo = command.request();
            if (returnInfo == null) {
                return null;
            } else if (11 == returnInfo.getErrorCode()
                    || 12 == returnInfo.getErrorCode()) {
                return ResultAnalyse.fromReturnInfo(returnInfo);
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
        return buildResult(command, commandName, returnInfo, downBean);
    }

    /**
     * Parameters go as (commandName, value). Unlike the other handlers, a null command does not
     * return early: returnInfo stays null and buildResult returns null.
     */
    public Result handleMapParams(String commandName, Map<String, Object> value) {
        CommandParse parse = new CommandParseImpl();
        ReturnInfo returnInfo = null;
        RequestCommand command;
        try {
            command = parse.parseRequest(commandName);
            if (command != null) {
                command.setParameters(commandName, value);
                returnInfo = command.request();
                if (returnInfo == null) {
                    return null;
                } else if (11 == returnInfo.getErrorCode() || 12 == returnInfo.getErrorCode()) {
                    return ResultAnalyse.fromReturnInfo(returnInfo);
                }
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Reflection failures are logged at error level before null is returned.
            Log.e("", e.getMessage());
            return null;
        }
        return buildResult(command, commandName, returnInfo, "");
    }

    /**
     * Parameters go as (value, version), as in handleStringRequestWithLog, which does the work.
     */
    public Result handleStringParams(String commandName, String value, String version) {
        return handleStringRequestWithLog(commandName, value, version);
    }
}
