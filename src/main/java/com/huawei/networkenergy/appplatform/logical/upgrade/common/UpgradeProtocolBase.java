/*
 * Base class for upgrade protocol flows; it tracks one UPGRADE_STATUS and forwards outcomes to an
 * UpgradeDelegate. Subclasses move the status with setUpgradeStatus and guard steps with
 * checkUpgradeStatus. Every error or success report resets the status to IDLE before notifying,
 * while progress reports leave it unchanged. The HTTPS operations refuse by default: three return
 * a failure code at once, and getFileList reports its failure through the delegate.
 */
package com.huawei.networkenergy.appplatform.logical.upgrade.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.upgrade.https.HttpsUpgradeDelegate;
import com.huawei.networkenergy.appplatform.logical.upgrade.https.HttpsUpgradeInfo;

/**
 * 功能描述： 升级过程中的流程控制对象
 */
public abstract class UpgradeProtocolBase {
    /**
     * 升级状态
     */
    public enum UPGRADE_STATUS {
        IDLE, CONSULT, LOAD_FILE, ACTIVE, GET_ACTIVE_PROGRESS
    }

    ;
    // 线程Handler
    protected Handler mHandler;
    protected UpgradeDelegate mDelegate;
    private UPGRADE_STATUS mStatus = UPGRADE_STATUS.IDLE; // 记录升级状态

    /**
     * On a mismatch, such as expecting LOAD_FILE while still in CONSULT, logs both states and
     * returns false.
     */
    protected boolean checkUpgradeStatus(UPGRADE_STATUS status) {
        if (status != mStatus) {
            Log.e("", "check Upgrade status: " + mStatus + " != " + status);
            return false;
        } else {
            return true;
        }
    }

    protected void procOnError(int code) {
        setUpgradeStatus(UPGRADE_STATUS.IDLE);
        if (null != mDelegate) {
            mDelegate.excuteOnError(code);
        }
    }

    /**
     * 使用传入的delegate对象上报异常
     */
    protected void procOnErrorWithNewDelegate(int code, UpgradeDelegate extDelegate) {
        // Unlike procOnError, this reports only to extDelegate, which must be non-null; mDelegate
        // is not told.
        setUpgradeStatus(UPGRADE_STATUS.IDLE);
        extDelegate.excuteOnError(code);
    }

    protected void procOnSuccess(int code) {
        setUpgradeStatus(UPGRADE_STATUS.IDLE);
        if (null != mDelegate) {
            mDelegate.excuteOnSuccess(code);
        }
    }

    protected void procProgress(UpgradeDelegate.ProgressInfo progress) {
        // When mDelegate is null, the progress report is dropped.
        if (null != mDelegate) {
            mDelegate.excuteProgress(progress);
        }
    }

    // 修改升级状态
    protected void setUpgradeStatus(UPGRADE_STATUS status) {
        // Setting the current status again does nothing and logs nothing.
        if (status != mStatus) {
            Log.e("", "Upgrade status change: " + mStatus + " to " + status);
            mStatus = status;
        }
    }

    /**
     * 设置协议对象；只有基于该对象通信的子类需要重写
     */
    public void setProtocol(Object protocol) {
    }

    /**
     * 激活升级包；不支持的协议返回UPGRADE_ACTIVATE_FAIL
     */
    public int activate(int appType, HttpsUpgradeInfo.ActivatePack upgradePack, HttpsUpgradeDelegate delegate) {
        Log.e("", "activate not supported");
        return ErrCode.UPGRADE_ACTIVATE_FAIL;
    }

    /**
     * 上传升级包；不支持的协议返回UPGRADE_UPLOAD_FAIL
     */
    public int upload(int appType, HttpsUpgradeInfo.UpgradeParams upgradeParams, HttpsUpgradeDelegate delegate) {
        Log.e("", "upload not supported");
        return ErrCode.UPGRADE_UPLOAD_FAIL;
    }

    /**
     * 删除升级包；不支持的协议返回UPGRADE_DELETE_PACK_FAIL
     */
    public int deletePack(int appType, HttpsUpgradeInfo.Pack pack, HttpsUpgradeDelegate delegate) {
        Log.e("", "deletePack not supported");
        return ErrCode.UPGRADE_DELETE_PACK_FAIL;
    }

    /**
     * 获取升级包列表；不支持的协议通过delegate上报UPGRADE_GET_FILE_LIST_FAIL
     */
    public void getFileList(int appType, int bigPackFlag, HttpsUpgradeDelegate delegate) {
        // Unlike the other defaults this returns nothing, so the failure reaches the caller only
        // through delegate, and not at all when delegate is null.
        Log.e("", "getFileList not supported");
        if (null != delegate) {
            delegate.excuteOnError(ErrCode.UPGRADE_GET_FILE_LIST_FAIL);
        }
    }
}
