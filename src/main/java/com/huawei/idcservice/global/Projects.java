/*
 * Holds project and app-setting data as raw strings, and turns the ProjectInfo string into
 * ProjectInfoBean objects when asked.
 */
package com.huawei.idcservice.global;

import com.huawei.idcservice.util.JsonUtil;

import java.util.List;

public class Projects {
    private String ProjectInfo;
    private String AppSettingInfo;
    private String fileList;
    private List<ProjectInfoBean> projectInfoList;

    public String getProjectInfo() {
        return ProjectInfo;
    }

    public void setProjectInfo(String ProjectInfo) {
        this.ProjectInfo = ProjectInfo;
    }

    public String getAppSettingInfo() {
        return AppSettingInfo;
    }

    public void setAppSettingInfo(String AppSettingInfo) {
        this.AppSettingInfo = AppSettingInfo;
    }

    public String getFileList() {
        return fileList;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    /**
     * Has getters only, so its values can come only from parsing or reflection.
     */
    public static class ProjectInfoBean {

        private String projectName;
        private String projectId;

        public String getProjectName() {
            return projectName;
        }
        public String getProjectId() {
            return projectId;
        }
    }

    public static class FileListBean {

    }

    /**
     * Parses the ProjectInfo string through JsonUtil on every call. Each call returns a new list
     * that reflects the latest setProjectInfo.
     */
    public List<ProjectInfoBean> getProjectInfoList() {
        return JsonUtil.parseList(ProjectInfo, ProjectInfoBean.class);
    }
}
