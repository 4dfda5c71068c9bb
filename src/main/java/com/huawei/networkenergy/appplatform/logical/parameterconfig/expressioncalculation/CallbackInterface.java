package com.huawei.networkenergy.appplatform.logical.parameterconfig.expressioncalculation;

import java.util.List;

/**
 * 定义表达式回调接口
 *
 */
public interface CallbackInterface
{
    /**
     * 
     * @param srcSigLst
     *            信号列表
     * @param dstSig
     *            信号
     * @param resultSigLst
     *            信号结果
     */
    public void callback(List<ExpressionSignal> srcSigLst,
            ExpressionSignal dstSig, List<ExpressionSignal> resultSigLst);
}
