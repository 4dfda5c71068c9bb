/*
 * Maps a command name to a request or a response command object; both methods declare the checked
 * exceptions of reflective class loading and instantiation.
 */
package com.huawei.idcservice.icloudentity;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.command.ResponseCommand;

public interface CommandParse {
    RequestCommand parseRequest(String command) throws ClassNotFoundException, IllegalAccessException, InstantiationException;

    ResponseCommand parseResponse(String command) throws ClassNotFoundException, IllegalAccessException, InstantiationException;
}
