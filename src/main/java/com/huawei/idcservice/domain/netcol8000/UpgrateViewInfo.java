/*
 * Keeps the upgrade progress shown on screen in one shared instance. It holds download and
 * activation progress, which file of how many is being upgraded, a message to show with the
 * progress bar, and whether activation progress should run. Writers update it through the setters
 * and readers poll the getters on the instance returned by getIngance. None of the values is
 * range-checked.
 */
package com.huawei.idcservice.domain.netcol8000;

/**
 * 用于更新升级时的信息
 * 
 */
public final class UpgrateViewInfo {
    /**
     * 文件下载的进度
     */
    private int fileDownLoadProgress;
    
    /**
     * 文件激活传输的进度
     */
    private int activationProgress;
    
    /**
     * 当前升级的是第几个文件
     */
    private int currentFileNumber;
    
    /**
     * 总共要升级的文件数量
     */
    private int totalFileNumber;
    
    /**
     * 跟传输进度条结合一起要显示的信息
     */
    private String toastInfo;
    
    /**
     * 升级包激活后，是否需要激活进度跑进度条
     */
    private boolean isActiveProgress = false;
    
    /**
     * 唯一实例
     */
    private static final UpgrateViewInfo UPGRATE_VIEW_INFO = new UpgrateViewInfo();

    /**
     * Private, so the eagerly created UPGRATE_VIEW_INFO is the only instance.
     */
    private UpgrateViewInfo() {
        super();
    }
    
    /**
     * 单例的当前类
     * 
     * @return 当前类
     */
    public static UpgrateViewInfo getIngance() {
        // Always returns the same instance, created when the class is loaded, so state set by one
        // caller is seen by every other.
        return UPGRATE_VIEW_INFO;
    }
    
    /**
     * 获取激活进度
     * 
     * @return 激活进度
     */
    public int getActivationProgress() {
        return activationProgress;
    }

    /**
     * 获取当前升级设备是第几个
     * 
     * @return 当前升级设备是第几个
     */
    public int getCurrentFileNumber() {
        return currentFileNumber;
    }
    
    /**
     * 获取下载进度
     * 
     * @return 下载进度
     */
    public int getFileDownLoadProgress() {
        return fileDownLoadProgress;
    }
    
    /**
     * 获取传输进度信息
     * 
     * @return 传输进度信息
     */
    public String getToastInfo() {
        return toastInfo;
    }
    
    /**
     * 获取需要升级设备的数量
     * 
     * @return 需要升级设备的数量
     */
    public int getTotalFileNumber() {
        return totalFileNumber;
    }
    
    /**
     * 初始化数据
     */
    public void initBaseData() {
        // Resets only the two progress values and the message; the file counters and the
        // isActiveProgress flag keep their values.
        this.activationProgress = 0;
        this.fileDownLoadProgress = 0;
        this.toastInfo = "";
    }
    
    /**
     * 升级包激活后，是否需要激活进度跑进度条
     * @return 升级包激活后，是否需要激活进度跑进度条
     */
    public boolean  isActiveProgress(){
        return isActiveProgress;
    } 
    
    /**
     * 设置激活进度
     * 
     * @param activationProgress 激活进度
     */
    public void setActivationProgress(int activationProgress) {
        // Stored as given, with no clamping to a percentage range.
        this.activationProgress = activationProgress;
    }

    /**
     * 升级包激活后，是否需要激活进度跑进度条
     * @param activeProgress 升级包激活后，是否需要激活进度跑进度条
     */
    public void setActiveProgress(boolean activeProgress) {
        isActiveProgress = activeProgress;
    }

    /**
     * 设置第几个设备在升级
     * 
     * @param currentFileNumber 第几个设备在升级
     */
    public void setCurrentFileNumber(int currentFileNumber) {
        // Not compared against totalFileNumber, so callers must keep the two consistent.
        this.currentFileNumber = currentFileNumber;
    }

    /**
     * 设置下载进度
     * 
     * @param fileDownLoadProgress 下载进度
     */
    public void setFileDownLoadProgress(int fileDownLoadProgress) {
        this.fileDownLoadProgress = fileDownLoadProgress;
    }
    
    /**
     * 设置传输进度信息
     * 
     * @param toastInfo 传输进度的要显示的信息
     */
    public void setToastInfo(String toastInfo) {
        this.toastInfo = toastInfo;
    }
    
    
    /**
     * 设置设备的总数量
     * 
     * @param totalFileNumber 设备的总数量
     */
    public void setTotalFileNumber(int totalFileNumber) {
        this.totalFileNumber = totalFileNumber;
    }

    @Override
    public String toString() {
        return "UpgrateViewInfo [fileDownLoadProgress=" + fileDownLoadProgress
            + ", activationProgress=" + activationProgress
            + ", currentFileNumber=" + currentFileNumber
            + ", totalFileNumber=" + totalFileNumber + ", toastInfo="
            + toastInfo + ", isActiveProgress=" + isActiveProgress +"]";
    }
}
