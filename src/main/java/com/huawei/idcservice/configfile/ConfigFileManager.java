/*
 * Loads task definitions bundled as XML assets and turns them into typed task objects. Each public
 * getter builds a file name from the lower-cased task type and the task id, then calls loadTask.
 * loadTask picks a SAX content handler and an asset folder for that type, parses the asset with a
 * reader from createXmlReader, and asks getTaskFromHandler for the task the handler built. When
 * the asset cannot be opened or parsed, the result is null rather than an exception. Only survey
 * loads hold the shared lock.
 */
package com.huawei.idcservice.configfile;

import android.content.Context;

import com.huawei.idcservice.domain.AcceptanceTask;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.huawei.idcservice.domain.MaintainPatrolTask;
import com.huawei.idcservice.domain.QualityPatrolTask;
import com.huawei.idcservice.domain.StartUpPatrolTask;
import com.huawei.idcservice.domain.SurveyTask;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.AppConfig;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.util.AppConfigUtil;
import com.huawei.idcservice.util.xml.AcceptanceXMLContentHandler;
import com.huawei.idcservice.util.xml.HealthPatrolXMLContentHandler;
import com.huawei.idcservice.util.xml.MaintainPatrolXMLContentHandler;
import com.huawei.idcservice.util.xml.QualityPatrolXMLContentHandler;
import com.huawei.idcservice.util.xml.StartUpPatrolXMLContentHandler;
import com.huawei.idcservice.util.xml.SurveyXMLContentHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigFileManager {
    /**
     * Only getSurveyTask synchronises on this lock; the other getters call loadTask without it.
     */
    private static final Object lock = new Object();

    public static AcceptanceTask getAcceptanceTask(String taskId, Context context) {
        // For taskId "7" the name is "acceptance7.xml", which loadTask looks up in the acceptance
        // folder.
        String fileName = GlobalEnum.TaskTypeEnum.ACCEPTANCE.name().toLowerCase() + taskId + ".xml";
        return (AcceptanceTask) loadTask(GlobalEnum.TaskTypeEnum.ACCEPTANCE.name(), fileName, context);
    }

    public static HealthPatrolTask getHealthPatrolTask(String taskId, Context context) {
        String fileName = GlobalEnum.TaskTypeEnum.HEALTHPATROL.name().toLowerCase() + taskId + ".xml";
        return (HealthPatrolTask) loadTask(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name(), fileName, context);
    }

    public static MaintainPatrolTask getMaintainPatrolTask(String taskId, Context context) {
        String fileName = GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name().toLowerCase() + taskId + ".xml";
        return (MaintainPatrolTask) loadTask(GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name(), fileName, context);
    }

    public static QualityPatrolTask getQualityPatrolTask(String taskId, Context context) {
        String fileName = GlobalEnum.TaskTypeEnum.QUALITYPATROL.name().toLowerCase() + taskId + ".xml";
        return (QualityPatrolTask) loadTask(GlobalEnum.TaskTypeEnum.QUALITYPATROL.name(), fileName, context);
    }

    public static StartUpPatrolTask getStartUpPatrolTask(String taskId, Context context) {
        // The name comes from the STARTUPDEBUG enum, so taskId "3" gives "startupdebug3.xml",
        // while loadTask reads it from the startUpPatrol folder.
        String fileName = GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name().toLowerCase() + taskId
                + ".xml";
        return (StartUpPatrolTask) loadTask(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name(), fileName,
                context);
    }

    public static SurveyTask getSurveyTask(String taskId, Context context) {
        // The lock is held across the whole open and parse, so a second survey load waits until
        // the first one has returned.
        synchronized (lock) {
            String fileName = GlobalEnum.TaskTypeEnum.SURVEY.name().toLowerCase() + taskId + ".xml";
            return (SurveyTask) loadTask(GlobalEnum.TaskTypeEnum.SURVEY.name(), fileName, context);
        }
    }

    /**
     * Returns the parsed task, or null when the type is unknown, the reader could not be built, or
     * the asset cannot be opened or parsed. objectType must be a TaskTypeEnum name that matches
     * the caller's cast, because the handler chosen here builds the returned Task.
     */
    public static Task loadTask(String objectType, String fileName, Context context) {
        InputStream stream = null;
        InputSource source = null;
        String fileRelativePath = "";
        

        // The reader is built before the asset is opened, and its null check comes after opening,
        // so the finally block still closes the stream in that case.
        XMLReader reader = createXmlReader();
        DefaultHandler handler = null;

        try {
            // The type chooses both the content handler and the asset subfolder. The folder names
            // do not all follow the enum names; for example, STARTUPDEBUG maps to startUpPatrol.
            if (objectType.equals(GlobalEnum.TaskTypeEnum.SURVEY.name())) {
                handler = new SurveyXMLContentHandler();
                fileRelativePath = "survey" + File.separator + fileName;
            }
            else if (objectType.equals(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name())) {
                handler = new HealthPatrolXMLContentHandler();
                fileRelativePath = "healthPatrol" + File.separator + fileName;
            }
            else if (objectType.equals(GlobalEnum.TaskTypeEnum.QUALITYPATROL.name())) {
                handler = new QualityPatrolXMLContentHandler();
                fileRelativePath = "qualityPatrol" + File.separator + fileName;
            }
            else if (objectType.equals(GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name())) {
                handler = new MaintainPatrolXMLContentHandler();
                fileRelativePath = "maintainPatrol" + File.separator + fileName;
            }
            else if (objectType.equals(GlobalEnum.TaskTypeEnum.ACCEPTANCE.name())) {
                handler = new AcceptanceXMLContentHandler();
                fileRelativePath = "acceptance" + File.separator + fileName;
            }
            else if (objectType.equals(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name())) {
                handler = new StartUpPatrolXMLContentHandler();
                fileRelativePath = "startUpPatrol" + File.separator + fileName;
            }
            else {
            	// An unrecognised type keeps the handler null and the path empty, and the null
            	// handler makes the check after cleanup return null.
            	handler = null;
            }
            // The full asset path is folder, separator and file name, for example
            // survey/survey12.xml for a survey task with id "12".
            stream = context.getResources().getAssets().open(fileRelativePath);
            if (reader == null) {
                return null;
            }
            source = null;
            // The prefix for these two feature names comes from the app configuration, not from
            // GlobalStore as it does in createXmlReader.
            AppConfigUtil appConfigUtil = new AppConfigUtil();
            AppConfig appConfig = appConfigUtil.getAppConfig();
            String domainName = appConfig.getDomain().getXmlNameSpace();
            reader.setFeature(domainName + "external-general-entities", false); // NOSONAR
            reader.setFeature(domainName + "external-parameter-entities", false); // NOSONAR
            // The handler collects the task while parse runs, so it has to be set before parse is
            // called.
            reader.setContentHandler(handler);
            source = new InputSource(stream);
            reader.parse(source);
        } catch (IOException e) {
            // Either exception clears the handler, which turns the result into null once cleanup
            // has run.
            handler = null;
        } catch (SAXException e) {
            handler = null;
        } finally {
            // Both closes go through closeStream, which skips null and swallows IOException, so
            // cleanup never throws.
            closeStream(stream);
            if (source != null) {
                closeStream(source.getByteStream());
            }
        }

        if (handler == null) {
            return null;
        }

        // Because null is passed as the starting task, an objectType that matches no branch yields
        // null.
        return getTaskFromHandler(objectType, null, handler);
    }

    /**
     * Closes a stream quietly: a null stream is ignored and a failure while closing is dropped.
     */
    public static void closeStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // no op
            }
        }
    }

    /**
     * Casts the handler to the class that loadTask chose for the same objectType, so the two
     * branch lists must stay in step; a mismatch would throw ClassCastException.
     */
    private static Task getTaskFromHandler(String objectType, Task task,
            DefaultHandler handler) {
        if (objectType.equals(GlobalEnum.TaskTypeEnum.SURVEY.name())) {
            task = ((SurveyXMLContentHandler) handler).getTask();
        }
        else if (objectType.equals(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name())) {
            task = ((HealthPatrolXMLContentHandler) handler).getTask();
        }
        else if (objectType.equals(GlobalEnum.TaskTypeEnum.QUALITYPATROL.name())) {
            task = ((QualityPatrolXMLContentHandler) handler).getTask();
        }
        else if (objectType.equals(GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name())) {
            task = ((MaintainPatrolXMLContentHandler) handler).getTask();
        }
        else if (objectType.equals(GlobalEnum.TaskTypeEnum.ACCEPTANCE.name())) {
            task = ((AcceptanceXMLContentHandler) handler).getTask();
        }
        else if (objectType.equals(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name())) {
            task = ((StartUpPatrolXMLContentHandler) handler).getTask();
        }
        return task;
    }

    /**
     * Builds a namespace-aware SAX reader whose feature names are formed from GlobalStore host
     * prefixes. A ParserConfigurationException or SAXException is swallowed, and the method
     * returns whatever reader was assigned by then. That reader is null if the failure came before
     * getXMLReader, and only partly configured if it came after.
     */
    public static XMLReader createXmlReader() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        XMLReader reader = null;
        String domainName = GlobalStore.Domain.getDownloadHost();
        String baseDomain = GlobalStore.Domain.getBaseHost();
        try {
            factory.setFeature(domainName + "external-general-entities", false);
            factory.setFeature(domainName + "external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            factory.setValidating(true);
            reader = parser.getXMLReader();

            // Namespace handling is switched on, and prefix reporting off, on the reader itself
            // after the parser has been created.
            reader.setFeature(domainName + "namespaces", true);
            reader.setFeature(domainName + "namespace-prefixes", false);
            reader.setFeature(domainName + "external-general-entities", false); // NOSONAR
            reader.setFeature(domainName + "external-parameter-entities", false); // NOSONAR
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            reader.setFeature(baseDomain + "nonvalidating/load-external-dtd", false); // NOSONAR

        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        }
        return reader;
    }
}
