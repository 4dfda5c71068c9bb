/*
 * Turns a project-list reply into a Result that carries a list of Site records. setParameters
 * copies the code, command name, payload string and input stream from a ReturnInfo into the held
 * info, and execute returns that same object. convert reads the payload from getDownloadName and
 * drops any leading "Task:" part. It then parses the rest as a JSON array of project objects
 * through listComtask. A null site list in the Result means one of three things: the JSON failed
 * to parse, a required key was missing, or a project ID or name failed validation.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取工程列表的返回字符串的解析
 *
 */
public class GetProjectListRespCommand implements ResponseCommand {
    private int code;
    private InputStream in;
    private String task;
    private String cmdName;

    /**
     * Holds the values from the last ReturnInfo passed to setParameters; execute returns this
     * object itself.
     */
    ReturnInfo info = new ReturnInfo();

    /**
     * 解析方法
     */
    private List<Site> listComtask(final String task) {
        // Builds one Site per array element, in array order. task must not be null because trim is
        // called on it directly; convert makes this check before calling.
        final List<Site> au = new ArrayList<Site>();
        String str = task.trim();
        JSONArray aray;
        try {
            aray = new JSONArray(str);
            for (int i = 0; i < aray.length(); i++) {
                Site site = new Site();
                JSONObject arayObject = aray.getJSONObject(i);
                final String projectID = arayObject.getString("projectID").trim();
                final String projectProjectName =
                        arayObject.getString("projectProjectName").trim();
                // The ID must pass the alphanumeric check and the name the file-name check. If
                // either fails, the method returns null for the whole list, even when earlier
                // elements parsed without trouble.
                boolean projectIDFlag = StringUtils.isAlphanumeric(projectID);
                boolean projectProjectNameFlag = StringUtils.isValidFileName(projectProjectName);
                if (!projectIDFlag || !projectProjectNameFlag) {
                    return null;
                }
                // These five keys are required. A missing one throws JSONException, and the outer
                // catch then returns null for the whole list.
                final String businessGroup = arayObject.getString("businessGroup").trim();
                final String projectAreaNameCN = arayObject.getString("projectAreaNameCN");
                final String projectAreaNameEN = arayObject.getString("projectAreaNameEN");
                final String officeCn = arayObject.getString("officeCn");
                final String officeEn = arayObject.getString("officeEn");
                // The contact and category keys are optional. A missing key throws inside this
                // block, is only logged, and the Site is still added. If subContractor is absent,
                // none of the four contact setters run, because the reads come first. If only
                // category is absent, the four contact fields are set and category is not.
                try {
                    String phoneNo = arayObject.getString("phoneNo");
                    String subContractor = arayObject.getString("subContractor");
                    String terminalName = arayObject.getString("terminalName");
                    String subcontractorCompany = arayObject.getString("subcontractorCompany");
                    site.setPhoneno(phoneNo);
                    site.setSubContractor(subContractor);
                    site.setUserName(terminalName);
                    site.setSubContractorCompany(subcontractorCompany);
                    site.setCategory(arayObject.getString("category"));
                } catch (Exception e) {
                    Log.d("", e.getMessage());
                }
                site.setProjectId(projectID);
                site.setProjectName(projectProjectName);
                site.setbG(businessGroup);
                site.setRegionCN(projectAreaNameCN);
                site.setRegionEN(projectAreaNameEN);
                site.setRepresentativeOfficeCN(officeCn);
                site.setRepresentativeOfficeEN(officeEn);
                au.add(site);
            }
        } catch (JSONException e) {
            // Reached when the payload is not a JSON array and also when a required key is
            // missing.
            Log.d("", e.getMessage());
            return null;
        }
        return au;
    }

    @Override
    public Result convert(ReturnInfo result) {
        Result reps = new Result();
        final String rs = result.getDownloadName();
        reps.setCode(result.getCode());
        reps.setCmd(result.getCmd());
        // When the split yields more than one piece, piece 1 is used, so the text before the first
        // marker is dropped. Otherwise the whole string is parsed as it is.
        String[] rsArrays = StringUtils.splitNormalized(rs, "Task:");
        String realStr = rs;
        if (rsArrays != null) {
            if (rsArrays.length > 1) {
                realStr = rsArrays[1];
            }
        }
        // A null payload leaves the site list unset instead of calling listComtask, which would
        // fail on trim.
        if (realStr != null) {
            reps.setSiteList(listComtask(realStr));
        }
        return reps;
    }

    /**
     * Returns the shared info object, which stays empty until setParameters has run.
     */
    public ReturnInfo execute() {
        return info;
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public Map getMap() {

        return null;
    }

    /**
     * Writes each value both to this object's fields and to info, so execute reflects the latest
     * call.
     */
    @Override
    public void setParameters(ReturnInfo results) {
        this.code = results.getCode();
        info.setCode(code);
        this.task = results.getDownloadName();
        info.setDownloadName(task);
        this.cmdName = results.getCmd();
        info.setCmd(cmdName);
        this.in = results.getInputStream();
        info.setInputStream(in);

    }
}
