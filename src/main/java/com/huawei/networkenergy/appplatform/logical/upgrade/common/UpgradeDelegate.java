/*
 * Base for upgrade listeners. Subclasses implement the three proc* callbacks, and callers use the
 * matching excute* methods. Each excute* method logs the event and wraps its callback in a
 * Runnable handed to DelegateBase's excuteOnHandler, using the Handler given at construction.
 */
package com.huawei.networkenergy.appplatform.logical.upgrade.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;
import com.huawei.networkenergy.appplatform.common.log.Log;

/**
 * 升级委托类
 */
public abstract class UpgradeDelegate extends DelegateBase {
    public UpgradeDelegate(Handler handler) {
        super(handler);
    }

    /**
     * 进度信息外部结构
     */
    public static class ProgressInfo {
        public int mCurSubFileIndex = 0; // 子文件列表的索引
        public int mCurFrameIndex; // 当前传输的帧号
        public int mTotalFrameNum; // 总的帧数
        public int mStatus;
        public int mProgress;

        public ProgressInfo(int status, int pro, int subIndex, int curFrame, int totalFrame) {
            mCurSubFileIndex = subIndex;
            mCurFrameIndex = curFrame;
            mTotalFrameNum = totalFrame;
            mStatus = status;
            mProgress = pro;
        }
    }

    public abstract void procOnError(int code);

    public abstract void procOnSuccess(int code);

    public abstract void procProgress(ProgressInfo info);

    public void excuteOnError(int code) {
        // %x prints the code in lowercase hex, so code 31 logs as 0x1f.
        Log.e("", String.format("Upgrade procOnError:0x%x", code));
        excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                procOnError(code);
            }
        });
    }

    public void excuteOnSuccess(int code) {
        Log.i("", "Upgrade procOnSuccess");
        excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                procOnSuccess(code);
            }
        });
    }

    public void excuteProgress(final ProgressInfo info) {
        // Only mProgress is logged; the whole info object is passed on to the callback.
        Log.i("", "Upgrade procProgress:" + info.mProgress);
        excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                procProgress(info);
            }
        });
    }

}
