/*
 * Abstract receiver for lists of ExpressionSignal results: subclasses implement
 * procExpressionResult, and the Android Handler goes straight to the DelegateBase constructor.
 */
package com.huawei.networkenergy.appplatform.logical.parameterconfig.expressioncalculation;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.util.List;

public abstract class ExpressionCalculationDelegate extends DelegateBase {
    public ExpressionCalculationDelegate(Handler handler) {
        super(handler);
    }

    public abstract void procExpressionResult(List<ExpressionSignal> list);
}
