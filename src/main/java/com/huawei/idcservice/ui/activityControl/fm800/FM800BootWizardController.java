/*
 * Serves the FM800 boot wizard screen. It supplies the step names from a string array resource and
 * the step resource configuration, pushes the current progress into the activity, and asks for
 * confirmation before closing the wizard. The activity is held through a weak reference. Each
 * method that needs the activity checks it first and does nothing, or returns null, once it is
 * gone. The class implements the progress view's click and change listener interfaces, but both
 * callbacks are empty.
 */
package com.huawei.idcservice.ui.activityControl.fm800;

import com.huawei.idcservice.R;
import com.huawei.idcservice.functiontools.FM800StepResConfig;
import com.huawei.idcservice.ui.activity.fm800.CircleLineView;
import com.huawei.idcservice.ui.activity.fm800.FM800BootWizardActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;

import java.lang.ref.WeakReference;

public class FM800BootWizardController implements CircleLineView.OnProgressClickListener, CircleLineView.OnProgressChangedListener {

    private WeakReference<FM800BootWizardActivity> activityRef;

    public FM800BootWizardController(FM800BootWizardActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public String[] getStepNames() {
        if (activityRef.get() == null) {
            // Callers must handle null, which means the activity has already been released.
            return null;
        }

        return activityRef.get().getResources().getStringArray(R.array.fm800_step_name);
    }

    /**
     * Returns the step resource configuration, whatever state the wizard is in.
     */
    public FM800StepResConfig.Config getStepConfig() {
        // Needs no activity, so unlike the other getters it never returns early.
        return FM800StepResConfig.getConfig();
    }

    /**
     * 更新引导进度条进度
     */
    public void updateProgress() {
        FM800BootWizardActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.getMaxBootWizardProgress();
        // The value pushed is always 1, the fixed result of getCurrentProgress.
        activity.setCurrentProgress(getCurrentProgress());
    }

    /**
     * 确认退出引导
     */
    public void confirmExit() {
        if (activityRef.get() == null) {
            return;
        }

        // Only confirming closes the wizard; cancelling does nothing and leaves the wizard open.
        activityRef.get().showConfirmDialog(R.string.exit_fm800_boot_wizard, true,
                true, new ConfirmCommDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Checked again inside the callback because the activity may be gone by
                        // the time the user answers the dialog.
                        if (activityRef.get() != null) {
                            activityRef.get().finish();//finish current Activity 结束当前Acitivity
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private int getCurrentProgress() {
        return 1;
    }

    @Override
    public void onProgressClick(int progress) {

    }

    @Override
    public void onProgressChanged(int progress, int max) {

    }
}
