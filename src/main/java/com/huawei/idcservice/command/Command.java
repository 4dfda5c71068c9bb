package com.huawei.idcservice.command;

import java.io.File;
import java.util.Map;

/**
 * What SendlerImpI sends: the form fields of a cloud command and, for the upload commands, the
 * file that goes with them.
 */
public interface Command
{
    /**
     * Form fields of the request, keyed by their name on the wire.
     */
    Map<String, Object> getMap();

    /**
     * File sent as the multipart part of an upload; null for every other command.
     */
    File getFile();
}
