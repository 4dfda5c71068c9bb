/*
 * Last page of the debug flow, reusing the general configuration layout with its own next and
 * previous button ids. Back returns to the ECC video debugging page. Next is not clickable and
 * adds nothing beyond the base behavior, and onComplete does nothing here.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;

@NotProguard
public class PreviewFragment extends FM800DebugFragment {

    public static int sProgress;

    @Override
    protected int layoutId() {
        return R.layout.fragment_fm800_debug_cfg_generality_layout;
    }

    @Override
    protected boolean isNextClickable() {
        return false;
    }

    @Override
    protected int getNextBtnId() {
        return R.id.btn_next;
    }

    @Override
    protected int getPreviousBtnId() {
        return R.id.btn_previous;
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }

    @Override
    protected int getProgress() {
        return sProgress;
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(ECCDebugVideoFragment.class);
    }

    @Override
    protected void next() {
        super.next();
    }

    @Override
    protected void onComplete() {

    }
}
