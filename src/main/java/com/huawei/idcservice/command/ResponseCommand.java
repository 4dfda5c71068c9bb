/*
 * The reply side of a cloud command: an implementation receives the raw ReturnInfo and converts it
 * into a Result.
 */
package com.huawei.idcservice.command;

import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

/**
 * Turns the raw reply of one cloud command into a Result. CommandHandlerImpI hands the reply over
 * with setParameters before it calls convert.
 */
public interface ResponseCommand extends Command
{
    void setParameters(ReturnInfo returnInfo);

    /**
     * Takes the reply as an argument as well as through setParameters.
     */
    Result convert(ReturnInfo returnInfo);
}
