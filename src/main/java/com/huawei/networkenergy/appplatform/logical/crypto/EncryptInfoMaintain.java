/*
 * Keeps an XML registry of key aliases under an "aliasInfos" directory in the app's external files
 * dir, together with the data files those aliases point to. The registry holds a Config root with
 * a Summary version and a GeneratedInfos list, and each Alias element under that list holds Name,
 * ProctectMK, MkBackupDate, ProctectK, BackupDate and FileName children. Most methods take an
 * alias's Name node and reach its siblings through findTagByName. Each alias's data alternates
 * between two files, name_A and name_B, so the previous file still exists while the next one is
 * written. Every saved registry is also copied to a backup XML file that restoreXmlFile can copy
 * back.
 */
package com.huawei.networkenergy.appplatform.logical.crypto;

import android.content.Context;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 密钥 维护类 主要负责秘钥信息记录维护
 */
public class EncryptInfoMaintain {
    /**
     * Tag names and suffixes of the registry, shared with other classes of this package; the
     * values must match files already on disk.
     */
    static final String ROOT_BACKUP_DATE = "RootBackupDate";
    static final String FILE_NAME = "FileName";
    static final String ALIAS_BACKUP_DATE = "BackupDate";
    static final String ALIAS_CONTENT = "Content";
    static final String ALIAS_NAME = "Name";
    static final String ALIAS_KEY = "ProctectK";
    static final String MK_BACKUP_DATE = "MkBackupDate";
    static final String MASETER_KEY = "ProctectMK";
    static final String DATE_FORMAT = "yyyy-MM-dd";
    static final String APPEND_A = "_A";
    static final String APPEND_B = "_B";

    private static final String MAIN_NODE_NAME = "GeneratedInfos";
    private static final String ALIAS = "Alias";
    private static final String TAG = "EncryptManager";
    private static final String SUMMARY_NODE_NAME = "Summary";
    private static final String VERSION = "1.0";
    /**
     * 86,400,000 milliseconds.
     */
    private static final long ONE_DAY_IN_MILLI_SECONDS = 24 * 60 * 60 * 1000;

    private Context mContext;

    EncryptInfoMaintain(Context context) {
        this.mContext = context;
    }

    /**
     * Builds the empty registry skeleton and writes it and its backup; any failure is only logged,
     * so the file may not exist afterwards.
     */
    private void createXmlFile(File file) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dbBuilder = dbFactory.newDocumentBuilder();
            Document doc = dbBuilder.newDocument();
            Element rootElement = doc.createElement("Config");
            doc.appendChild(rootElement);

            Element summary = doc.createElement(SUMMARY_NODE_NAME);
            rootElement.appendChild(summary);
            Element version = doc.createElement("Version");
            summary.appendChild(version);
            version.appendChild(doc.createTextNode(VERSION));

            Element generatedInfos = doc.createElement(MAIN_NODE_NAME);
            rootElement.appendChild(generatedInfos);
            // Save the document to the disk file
            saveAndBackupXml(doc);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * get backup xml file path
     *
     * @return xml path
     */
    private String getBackupPathByContext() {
        return getBaseDir() + "/AliasInfosBackup.xml";
    }

    /**
     * get base dir of the alias infos
     *
     * @return string path
     */
    private String getBaseDir() {
        // All alias files and both registry XML files live in this directory, which
        // createWorkDirectory makes.
        return mContext.getExternalFilesDir("").getAbsolutePath() + "/aliasInfos";
    }

    private String getEncryptFilePath(String fileName) {
        return getBaseDir() + "/" + fileName;
    }

    /**
     * Compares canonical paths, so names containing ".." or resolving through links to somewhere
     * outside the base directory fail. The trailing separator stops a sibling such as
     * "aliasInfosX" from matching as a prefix.
     */
    private boolean isInBaseDir(File file) {
        try {
            String basePath = new File(getBaseDir()).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private String getPathByContext() {
        return getBaseDir() + "/AliasInfos.xml";
    }

    /**
     * get xml file path, creating the file if it does not exist
     *
     * @return xml path
     */
    private String getXmlPath() {
        // Creates the registry skeleton on first access, so getXmlDocument can parse a file even
        // on a fresh install.
        String xmlPath = getPathByContext();
        File xmlFile = new File(xmlPath);
        if (!xmlFile.exists()) {
            createXmlFile(xmlFile);
        }
        return xmlPath;
    }

    void backupXmlFile() {
        try {
            Log.i(TAG, "backup xml");
            copyFile(getPathByContext(), getBackupPathByContext());
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Deletes whichever of name_A and name_B is not the current FileName; when FileName equals
     * name_A, name_B is deleted, and in every other case name_A is.
     */
    void cleanUnneedFile(Node nameNode) {
        String selectedFileName;
        String fileName = findTagByName(nameNode, FILE_NAME).getTextContent();
        if (fileName.equals(getFileNameA(nameNode))) {
            selectedFileName = getFileNameB(nameNode);
        } else {
            selectedFileName = getFileNameA(nameNode);
        }
        File file = new File(getEncryptFilePath(selectedFileName));
        if (isInBaseDir(file) && file.exists()) {
            file.delete();
        }
    }

    /**
     * 拷贝文件
     *
     * @param source 源文件
     * @param target 目标文件
     * @throws IOException io exception
     */
    void copyFile(String source, String target) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(source);
            OutputStream os = null;
            try {
                os = new FileOutputStream(target);
                byte[] buffer = new byte[1024];
                int length;
                // Copies until read returns -1 at end of file; the target is truncated first, so
                // it ends up as an exact copy of the source.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Appends a new Alias element with empty child tags to the first GeneratedInfos and returns
     * its Name node, the handle that the other methods expect. Returns null when the document has
     * no GeneratedInfos.
     */
    Node createNewNode(Document doc, String aliasName) {
        NodeList list = doc.getElementsByTagName(MAIN_NODE_NAME);
        if (list.getLength() <= 0) {
            return null;
        }

        Element alias = doc.createElement(ALIAS);
        Node aliasNode = doc.createElement(ALIAS_NAME);
        aliasNode.setTextContent(aliasName);
        alias.appendChild(aliasNode);

        alias.appendChild(doc.createElement(MASETER_KEY));
        alias.appendChild(doc.createElement(MK_BACKUP_DATE));
        alias.appendChild(doc.createElement(ALIAS_KEY));
        alias.appendChild(doc.createElement(ALIAS_BACKUP_DATE));
        alias.appendChild(doc.createElement(FILE_NAME));

        list.item(0).appendChild(alias);

        return aliasNode;
    }

    void createWorkDirectory() {
        File dirFile = new File(getBaseDir());
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
    }

    /**
     * Returns the first node whose whole text equals value, or null.
     */
    Node findNodeByValueInList(NodeList nodeList, String value) {
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node temp = nodeList.item(i);
            if (temp.getTextContent().equals(value)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Searches the children of the node's parent, so it finds a sibling of the given node, or the
     * node itself, by tag name, and returns null when none matches.
     */
    Node findTagByName(Node parent, String tagName) {
        NodeList nodeList = parent.getParentNode().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeName().equals(tagName)) {
                return node;
            }
        }

        return null;
    }

    /**
     * Collects the Name nodes whose date tag named by lastDateTagName is older than limitDay days.
     */
    ArrayList<Node> getAliasNeedRefresh(Document doc, double limitDay, String lastDateTagName) {
        ArrayList<Node> needRefreshNode = new ArrayList<>();
        try {
            NodeList nodeList = doc.getElementsByTagName(ALIAS_NAME);
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (true == isNodeNeedRefresh(node, limitDay, lastDateTagName)) {
                    needRefreshNode.add(node);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        return needRefreshNode;
    }

    String getCurDateString() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        return formatter.format(new Date());
    }

    String getFileNameA(Node aliasNode) {
        Node nameNode = findTagByName(aliasNode, ALIAS_NAME);
        return nameNode.getTextContent() + APPEND_A;
    }

    String getFileNameB(Node aliasNode) {
        Node nameNode = findTagByName(aliasNode, ALIAS_NAME);
        return nameNode.getTextContent() + APPEND_B;
    }

    Document getXmlDocument() throws IOException, ParserConfigurationException, SAXException {
        String xmlPath = getXmlPath();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

        // 不展开实体引用
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

        return dBuilder.parse(new File(xmlPath));
    }

    boolean init() {
        createWorkDirectory();
        return true;
    }

    /**
     * Dates are stored as day-only strings, so the stored day is counted from its midnight.
     * Example: with limitDay 1.5 the limit is 129,600,000 ms, so a refresh is due once more than
     * 36 hours have passed since midnight of the stored day.
     */
    boolean isNodeNeedRefresh(Node node, double limitDay, String lastDateTagName) throws ParseException {
        Node backupDateTag = findTagByName(node, lastDateTagName);
        Date backupDate = parseDate(backupDateTag.getTextContent());
        Date curDate = new Date();
        long diffInMilliSecond = curDate.getTime() - backupDate.getTime();
        if (diffInMilliSecond > ONE_DAY_IN_MILLI_SECONDS * limitDay) {
            return true;
        }

        return false;
    }

    Date parseDate(String dateStr) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        return formatter.parse(dateStr);
    }

    /**
     * Reads the file named by the alias's FileName tag and throws when that name resolves outside
     * the base directory.
     */
    byte[] restoreEncryptInfoFromNode(Node nameNode) throws IOException {
        // restore encrypt info from file
        Node fileNode = findTagByName(nameNode, FILE_NAME);
        String filePath = getEncryptFilePath(fileNode.getTextContent());
        if (!isInBaseDir(new File(filePath))) {
            throw new IOException("Invalid file name");
        }
        return restoreInfoFromFile(filePath);
    }

    /**
     * return file data
     *
     * @param filePath file path
     * @return file data
     * @throws IOException io exception
     */
    byte[] restoreInfoFromFile(String filePath) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[100];
            int nRead;
            while ((nRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, nRead);
            }
            return out.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    void restoreXmlFile() throws IOException {
        Log.i(TAG, "restore xml");
        copyFile(getBackupPathByContext(), getPathByContext());
    }

    /**
     * The backup is copied only after the main file is written; a backup failure is logged by
     * backupXmlFile, not thrown.
     */
    void saveAndBackupXml(Document doc) throws IOException, TransformerException {
        saveXml(doc);
        backupXmlFile();
    }

    /**
     * Switches the alias's FileName to the other suffix, then writes content to that file.
     * Example: for alias "k" a FileName of "k_B" becomes "k_A", and "k_A" or an empty FileName
     * becomes "k_B". The tag changes only in the DOM, so the caller must save the document for it
     * to persist.
     */
    boolean saveEncryptInfoInNode(Node aliasNode, byte[] content) throws IOException {
        Node fileNameTag = findTagByName(aliasNode, FILE_NAME);
        String fileName;
        if (fileNameTag.getTextContent().equals(getFileNameB(fileNameTag))) {
            fileName = getFileNameA(fileNameTag);
        } else {
            fileName = getFileNameB(fileNameTag);
        }
        fileNameTag.setTextContent(fileName);
        return saveToFile(content, fileName);
    }

    /**
     * Overwrites the named file in the base directory and throws when the name resolves outside
     * it; true is the only value returned.
     */
    boolean saveToFile(byte[] content, String name) throws IOException {
        String fileName = getEncryptFilePath(name);
        if (!isInBaseDir(new File(fileName))) {
            throw new IOException("Invalid file name");
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            out.write(content);
        } finally {
            if (out != null) {
                out.close();
            }
        }

        return true;
    }

    /**
     * Writes only the main registry file, indented by 4 spaces in UTF-8; saveAndBackupXml also
     * refreshes the backup copy.
     */
    void saveXml(Document doc) throws IOException, TransformerException {
        String xmlPath = getPathByContext();
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        transformerFactory.setAttribute("indent-number", new Integer(4));
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        DOMSource source = new DOMSource(doc);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(xmlPath));
            StreamResult result = new StreamResult(out);
            transformer.transform(source, result);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Sets MkBackupDate to today, which isNodeNeedRefresh reads when called with MK_BACKUP_DATE.
     */
    void updateMasterKeyNodeBackupDate(Node nameNode) {
        Node rootBackupDate = findTagByName(nameNode, MK_BACKUP_DATE);
        rootBackupDate.setTextContent(getCurDateString());
    }

    void updateNodeBackupDate(Node nameNode) {
        Node rootBackupDate = findTagByName(nameNode, ALIAS_BACKUP_DATE);
        rootBackupDate.setTextContent(getCurDateString());
    }
}
