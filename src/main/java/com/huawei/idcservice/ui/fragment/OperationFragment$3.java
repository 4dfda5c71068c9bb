package com.huawei.idcservice.ui.fragment;

import android.content.Intent;

import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.ui.dialog.HealthSelectDialog;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

class OperationFragment$3 extends HealthSelectDialog {
    OperationFragment fragment;
    @Override
    public void switchToOne() {
        Intent intent;
        try {
            intent = new Intent(fragment.getActivity(), Class
                    .forName(UtilTools.getAppPackage() + ".ui.activity." + fragment.activityClassNames[5]));
            intent.putExtra(fragment.taskTypeExtraKey, GlobalEnum.TaskTypeEnum.HEALTHPATROL.name());
            fragment.startActivity(intent);
            dismiss();
        } catch (ClassNotFoundException e) {
            Log.d("", e.getMessage());
        }
    }

    @Override
    public void switchToTwo() {
        dismiss();
    }

    @Override
    public void switchToThree() {
        dismiss();
    }

    protected OperationFragment$3() {
        super(null, null, false);
    }
}
