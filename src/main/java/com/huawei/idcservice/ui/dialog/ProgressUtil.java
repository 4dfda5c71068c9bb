/*
 * Drives one app-wide loading dialog through static state. showLoading creates and shows a
 * LoadingDialog on the UI thread of GlobalStore's current activity, updateMessage and
 * updateProgress change its text, and dismissLoading closes it. dialogActive guards against a
 * second dialog; it is also cleared from the back-key path through setDialogActive or
 * ProgressCancleListener. Each show arms a TimeoutTask through ScheduledTask, updates push
 * lastActivityTime forward, and the task closes the dialog only after timeoutSeconds pass with no
 * update. The show, update and dismiss calls return early when there is no current activity,
 * though dismissLoading cancels the timeout first.
 */
package com.huawei.idcservice.ui.dialog;

import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.https.AutoTask;
import com.huawei.idcservice.protocol.https.ScheduledTask;

public class ProgressUtil
{
    /**
     * 当期的加载对话框
     */
    private static LoadingDialog dialog;
    
    /**
     * 加载框状态
     */
    private static boolean dialogActive = false;
    
    /**
     * 上次最后活动时间
     */
    private static long lastActivityTime;
    
    /**
     * 超时时间（秒）
     */
    private static long timeoutSeconds = 300L;
    
    /**
     * 超时Task;为了同步持有超时Task的应用，采用volatile
     */
    private static volatile TimeoutTask timeoutTask;
    
    /**
     * 加载框取消监听器
     */
    public static class ProgressCancleListener implements Mydialog.CancleListener
    {
        /**
         * Clears only the flag; the caller of the callback does the dismissing, as
         * Mydialog.onKeyDown does before calling it.
         */
        @Override
        public void cancleCallBack()
        {
            setDialogActive(false);
        }
    }
    
    /**
     * <取消加载框超时
     */
    public static void cancelTimeout()
    {
        if (timeoutTask != null)
        {
            // Clearing the reference makes the next scheduleTimeout build a new task, and it stops
            // a running TimeoutTask from rescheduling itself, since that task checks timeoutTask
            // == this.
            timeoutTask.cancel(true);
            timeoutTask = null;
        }
    }
    
    /**
     * <关闭弹出框>
     */
    public static void dismissLoading()
    {
        // 关闭加载框时取消对应的超时task;  
        cancelTimeout();
        
        // The timeout is cancelled above even when there is no activity to run the close on.
        if (GlobalStore.getCurrentActivity() == null)
        {
            return;
        }
        
        GlobalStore.getCurrentActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (dialog == null)
                {
                    return;
                }
                // If the back key already cleared dialogActive, the dialog was dismissed there, so
                // nothing is done twice; the listener is cleared here, after dismiss.
                if (dialogActive)
                {
                    dialogActive = false;
                    dialog.dismiss();
                    Mydialog.clearCancleListener();
                }
            }
            
        });
    }
    
    /**
     * show, showProgress, dismiss and dismissProgress are plain aliases of showLoading and
     * dismissLoading.
     */
    public static void show(String msg, boolean loadingCancelable, Mydialog.CancleListener l)
    {
        showLoading(msg, loadingCancelable, l);
    }
    
    public static void showProgress(String msg, boolean loadingCancelable, Mydialog.CancleListener l)
    {
        showLoading(msg, loadingCancelable, l);
    }
    
    public static void dismiss()
    {
        dismissLoading();
    }
    
    public static void dismissProgress()
    {
        dismissLoading();
    }
    
    public static boolean isShowing()
    {
        return dialogActive;
    }
    
    /**
     * 设置当前加载框返回键能否关闭
     */
    public static void setCancelable(final boolean cancelable)
    {
        // Copied to a local so the runnable acts on the dialog present at call time, even if reset
        // clears the field before the runnable runs.
        final LoadingDialog current = dialog;
        if (current == null || GlobalStore.getCurrentActivity() == null)
        {
            return;
        }
        GlobalStore.getCurrentActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                current.setCancelable(cancelable);
            }
        });
    }
    
    /**
     * 丢弃加载框及其状态，下一次showLoading重新创建
     */
    public static void reset()
    {
        // Only forgets the dialog and its flag; nothing here dismisses a dialog already on screen.
        cancelTimeout();
        dialogActive = false;
        dialog = null;
    }
    
    public static void release()
    {
        reset();
    }
    
    /**
     * <设定加载框最长超时时间>
     */
    private static void scheduleTimeout()
    {
        // Each show restarts the idle clock; an existing task object is reused and scheduled
        // again.
        lastActivityTime = System.currentTimeMillis();
        
        if (timeoutTask == null)
        {
            timeoutTask = new TimeoutTask();
        }
        
        // 在规定时间后执行
        ScheduledTask.scheduleOnce(timeoutTask, timeoutSeconds * 1000);
    }
    
    // 加载框状态
    public static boolean isDialogActive()
    {
        return dialogActive;
    }
    
    // 设置加载框状态
    public static void setDialogActive(boolean active)
    {
        dialogActive = active;
    }
    
    /**
     * <显示加载框并设定超时时间>
     * 
     * @param msg
     *            消息内容
     * @param loadingCancelable
     *            是否可以关闭按钮
     * @param l
     *            回调接口
     */
    public static void showLoading(final String msg, final boolean loadingCancelable, final Mydialog.CancleListener l)
    {
        if (GlobalStore.getCurrentActivity() == null)
        {
            return;
        }
        
        // 根据超时时间
        scheduleTimeout();
        
        // Showing is skipped while dialogActive is true, so repeated calls keep the first dialog
        // and its message, though the timeout is still rearmed above.
        GlobalStore.getCurrentActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (!dialogActive)
                {
                    try
                    {
                        dialogActive = true;
                        dialog = new LoadingDialog(GlobalStore.getCurrentActivity(), loadingCancelable);
                        dialog.setCanceledOnTouchOutside(loadingCancelable);
                        dialog.setCancelable(loadingCancelable);
                        Mydialog.setCancleListener(l);
                        // This later call leaves outside touches unable to cancel the dialog,
                        // whatever loadingCancelable is.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setLoadingMessage(msg);
                        dialog.show();
                    }
                    catch (RuntimeException e)
                    {
                        throw e;
                    }
                    catch (Exception e)
                    {
                        dialogActive = true; // there should not happen.
                    }
                }
            }
        });
    }
    
    /**
     * <更新加载框和超时时间>
     * 
     * @param msg
     *            消息
     */
    public static void updateMessage(final String msg)
    {
        if (GlobalStore.getCurrentActivity() == null)
        {
            return;
        }
        
        // Only a showing dialog counts as activity, so a message update pushes the timeout back
        // only while the dialog is visible.
        if (dialog != null && dialog.isShowing())
        {
            lastActivityTime = System.currentTimeMillis();
            
            GlobalStore.getCurrentActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    dialog.setLoadingMessage(msg);
                }
            });
        }
    }
    
    /**
     * <格式化字符串输出>
     * <功能详细描述>
     * 
     * @param progress
     *            进度
     * @return 格式字符串
     * @see [类、类#方法、类#成员]
     */
    private static String formatProgress(int progress)
    {
        String m = "" + progress + "%";
        int p = GlobalStore.getPosition();
        int s = GlobalStore.getSequence();
        // The prefix appears whenever s is positive: with p = 2, s = 5 and progress 40 the text is
        // "(2/5): 40%", and with s = 0 it is just "40%".
        if ((s > 0 && s == p) || s > 0)
        {
            return "(" + p + "/" + s + "): " + m;
        }
        else
        {
            return m;
        }
    }
    
    /**
     * <更新进度信息>
     * 
     * @param progress
     *            进度
     */
    public static void updateProgress(final int progress)
    {
        if (GlobalStore.getCurrentActivity() == null)
        {
            return;
        }
        
        if (dialog != null && dialog.isShowing())
        {
            lastActivityTime = System.currentTimeMillis();
            GlobalStore.getCurrentActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    dialog.setLoadingMessage(formatProgress(progress));
                }
            });
        }
    }
    
    /**
     * 超时任务
     */
    protected static class TimeoutTask extends AutoTask
    {
        public void run()
        {
            // Runs timeoutSeconds after scheduling (300 s = 300000 ms). It closes only if nothing
            // updated the dialog in that span; otherwise it reschedules itself for the remaining time.
            long idle = System.currentTimeMillis() - lastActivityTime;
            if (idle > timeoutSeconds * 1000)
            {
                dismissLoading();
            }
            else if (timeoutTask == this)
            {
                // A task no longer held in timeoutTask stops here. Example: an idle time of 120000
                // ms reschedules after 180000 ms, so the check runs when the full 300 s would have
                // passed since the last update.
                ScheduledTask.scheduleOnce(this, timeoutSeconds * 1000 - idle);
            }
        }
    }
}
