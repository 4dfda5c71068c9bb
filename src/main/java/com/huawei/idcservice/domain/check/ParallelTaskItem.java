/*
 * Serializable in-memory record for one serial number within a parallel task, holding its status
 * text, its task name, and parallel and pass flags. It has no ORMLite mapping, so nothing here
 * persists it.
 */
package com.huawei.idcservice.domain.check;

import java.io.Serializable;

public class ParallelTaskItem implements Serializable {
    private String snCode;
    private String status;
    private String parallelTaskName;

    public boolean isParallel() {
        return isParallel;
    }

    public void setParallel(boolean parallel) {
        isParallel = parallel;
    }

    /**
     * Declared after its accessors, which has no effect in Java. Both flags start false, and the
     * String fields start null.
     */
    private boolean isParallel;
    private boolean isPass;

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }

    public String getParallelTaskName() {
        return parallelTaskName;
    }

    public void setParallelTaskName(String parallelTaskName) {
        this.parallelTaskName = parallelTaskName;
    }

}
