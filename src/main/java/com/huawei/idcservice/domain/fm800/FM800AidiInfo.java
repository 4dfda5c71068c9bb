/*
 * Holds aidi state data as two lists that are set independently: parsed AidiStateResponse records
 * and integer enable states. No size or order link between the two is enforced, and both stay null
 * until their setters run.
 */
package com.huawei.idcservice.domain.fm800;

import java.util.List;

/**
 * fm800 中 aidi 状态的数据
 */
public class FM800AidiInfo {
    private List<AidiStateResponse> aidiStateResponseList;
    private List<Integer> aidiEnableState;

    public List<Integer> getAidiEnableState() {
        return aidiEnableState;
    }

    public List<AidiStateResponse> getAidiStateResponseList() {
        return aidiStateResponseList;
    }

    public void setAidiEnableState(List<Integer> aidiEnableState) {
        this.aidiEnableState = aidiEnableState;
    }

    public void setAidiStateResponseList(List<AidiStateResponse> aidiStateResponseList) {
        this.aidiStateResponseList = aidiStateResponseList;
    }
}
