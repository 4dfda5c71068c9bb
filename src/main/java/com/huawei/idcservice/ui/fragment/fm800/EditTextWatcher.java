/*
 * A TextWatcher that forwards each finished edit of one EditText, together with a fixed position
 * index, to an optional OnTextChangedListener, so one listener can tell several fields apart. Its
 * helpers move the cursor, change text without reaching the listener, and drop one character from
 * a string.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextWatcher implements TextWatcher {

    private EditText editText;
    private OnTextChangedListener textChangedListener;
    private int position;

    EditTextWatcher() {
    }

    EditTextWatcher(EditText editText,
                    OnTextChangedListener textChangedListener, int position) {
        this.editText = editText;
        this.textChangedListener = textChangedListener;
        this.position = position;
    }

    /**
     * 删除指定位置的字符
     */
    String deleteCharAt(CharSequence source, int start, int end, int deleteCount) {
        // Returns the source unchanged when deleteCount is 0 or less and "" when it is empty;
        // otherwise removes only the character at start, ignoring end and deleteCount, e.g. "abcd"
        // with start 1 gives "acd".
        if (deleteCount <= 0) {
            return source.toString();
        }
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        String strSrc = source.toString();
        // Deleting the last character, e.g. start 3 in "abcd", keeps only the prefix "abc".
        boolean flag = start == strSrc.length() - 1;
        return flag ? strSrc.substring(0, start) : strSrc.substring(0,
            start) + strSrc.substring(start + 1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textChangedListener != null) {
            textChangedListener.afterTextChanged(editText, s, position);
        }
    }

    // 设置当前的position
    protected void setCursor(int cursor) {
        editText.setSelection(cursor);
    }

    protected void setTextSilently(String text) {
        // 使用这种方法修改文本，将不会调用监听器回调方法.
        if (editText == null) {
            return;
        }
        // The watcher is added back right after setText so later user edits still reach the
        // listener.
        editText.removeTextChangedListener(this);
        editText.setText(text);
        editText.addTextChangedListener(this);
    }

    /**
     * Receives the edited field, its new content and the position given to the watcher's
     * constructor.
     */
    public interface OnTextChangedListener {
        void afterTextChanged(EditText editText, Editable s, int position);
    }
}
