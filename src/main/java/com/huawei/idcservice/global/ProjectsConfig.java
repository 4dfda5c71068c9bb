/*
 * Holds a project-visibility setting: two string flags decide whether formal and test projects are
 * shown, next to a free description and version string. Values come in through plain setters and
 * are read back raw or through isHiddenFormalProjects and isHiddenTestProjects, which treat only
 * the exact string "0" as hidden.
 */
package com.huawei.idcservice.global;

public class ProjectsConfig {
    public static final String TEST_PROJECT = "0";
    // 正式版本
    public static final String FORMAL_PROJECT = "1";

    /**
     * Calling equals on this constant rather than on the field keeps both checks below null-safe,
     * so an unset flag never throws and counts as not hidden.
     */
    private static final String HIDDEN_PROJECT = "0";
    private String description;
    private String showFormalProjects;
    private String showTestProjects;
    private String version;

    public String getDescription() {
        return description;
    }

    public String getShowFormalProjects() {
        return showFormalProjects;
    }

    public String getShowTestProjects() {
        return showTestProjects;
    }

    public String getVersion() {
        return version;
    }

    /**
     * True only when showFormalProjects is exactly "0"; null, empty, "1" or any other string all
     * count as shown. isHiddenTestProjects applies the same rule to showTestProjects.
     */
    public boolean isHiddenFormalProjects() {
        return HIDDEN_PROJECT.equals(showFormalProjects);
    }

    public boolean isHiddenTestProjects() {
        return HIDDEN_PROJECT.equals(showTestProjects);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShowFormalProjects(String showFormalProjects) {
        this.showFormalProjects = showFormalProjects;
    }

    public void setShowTestProjects(String showTestProjects) {
        this.showTestProjects = showTestProjects;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
