/*
 * Provides one shared Config that reads command and request settings from fixed XML assets through
 * XmlUtils. getInstance must be called before either load method, because it fills in the static
 * context that both of them use to open assets.
 */
package com.huawei.idcservice.configfile;

import android.content.Context;

import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.domain.RequestConfig;
import com.huawei.idcservice.functiontools.XmlUtils;
import com.huawei.idcservice.global.AppContext;

import java.io.IOException;
import java.io.InputStream;

public final class Config {
    private static Config instance;
    private static Context context;

    private Config() {
        // empty
    }

    public static Config getInstance() {
        // The context is fetched from AppContext on every call until it is non-null, so a context
        // that was null earlier is tried again later.
        if (context == null) {
            context = AppContext.getInstance().getContext();
        }
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public RequestConfig loadRequestConfig(String path) {
        InputStream assetStream;
        try {
            // The asset name is fixed, and the path argument is only passed on to XmlUtils. If the
            // asset cannot be opened, XmlUtils receives a null stream.
            assetStream = context.getAssets().open("commandConfig/requestconfig.xml");
        } catch (IOException e) {
            assetStream = null; // NOSONAR
        }
        return XmlUtils.readRequestConfig(assetStream, path);
    }

    public CommandConfig loadCommandConfig(String path) {
        InputStream assetStream;
        try {
            assetStream = context.getAssets().open("commandConfig/commands.xml");
        } catch (IOException e) {
            assetStream = null; // NOSONAR
        }
        return XmlUtils.readCommandConfig(assetStream, path);
    }
}
