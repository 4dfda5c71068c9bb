/*
 * A centered dialog that can collect a password made only of ASCII letters and digits and hand it
 * to a callback set by the caller. The confirm button goes through onClick. With the password
 * option on, the text must be non-empty and pass checkPasswordFormat; with it off, an empty string
 * is passed on. A separate toggle view flips passwordEnabled and the input's enabled state
 * together. setOnCenterItemClickListener must be called before confirm is pressed, because the
 * callback is invoked directly.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.idcservice.R;
import com.huawei.idcservice.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手动创建dialog
 */
public class MyPsWDialog extends Dialog implements View.OnClickListener {
    /**
     * 上下文
     */
    private Context context;

    /**
     * 输入密码框
     */
    private EditText passwordInput;

    /**
     * 确认按钮上的文字
     */
    private String buttonText;

    /**
     * 是否有密码
     */
    private boolean passwordEnabled;

    /**
     * 密钥回调对象
     */
    private OnCenterItemClickListener listener;

    /**
     * 构造
     *
     * @param context    上下文
     * @param buttonText 确认按钮上的文字
     */
    public MyPsWDialog(Context context, String buttonText) {
        super(context, R.style.loaddialog);
        this.context = context;
        this.buttonText = buttonText;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yes_button) {
            if (passwordEnabled) {
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    ToastUtil.showToast(context.getString(R.string.input_password));
                } else {
                    if (checkPasswordFormat(passwordInput.getText().toString())) {
                        // This button always reports false for isCancel, and the password is
                        // passed exactly as typed.
                        listener.onCenterItemClick(false, passwordInput.getText().toString());
                    } else {
                        // 不符合字母与数字组合
                        ToastUtil.showToast(context.getString(R.string.please_enter_the_password_in_the_correct_format));
                    }
                }
            } else {
                listener.onCenterItemClick(false, "");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.CENTER);
        this.setContentView(R.layout.layout_psw);
        // 这里同随着屏幕大小的变化设置dialog的大小
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // 宽度取屏幕宽度的4/5
        p.width = d.getWidth() * 4 / 5;
        this.getWindow().setAttributes(p);
        this.setCanceledOnTouchOutside(true);
        this.findViewById(R.id.yes_button).setOnClickListener(this);
        // Each tap keeps passwordEnabled and the input's enabled state in step. passwordEnabled
        // starts false, so the first tap turns the password on.
        findViewById(R.id.isChoicePwd_export_single).setOnClickListener(v -> {
                    if (passwordEnabled) {
                        passwordEnabled = false;
                        passwordInput.setEnabled(false);
                    } else {
                        passwordEnabled = true;
                        passwordInput.setEnabled(true);
                    }
                }
        );
        // Assigned after the toggle listener is set, which works because that listener only runs
        // on a later click.
        passwordInput = (EditText) findViewById(R.id.export_pwd_single);
        Button yes_button = (Button) this.findViewById(R.id.yes_button);
        yes_button.setText(buttonText);
    }

    /**
     * 提供给调用者使用设置的一个密钥获取回调的对象
     *
     * @param listener 密钥回调对象
     */
    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * 密钥对象
     */
    public interface OnCenterItemClickListener {
        /**
         * 获取密钥监听
         *
         * @param isCancel    是否点击的取消按钮
         * @param encryptPwd 输入的密码
         */
        public void onCenterItemClick(boolean isCancel, String encryptPwd);
    }


    /**
     * Checks the string one character at a time against a single-character class. For example,
     * "ab12" passes and "ab-1" fails at '-'. Null returns false, while an empty string returns
     * true because the loop never runs; onClick rejects empty input before calling this.
     */
    private boolean checkPasswordFormat(String sBuffer) {

        if (null == sBuffer) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9a-zA-Z]");

        Matcher matcher;
        String sBufferTemp;
        int endIndex = sBuffer.length();
        for (int i = 0; i < endIndex; i++) {
            // At the last index, substring(i) and substring(i, i + 1) give the same single
            // character.
            if (i == (endIndex - 1)) {
                sBufferTemp = sBuffer.substring(i);
            } else {
                sBufferTemp = sBuffer.substring(i, i + 1);
            }

            matcher = pattern.matcher(sBufferTemp);
            if (!matcher.find()) {
                return false;
            }
        }
        return true;
    }
}
