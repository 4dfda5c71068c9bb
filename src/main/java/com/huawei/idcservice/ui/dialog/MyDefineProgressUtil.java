/*
 * Thin static front over ProgressUtil: every call is forwarded unchanged, so both classes read and
 * change the same single loading dialog and its active flag.
 */
package com.huawei.idcservice.ui.dialog;

/**
 * 取数进度框；与ProgressUtil共用同一个加载框
 */
public class MyDefineProgressUtil
{
    public static void showProgress(String msg, boolean cancelable, Mydialog.CancleListener l)
    {
        ProgressUtil.showLoading(msg, cancelable, l);
    }

    public static void dismissProgress()
    {
        ProgressUtil.dismissLoading();
    }

    public static void setCancelable(boolean cancelable)
    {
        ProgressUtil.setCancelable(cancelable);
    }

    /**
     * 设置是否已有加载框在显示；置为false后下一次showProgress会新建加载框
     */
    public static void setInProgress(boolean inProgress)
    {
        ProgressUtil.setDialogActive(inProgress);
    }
}
