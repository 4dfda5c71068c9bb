/*
 * Holds the parsed owner list: a version string plus Owner entries, each pairing an owner name
 * with a province. The getters only read, and nothing here sets the fields.
 */
package com.huawei.idcservice.global;

import java.util.ArrayList;
import java.util.List;

/**
 * Project owner list of assets/projectsConfig/projects_owner_config.json: a version and the owners,
 * each with the province it belongs to.
 */
public class ProjectOwnerConfig {
    private String version;
    private List<Owner> array = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    /**
     * A null field gives a new empty list on each call, and that list is not stored, so anything
     * added to it is lost.
     */
    public List<Owner> getArray() {
        // Gson leaves the field null when the json has no "array".
        return array == null ? new ArrayList<Owner>() : array;
    }

    /**
     * 业主及所在省份
     */
    public static class Owner {
        private String name;
        private String province;

        public String getName() {
            return name;
        }

        public String getProvince() {
            return province;
        }
    }
}
