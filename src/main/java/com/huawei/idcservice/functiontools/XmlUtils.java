package com.huawei.idcservice.functiontools;

import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.domain.RequestConfig;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each parser looks for the first element whose key matches and stops at its closing tag. The
 * stream is not closed here, so the caller still owns it.
 */
public class XmlUtils
{
    /**
     * Description: Reads XML command configuration data
     * 
     * @param inputStream
     *            : XML input stream
     * @param cmd
     *            : command name to read
     * @return CommandConfig : read configuration bean
     */
    public static CommandConfig readCommandConfig(InputStream inputStream,
            String cmd)
    {
        // Parse and I/O errors return null, the same result as a command missing from the
        // document, so callers cannot tell the two apart. Only the error message is logged.
        try
        {
            return parseCommandConfig(inputStream, cmd);
        }
        catch (XmlPullParserException e)
        {
            Log.d("", e.getMessage());
            return null;
        }
        catch (IOException e)
        {
            Log.d("", e.getMessage());
            return null;
        }
    }
    
    /**
     * Description: Reads XML HTTP request configuration
     * 
     * @param inputStream
     *            : XML input stream
     * @param key
     *            : key of HTTP request configuration
     * @return RequestConfig : read configuration bean
     */
    public static RequestConfig readRequestConfig(InputStream inputStream,
            String key)
    {
        // Same contract as readCommandConfig, except that failures are not logged.
        try
        {
            return parseRequestConfig(inputStream, key);
        }
        catch (XmlPullParserException e)
        {
            return null;
        }
        catch (IOException e)
        {
            return null;
        }
    }
    
    /**
     * Description: Parses the XML data stream to get the command
     * configuration.
     * 
     * @param inputStream
     *            : XML input stream
     * @param cmd
     *            : command to lookup the configuration information
     * @return CommandConfig : bean that contains the information of command & related request &
     *         response configuration parameters
     */
    private static CommandConfig parseCommandConfig(InputStream inputStream,
            String cmd) throws IOException, XmlPullParserException
    {
        /* Xml pull parser for parsing the XML file */
        XmlPullParser parser = XmlPullParserFactory.newInstance()
                .newPullParser();
        
        String encoding = "utf-8";
        // The stream is decoded with an explicit UTF-8 encoding instead of leaving the encoding to
        // the parser.
        parser.setInput(inputStream, encoding);
        
        int eventType = parser.getEventType();
        String curKey = "";
        CommandConfig commandConfig = null;
        /* Set once the requested command has been found */
        String curCmd = null;
        /* Type could be command, reqParameter or respParameter */
        String curType = null;
        // Every branch that uses continue must call parser.next() first. The continue skips the
        // advance at the bottom of the loop, so without that call the same event would be handled
        // forever.
        while (XmlPullParser.END_DOCUMENT != eventType)
        {
            switch (eventType)
            {
            /* Start of the document */
                case XmlPullParser.START_DOCUMENT:
                    break;
                
                /* Start of the tag */
                case XmlPullParser.START_TAG:
                    
                    if (null == curCmd)
                    {
                        if (!"command".equals(parser.getName()))
                        {
                            /* Skip all other tags outside the command */
                            eventType = parser.next();
                            continue;
                        }
                        // Command names match case-insensitively, so cmd "upload" selects
                        // name="Upload". A missing name attribute returns null, which never matches.
                        if (!cmd.equalsIgnoreCase(parser.getAttributeValue(null, "name")))
                        {
                            /* Skip until we get the command specified */
                            eventType = parser.next();
                            continue;
                        }
                        
                        /* We got the required command now */
                        commandConfig = new CommandConfig();
                        
                        /* Fill up the attributes for the command tag */
                        readCommandAttributes(cmd, commandConfig, parser);
                    }
                    
                    if ("reqParameter".equals(parser.getName()))
                    {
                        /*
                         * This is request parameter node. So add the request
                         * parameter to the command object
                         */
                        curKey = parser
                                .getAttributeValue(null, "name");
                        commandConfig.setReqParam(curKey, "");
                        curCmd = cmd;
                        curType = "reqParameter";
                        
                    }
                    else if ("respParameter".equals(parser.getName()))
                    {
                        /*
                         * This is response parameter node. So add the response
                         * parameter to the command object
                         */
                        curKey = parser
                                .getAttributeValue(null, "name");
                        commandConfig.setRespParam(curKey, "");
                        curCmd = cmd;
                        curType = "respParameter";
                        
                    }
                    else
                    {
                        /*
                         * This node is neither Request nor Response parameter
                         */
                        curCmd = cmd;
                        curKey = curCmd;
                        curType = "command";
                    }
                    break;
                case XmlPullParser.END_TAG:
                    /* If you don't have command yet, then continue */
                    if (null == curCmd)
                    {
                        eventType = parser.next();
                        continue;
                    }
                    
                    /*
                     * Reached the last tag. So return the commandConfig. Even though
                     * we did not reach the end of the file
                     */
                    if ("command".equals(parser.getName()))
                    {
                        // The first closing command tag after the match ends parsing, so a later
                        // command with the same name is never read.
                        return commandConfig;
                    }
                    
                    /* Reached the end of request or response parameter node */
                    curType = null;
                    curKey = null;
                    
                    break;
                case XmlPullParser.TEXT:
                    /* Not a valid command configuration. So continue */
                    if (null == curCmd || null == commandConfig)
                    {
                        eventType = parser.next();
                        continue;
                    }
                    
                    /* We are within the tag. So read the text */
                    if ("reqParameter".equals(curType))
                    {
                        /* This is text of request parameter */
                        if (null != commandConfig)
                        {
                            // Whitespace around the text, including the XML's own indentation and
                            // newlines, is trimmed before the value is stored.
                            commandConfig.setReqParam(curKey,parser.getText().trim());
                        }
                    }
                    else if ("respParameter".equals(curType) && null != commandConfig)
                    {
                        /* This is text of response parameter */
                        commandConfig.setRespParam(curKey, parser.getText().trim());
                    }
                    break;
                
                default:
                    break;
            }
            
            eventType = parser.next();
        }
        // Reached only if the document ends before the matched command closes. The result is null
        // when nothing matched, otherwise the config as filled so far.
        return commandConfig;
    }
    
    /**
     * Parses the XML data stream to get the HTTP request configuration
     * 
     * @param inputStream
     * @param key
     * @return
     */
    private static RequestConfig parseRequestConfig(InputStream inputStream,
            String key) throws IOException, XmlPullParserException
    {
        /* Xml pull parser for parsing the XML file */
        XmlPullParser parser = XmlPullParserFactory.newInstance()
                .newPullParser();
        
        String encoding = "utf-8";
        parser.setInput(inputStream, encoding);
        
        int eventType = parser.getEventType();
        RequestConfig requestConfig = null;
        /* Set once the requested interface has been found */
        String curType = null;
        
        while (XmlPullParser.END_DOCUMENT != eventType)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    break;
                
                case XmlPullParser.START_TAG:
                    
                    if (!"interface".equals(parser.getName()))
                    {
                        /* Skip all other tags */
                        eventType = parser.next();
                        continue;
                    }
                    
                    // Interfaces are matched on their comCode attribute, case-insensitively. A
                    // missing attribute never matches.
                    if (!key.equalsIgnoreCase(parser.getAttributeValue(null,
                            "comCode")))
                    {
                        /* Skip until we get the key specified */
                        eventType = parser.next();
                        continue;
                    }
                    
                    /* We got the required key now */
                    requestConfig = new RequestConfig();
                    
                    /* Fill up the attributes for the http request tag */
                    readRequestAttributes(key, requestConfig, parser);
                    curType = key;
                    break;
                
                // This element stores no text content, so its data comes from its attributes
                // alone.
                case XmlPullParser.TEXT:
                    if (null == curType || null == requestConfig)
                    {
                        eventType = parser.next();
                        continue;
                    }
                    break;
                
                case XmlPullParser.END_TAG:
                    
                    if (null == curType)
                    {
                        eventType = parser.next();
                        continue;
                    }
                    
                    // Returns at the first closing interface tag after the match. Other end tags
                    // fall through to the next event.
                    if ("interface".equals(parser.getName()))
                    {
                        return requestConfig;
                    }
                    
                    break;
                
                default:
                    break;
            }
            
            eventType = parser.next();
        }
        // Null when no interface element matched the key.
        return requestConfig;
    }
    
    /**
     * Description: Fill up the command attributes
     * 
     * @param cmd
     *            : command name
     * @param cmdConfig
     *            : corresponding command configuration bean
     * @param parser
     *            : xml pull parser to extract the command attributes (request
     *            type, response type, file name)
     */
    private static void readCommandAttributes(String cmd,
            CommandConfig cmdConfig, XmlPullParser parser)
    {
        // The stored name is the caller's cmd, not the attribute value, so its letter case follows
        // the caller.
        cmdConfig.setCmdName(cmd);
        // An attribute that is absent is stored as null, because getAttributeValue returns null
        // for it.
        cmdConfig.setRequestType(parser.getAttributeValue(null,
                "reqType"));
        cmdConfig.setResponseType(parser.getAttributeValue(null,
                "respType"));
        // FileName is read only when cmd is exactly "Upload". This check is case-sensitive, unlike
        // the name match, so cmd "upload" finds the element but leaves the file name unset.
        if (cmd.equals("Upload"))
        {
            cmdConfig.setFileName(parser.getAttributeValue(null, "FileName"));
        }
    }
    
    /**
     * Fill up the HTTP request configuration attributes
     * 
     * @param comCode
     * @param requestConfig
     * @param parser
     */
    private static void readRequestAttributes(String comCode,
            RequestConfig requestConfig, XmlPullParser parser)
    {
        // comCode is the caller's key, not the attribute value, so its letter case follows the
        // caller.
        requestConfig.setComCode(comCode);
        requestConfig.setRequestType(parser.getAttributeValue(null,
                "requestType"));
        requestConfig.setUrl(parser.getAttributeValue(null,
                "url"));
        // parseBoolean returns true only for "true" in any letter case. A missing or other value
        // gives false.
        requestConfig.setNeedStream(Boolean.parseBoolean(parser
                .getAttributeValue(null, "needStream")));
        requestConfig.setDataClassName(parser.getAttributeValue(null, "dataClassName"));
    }
}
