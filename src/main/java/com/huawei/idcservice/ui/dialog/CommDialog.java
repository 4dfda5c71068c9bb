/*
 * Shows a confirmation built on ConfirmCommDialog with both buttons visible. Neither outside touch
 * nor Dialog-level cancel is allowed. A Yes click forwards the caller's code to the
 * DialogOnClickListener after the dialog closes, and No only closes and logs.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.huawei.idcservice.intf.DialogOnClickListener;
import com.huawei.networkenergy.appplatform.common.log.Log;

public class CommDialog {
    
    private Context context;
	private DialogOnClickListener listener;

    public CommDialog(Context context,DialogOnClickListener listener){
    	this.context = context;
    	this.listener = listener;
    }

    public void showConfirmDialog(final String content,final int code) {
		// super.okClick() dismisses first, so the listener runs with the dialog already closed.
		// The code passed in is handed back unchanged, letting one listener tell several
		// confirmations apart.
		Dialog upgradeDialog = new ConfirmCommDialog(context,content, true) {
			@Override
			public void okClick() {
				super.okClick();
				if(CommDialog.this.listener != null){
					CommDialog.this.listener.onClick(code);
				}
				Log.debug("","The user agrees to confirm the following content : "+ content);
			}

			@Override
			public void cancelClick() {
				super.cancelClick();
				Log.debug("","The user do not agree to confirm the following content : "+ content);
			}
		};
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.setCancelable(false);
        upgradeDialog.show();
    }

    /**
     * Same confirmation as showConfirmDialog.
     */
    public void showConfirm(String content, int code) {
        showConfirmDialog(content, code);
    }
}
