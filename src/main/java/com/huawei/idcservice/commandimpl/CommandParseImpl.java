/*
 * Maps a command name to a new request or response object. The configuration entry for the name
 * supplies a simple class name, which is prefixed with the icloudrequest package and instantiated
 * by reflection. Class loading and construction failures are not caught and reach the caller as
 * the declared checked exceptions.
 */
package com.huawei.idcservice.commandimpl;

import android.text.TextUtils;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.icloudentity.CommandParse;

/**
 * Looks a command name up in assets/commandConfig/commands.xml and builds the icloudrequest class
 * named by its reqType or respType attribute. A name missing from the file, or a command without
 * that attribute, gives null.
 */
public class CommandParseImpl implements CommandParse
{
    private static final String COMMAND_PACKAGE = "com.huawei.idcservice.icloudrequest.";

    @Override
    public RequestCommand parseRequest(String command)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        CommandConfig config = loadConfig(command);
        // An empty or missing request type gives null instead of an attempt to load a class named
        // only by the package prefix.
        if (config == null || TextUtils.isEmpty(config.getRequestType())) {
            return null;
        }
        // Needs an accessible no-argument constructor; the type is trimmed, so whitespace around
        // it in the XML is harmless, and a class that does not extend RequestCommand fails at this
        // cast.
        return (RequestCommand) Class.forName(COMMAND_PACKAGE + config.getRequestType().trim()).newInstance();
    }

    @Override
    public ResponseCommand parseResponse(String command)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        CommandConfig config = loadConfig(command);
        if (config == null || TextUtils.isEmpty(config.getResponseType())) {
            return null;
        }
        return (ResponseCommand) Class.forName(COMMAND_PACKAGE + config.getResponseType().trim()).newInstance();
    }

    private CommandConfig loadConfig(String command)
    {
        // A null or empty name returns null without reading the configuration.
        if (TextUtils.isEmpty(command)) {
            return null;
        }
        return Config.getInstance().loadCommandConfig(command);
    }
}
