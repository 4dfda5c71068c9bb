/*
 * Shows messages as custom toasts or as a one-button alert dialog over whichever activity
 * GlobalStore reports as current. Every toast variant ends in showToast(text, duration, gravity).
 * That method posts to the UI thread, inflates the custom_toast layout, scales it with the
 * landscape MultiScreenTool and shows it. The one-line wrappers differ only in duration (short or
 * long) and in whether the toast is centered. showAlertDialog likewise posts a dialog with a tips
 * title, the message, and a button that dismisses it.
 */
package com.huawei.idcservice.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.mst.MultiScreenTool;

/**
 * ToastUtil.java Toast 提示实用工具
 *
 */
public class ToastUtil {

    /**
     * 显示 Toast
     *
     * @param text
     *          显示的内容
     * @param duration
     *          显示的时长
     * @param gravity
     *          Toast的显示位置
     */
    public static void showToast(final String text, final int duration, final int gravity) {
        // With no current activity the message is dropped silently, since there is nothing to post
        // to or inflate with.
        if (GlobalStore.getCurrentActivity() == null) {
            return;
        }
        // runOnUiThread lets callers on any thread use this method. If the call is already on the
        // UI thread, the Runnable runs immediately.
        GlobalStore.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                MultiScreenTool tool = MultiScreenTool.getLandscapeTool();
                LayoutInflater inflate = GlobalStore.getCurrentActivity().getLayoutInflater();
                View view = inflate.inflate(R.layout.custom_toast, null);
                // Alpha 240 out of 255 leaves the toast background slightly see-through.
                view.getBackground().setAlpha(240);
                Toast toast = new Toast(GlobalStore.getCurrentActivity());

                int toastDuration = duration;
                // Toast.LENGTH_SHORT is 0, so only LENGTH_LONG (1) or another positive value
                // reaches setDuration. A short toast keeps the Toast's default duration.
                if (toastDuration > 0) {
                    toast.setDuration(toastDuration);
                }
                tool.scaleView(view);
                toast.setView(view);
                TextView txt = (TextView) view.findViewById(R.id.textInfo);

                tool.scaleView(txt);

                int gravityInfo = gravity;
                // A gravity of 0 keeps the platform's default toast position. Gravity.CENTER,
                // passed by the centered variants, places the toast mid-screen with no offset.
                if (gravityInfo != 0) {
                    toast.setGravity(gravityInfo, 0, 0);
                }
                txt.setText(text);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                toast.show();

            }
        });

    }

    /**
     * 短时间 显示Toast提示栏居中显示
     *
     * @param text
     *          显示的内容
     */
    public static void showShortToastCentered(String text) {
        ToastUtil.showToast(text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * 长时间显示Toast提示栏居中显示
     *
     * @param text
     */
    public static void showLongToastCentered(String text) {
        ToastUtil.showToast(text, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    /**
     * 短时间显示 Toast提示栏
     *
     * @param text
     */
    public static void showShortToast(String text) {
        ToastUtil.showToast(text, Toast.LENGTH_SHORT, 0);
    }

    /**
     * 长时间显示Toast提示栏
     *
     * @param text
     */
    public static void showLongToast(String text) {
        ToastUtil.showToast(text, Toast.LENGTH_LONG, 0);
    }

    public static void showAlertDialog(final String msg) {
        // Builds and shows the dialog on the UI thread. The title and button text come from the
        // current activity's string resources.
        GlobalStore.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(GlobalStore.getCurrentActivity())
                        .setTitle(GlobalStore.getCurrentActivity().getResources()
                                .getString(R.string.fm800_tips))
                        .setMessage(msg)
                        .setPositiveButton(GlobalStore.getCurrentActivity().getResources()
                                .getString(R.string.msg_yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * 短时间显示 Toast提示栏
     *
     * @param text
     */
    public static void showToast(String text) {
        // The short toast at the default position. By contrast, show, showHint, showMessage,
        // showPrompt and showTipToast are all short and centered.
        ToastUtil.showShortToast(text);
    }

    /**
     * 短时间 显示Toast提示栏居中显示
     *
     * @param text
     */
    public static void show(String text) {
        ToastUtil.showShortToastCentered(text);
    }

    /**
     * 提示信息, 短时间居中显示
     *
     * @param text
     */
    public static void showHint(String text) {
        ToastUtil.showShortToastCentered(text);
    }

    /**
     * 提示信息, 短时间居中显示
     *
     * @param text
     */
    public static void showMessage(String text) {
        ToastUtil.showShortToastCentered(text);
    }

    /**
     * 提示信息, 短时间居中显示
     *
     * @param text
     */
    public static void showPrompt(String text) {
        ToastUtil.showShortToastCentered(text);
    }

    /**
     * 提示信息, 短时间居中显示
     *
     * @param text
     */
    public static void showTipToast(String text) {
        ToastUtil.showShortToastCentered(text);
    }

    /**
     * 错误信息, 长时间居中显示
     *
     * @param text
     */
    public static void showError(String text) {
        // showError, showErrorToast, showWarning and showWarningToast all use the long centered
        // toast, so errors and warnings look the same.
        ToastUtil.showLongToastCentered(text);
    }

    /**
     * 错误信息, 长时间居中显示
     *
     * @param text
     */
    public static void showErrorToast(String text) {
        ToastUtil.showLongToastCentered(text);
    }

    /**
     * 警告信息, 长时间居中显示
     *
     * @param text
     */
    public static void showWarning(String text) {
        ToastUtil.showLongToastCentered(text);
    }

    /**
     * 警告信息, 长时间居中显示
     *
     * @param text
     */
    public static void showWarningToast(String text) {
        ToastUtil.showLongToastCentered(text);
    }
}
