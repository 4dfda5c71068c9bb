/*
 * A dialog base that keeps the screen on while it is shown. On dismissal it clears that flag and
 * calls GlobalStore.handleFlagSetting(false). Its back-key handling marks ProgressUtil's loading
 * state inactive, dismisses the dialog, then notifies one static CancleListener that ProgressUtil
 * installs and clears.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;

public class Mydialog extends Dialog
{
    /**
     * Static, so the last listener set applies to whichever instance receives the back key;
     * clearCancleListener drops it.
     */
    private static CancleListener cancleListener;
    
    /**
     * <构造函数>
     * 
     * @param context
     *            上下文
     */
    public Mydialog(Context context)
    {
        super(context);
    }

    /**
     * <构造函数>
     * 
     * @param context
     *            上下文
     * @param theme
     *            弹出框风格（未使用，固定为loaddialog）
     */
    public Mydialog(Context context, int theme)
    {
        super(context, R.style.loaddialog);
    }
    
    /**
     * <设置回调接口>
     * 
     * @param l
     *            取消监听
     */
    public static void setCancleListener(CancleListener l)
    {
        cancleListener = l;
    }
    
    /**
     * <清除回调接口>
     */
    public static void clearCancleListener()
    {
        cancleListener = null;
    }
    
    /**
     * <关闭弹出框>
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
        GlobalStore.handleFlagSetting(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    /**
     * <监听弹出框的键盘事件>
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every key is consumed because the method returns true below. Only back acts, in this
        // order: clear the inactive flag, dismiss, then call back.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            ProgressUtil.setDialogActive(false);
            dismiss();
            if (null != cancleListener)
            {
                cancleListener.cancleCallBack();
            }
        }
        return true;
    }
    
    /**
     * <显示加载框>
     */
    @Override
    public void show()
    {
        super.show();
        // Paired with the clear in dismiss, so the screen may sleep again once the dialog closes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    /**
     * <加载框取消监听器>
     */
    public interface CancleListener
    {
        public void cancleCallBack();
    }
}
