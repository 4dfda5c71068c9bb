/*
 * Reads an upgrade package description XML from disk with an Android pull parser and builds an
 * UpgradePackage from it. Release attributes fill the package header. Each File element collects
 * its child elements into a DownloadFileCfg, which is appended to the sub-file list when File
 * closes. closeResource releases the stream and parser on every exit.
 */
package com.huawei.networkenergy.appplatform.logical.upgrade.common;

import android.util.Xml;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.DownloadFileCfg;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 文件名称：ParsePackageInfo.java 文件描述：从xml里面解析安装包信息
 */
public class ParsePackageInfo {
    /**
     * The parser is closed only if its implementation is Closeable, because XmlPullParser declares
     * no close method; close failures are only logged, so cleanup never throws.
     */
    private static void closeResource(InputStream in, XmlPullParser parse) {
        if (null != in) {
            try {
                in.close();
            } catch (IOException e) {
                Log.i("", e.getMessage());
            }
        }
        if (null != parse) {
            if (parse instanceof Closeable) {
                try {
                    ((Closeable) parse).close();
                } catch (IOException e) {
                    Log.i("", e.getMessage());
                }
            }
        }
    }

    /**
     * The two path parts are joined with no separator, so filePath must end with one. Returns null
     * if the file cannot be opened; on a parse error midway, returns whatever was built so far.
     */
    public static UpgradePackage getFromXml(String filePath, String xmlFileName) {
        UpgradePackage upgradePackageCfg = null;
        InputStream in = null;
        XmlPullParser parse = null;
        try {
            in = new FileInputStream(filePath + xmlFileName);
            parse = Xml.newPullParser();
            parse.setInput(in, "utf-8");
            int type = parse.getEventType();
            DownloadFileCfg subFileCfg = null;
            while (XmlPullParser.END_DOCUMENT != type) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        // A fresh parser starts at START_DOCUMENT, so the package object exists
                        // before any tag is seen.
                        upgradePackageCfg = new UpgradePackage();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("Release".equals(parse.getName())) {
                            for (int i = 0; i < parse.getAttributeCount(); i++) {
                                if (null != upgradePackageCfg) {
                                    // For example, Version="V1" becomes
                                    // setPacketInfoFromXml("Version", "V1").
                                    upgradePackageCfg.setPacketInfoFromXml(parse.getAttributeName(i), parse.getAttributeValue(i));
                                }
                            }
                        } else if ("File".equals(parse.getName())) {
                            subFileCfg = new DownloadFileCfg();
                            subFileCfg.setFilePath(filePath);
                        } else {
                            // Any other tag is treated as a child of the open File, and nextText
                            // consumes through its end tag. Tags outside a File are skipped
                            // because subFileCfg is null there.
                            if (null != subFileCfg) {
                                subFileCfg.setInfoFromXml(parse.getName(), parse
                                        .nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("File".equals(parse.getName()) && null != upgradePackageCfg) {
                            upgradePackageCfg.getSubFileInfo().add(subFileCfg);
                            // Clearing it keeps later stray tags out of a sub-file that is already
                            // listed.
                            subFileCfg = null;
                        }
                        break;
                    default:
                        break;
                }
                type = parse.next();
            }
        } catch (XmlPullParserException ex) {
            Log.i("", ex.getMessage());
        } catch (FileNotFoundException ex) {
            Log.i("", ex.getMessage());
        } catch (IOException ex) {
            Log.i("", ex.getMessage());
        } finally {
            closeResource(in, parse);
        }
        return upgradePackageCfg;
    }
}
