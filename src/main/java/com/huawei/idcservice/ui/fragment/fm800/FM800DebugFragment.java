/*
 * Abstract base for FM800 steps whose layouts provide their own previous and next buttons through
 * getPreviousBtnId() and getNextBtnId(). afterLayout, which subclasses cannot override, binds both
 * buttons and enables them from isPreviousClickable() and isNextClickable(), both true here. It
 * wires each click to run previous() or next() and then mCallback. Both hooks are empty here, as
 * are the visibility and result callbacks. The login dialog is requested for these steps and
 * reopened on login failure or logout.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.ui.activity.fm800.FM800BootWizardActivity;

//用于调试的基类
@NotProguard
public abstract class FM800DebugFragment extends FM800Fragment {
    //上一步按钮
    private Button btnPrevious;
    //下一步按钮
    private Button btnNext;

    @Override
    protected void setNextButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }
    
    @Override
    protected void setPreviousButtonEnable(boolean enable) {
        btnPrevious.setEnabled(enable);
    }

    @Override
    protected boolean isNextClickable() {
        return true;
    }

    @Override
    protected boolean isPreviousClickable() {
        return true;
    }

    /**
     * Must name Button views in the subclass layout, because afterLayout casts the findViewById
     * results to Button.
     */
    @IdRes
    protected abstract int getPreviousBtnId();

    @IdRes
    protected abstract int getNextBtnId();

    @Override
    protected final void afterLayout(Bundle savedInstanceState) {
        btnPrevious = (Button) findViewById(getPreviousBtnId());
        btnNext = (Button) findViewById(getNextBtnId());

        btnPrevious.setEnabled(isPreviousClickable());
        btnNext.setEnabled(isNextClickable());

        // The step's own hook runs before mCallback is told, and mCallback may be null, hence the
        // check.
        btnPrevious.setOnClickListener(v -> {
            previous();
            if (mCallback != null) {
                mCallback.onPrevious();
            }
        });
        btnNext.setOnClickListener(v -> {
            next();
            if (mCallback != null) {
                mCallback.onNext();
            }
        });
        FragmentActivity activity = getActivity();
        // Only a FM800BootWizardActivity host is passed to callback().
        if (activity instanceof FM800BootWizardActivity) {
            callback((FM800BootWizardActivity) activity);
        }
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    protected boolean needShowLoginDialog() {
        return true;
    }

    @Override
    protected void onViewsBound(View savedInstanceState) {
    }

    @Override
    public void onLoginFailed() {
        showLoginDialog();
    }

    @Override
    public void onLogout() {
        showLoginDialog();
    }

    @Override
    protected void onLoginDialogDismiss(DialogInterface dialog) {
        super.onLoginDialogDismiss(dialog);
    }

    @Override
    protected void next() {
    }

    @Override
    protected void previous() {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Intent data) {
    }
}
