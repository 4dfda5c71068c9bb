/*
 * Stores byte data per alias in an XML document kept by EncryptInfoMaintain, using two layers of
 * keys. The data is encrypted with a per-alias work key. The work key is encrypted with a
 * per-alias master key. The master key is wrapped through AesCbcKsByPlatform under ROOT_KEY. save
 * and get resolve the alias node, unwrap or create the keys, and encrypt or decrypt the data. A
 * self-rescheduling task replaces keys whose backup dates have passed the refresh intervals. Each
 * public path that fails calls restoreXmlFile and retries exactly once. init must run first; until
 * then mContext is null, so save, get and the checks all refuse to work.
 */
package com.huawei.networkenergy.appplatform.logical.crypto;

import android.content.Context;
import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.logicaltask.LogicalTask;
import com.huawei.secure.android.common.util.HexUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EncryptManager {
    private static final String TAG = "EncryptManager";
    private static final String ROOT_KEY = "APP_ROOT";
    private static EncryptManager mInstance = null;
    private Context mContext = null;
    private EncryptInfoMaintain mEncryptInfoMaintain = null;
    /**
     * Passed unchanged to getAliasNeedRefresh as the age threshold for work keys; the default is
     * 24 * 30 = 720, and setWorkKeyRefreshInterval can replace it.
     */
    private double mWorkKeyRefreshInterval = 24 * 30;
    /**
     * Same as the work-key threshold but compared against MkBackupDate; the default is 720.
     */
    private double mMasterKeyRefreshInterval = 24 * 30;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, so the checker runs once a day after the first run.
     */
    private long mRefreshCheckInterval = 1000 * 60 * 60 * 24;// in ms
    private Handler mHandler = null;
    /**
     * Runs a refresh check and then posts itself again on mHandler, so one run starts an endless
     * daily chain; mHandler must already be set, which init does before the first run.
     */
    private Runnable mKeyBackupChecker = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "check");
            checkToRefreshKey();
            mHandler.postDelayed(mKeyBackupChecker, mRefreshCheckInterval);
        }
    };

    /**
     * Lazily creates the shared instance on first call; the instance does nothing useful until
     * init supplies a Context.
     */
    public static EncryptManager getInstance() {
        if (mInstance == null) {
            mInstance = new EncryptManager();
        }

        return mInstance;
    }

    /**
     * Collects every node whose MkBackupDate is older than mMasterKeyRefreshInterval and rewraps
     * each one, then writes the document once; exceptions propagate so the caller can retry from
     * the backup, and the return value is always true.
     */
    private boolean doCheckToRefreshMasterKey() throws Exception {
        Document doc = mEncryptInfoMaintain.getXmlDocument();

        ArrayList<Node> nodeList = mEncryptInfoMaintain.getAliasNeedRefresh(doc, mMasterKeyRefreshInterval, "MkBackupDate");

        if (nodeList.size() == 0) {
            Log.i(TAG, "no master key need to refresh");
            return true;
        }

        // If any node throws, the loop stops and saveAndBackupXml below is skipped, so no partial
        // refresh is written.
        for (Node n : nodeList) {
            updateMasterKey(n);
        }

        mEncryptInfoMaintain.saveAndBackupXml(doc);

        return true;

    }

    /**
     * Collects every node whose BackupDate is past mWorkKeyRefreshInterval, gives each a new work
     * key and re-encrypts its data, then saves once.
     */
    private boolean doCheckToRefreshWorkKey() throws Exception {
        Document doc = mEncryptInfoMaintain.getXmlDocument();

        ArrayList<Node> nodeList = mEncryptInfoMaintain.getAliasNeedRefresh(doc, mWorkKeyRefreshInterval, "BackupDate");

        if (nodeList.size() == 0) {
            Log.i(TAG, "no work key need to refresh");
            return true;
        }

        for (Node n : nodeList) {
            updateWorkKey(n);
        }

        mEncryptInfoMaintain.saveAndBackupXml(doc);

        // cleanUnneedFile runs only after the document holding the new keys has been saved.
        for (Node n : nodeList) {
            mEncryptInfoMaintain.cleanUnneedFile(n);
        }

        return true;
    }

    /**
     * Decrypts the stored data first to prove the current keys work, then creates a new master key
     * and re-encrypts the unchanged work key under it; the data ciphertext is untouched because
     * the work key stays the same.
     */
    private void updateMasterKey(Node n) throws Exception {
        Log.i(TAG, "updating key:" + n.getTextContent());
        SecretKey wk;
        SecretKey mk;

        // get the key
        mk = restoreMasterKeyFormNode(n);
        wk = restoreWorkKeyFormNode(n, mk);

        // get the info
        byte[] info = restoreInfoFormNode(n, wk);

        // An empty result means the keys do not decrypt the data, and rotating them then would
        // leave the data unrecoverable.
        if (info == null || info.length == 0) {
            throw new Exception("decrypt info fail");
        }

        mk = fillNewMasterKeyForNode(n);
        refillWorkKeyForNode(n, mk, wk);

        mEncryptInfoMaintain.updateMasterKeyNodeBackupDate(n);

    }

    /**
     * Decrypts the data with the current work key, creates a new work key under the existing
     * master key, and re-encrypts the data with it.
     */
    private void updateWorkKey(Node n) throws Exception {
        Log.i(TAG, "updating key:" + n.getTextContent());
        SecretKey wk;
        SecretKey mk;

        // get the key
        mk = restoreMasterKeyFormNode(n);
        wk = restoreWorkKeyFormNode(n, mk);

        // get the info
        byte[] info = restoreInfoFormNode(n, wk);

        if (info == null || info.length == 0) {
            throw new Exception("decrypt info fail");
        }

        // save again with the new key
        wk = fillNewWorkKeyForNode(n, mk);
        encryptAndSaveInfoToNode(n, wk, info);

        mEncryptInfoMaintain.updateNodeBackupDate(n);

    }

    public synchronized boolean checkToRefreshKey() {
        boolean rc = checkToRefreshMasterKey();
        // The check is called before the && so a master-key failure does not skip the work-key
        // check; for example, master false and work true gives false.
        rc = checkToRefreshWorkKey() && rc;
        return rc;
    }

    /**
     * Returns false only when the context is missing or the retry after restoreXmlFile also
     * throws; the result of doCheckToRefreshMasterKey itself is ignored.
     */
    boolean checkToRefreshMasterKey() {
        if (mContext == null) {
            Log.i(TAG, "context cann't be null");
            return false;
        }

        try {
            doCheckToRefreshMasterKey();
        } catch (Exception e) {
            Log.e(TAG, "checkToRefreshWorkKey exception", e);
            // may be something wrong with the xml file,
            // try load the backup copy
            try {
                mEncryptInfoMaintain.restoreXmlFile();
                doCheckToRefreshMasterKey();
            } catch (Exception e1) {
                Log.e(TAG, "checkToRefreshWorkKey inner exception", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Same two-attempt scheme as checkToRefreshMasterKey, applied to work keys.
     */
    boolean checkToRefreshWorkKey() {
        if (mContext == null) {
            Log.i(TAG, "context cann't be null");
            return false;
        }

        try {
            doCheckToRefreshWorkKey();
        } catch (Exception e) {
            Log.e(TAG, "checkToRefreshWorkKey exception", e);
            // may be something wrong with the xml file,
            // try load the backup copy
            try {
                mEncryptInfoMaintain.restoreXmlFile();
                doCheckToRefreshWorkKey();
            } catch (Exception e1) {
                Log.e(TAG, "checkToRefreshWorkKey inner exception", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Only changes the in-memory node; the result reaches storage only when a later
     * saveAndBackupXml runs.
     */
    void encryptAndSaveInfoToNode(Node n, SecretKey wk, byte[] data) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        data = AesCbcKsByPlatform.encryptWithKey(mContext, wk, data);
        mEncryptInfoMaintain.saveEncryptInfoInNode(n, data);
    }

    /**
     * processBytes with true wraps the new key's raw bytes under ROOT_KEY;
     * restoreMasterKeyFormNode passes false to reverse it. The wrapped bytes are hex-encoded into
     * ProctectMK.
     */
    SecretKey fillNewMasterKeyForNode(Node n) throws NoSuchAlgorithmException {
        Node protectedMkNode = mEncryptInfoMaintain.findTagByName(n, "ProctectMK");
        SecretKey mk = AesCbcKsByPlatform.generateSecretKey();
        byte[] mkBytes = AesCbcKsByPlatform.processBytes(mContext, ROOT_KEY, mk.getEncoded(), true);
        protectedMkNode.setTextContent(HexUtil.bytesToHex(mkBytes));
        return mk;
    }

    /**
     * The new work key's raw bytes are encrypted with mk and hex-encoded into ProctectK, replacing
     * any previous value.
     */
    SecretKey fillNewWorkKeyForNode(Node n, SecretKey mk) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Node protectedKNode = mEncryptInfoMaintain.findTagByName(n, "ProctectK");
        SecretKey wk = AesCbcKsByPlatform.generateSecretKey();
        byte[] bytes = AesCbcKsByPlatform.encryptWithKey(mContext, mk, wk.getEncoded());
        protectedKNode.setTextContent(HexUtil.bytesToHex(bytes));
        return wk;
    }

    /**
     * Returns an empty array for a null context, an empty alias, an unknown alias, or a failure
     * after the retry, so callers cannot tell a missing alias from a failure.
     */
    public synchronized byte[] get(String alias) {
        byte[] ret = new byte[0];

        if (mContext == null) {
            Log.i(TAG, "context cann't be null");
            return ret;
        }

        if (alias == null || alias.length() == 0) {
            Log.i(TAG, "alias cann't be empty");
            return ret;
        }

        try {
            ret = doRestoreInfo(alias);
        } catch (Exception e) {
            Log.e(TAG, "restoreInfo exception", e);
            // may be something wrong with the xml file,
            // try load the backup copy
            try {
                mEncryptInfoMaintain.restoreXmlFile();
                ret = doRestoreInfo(alias);
            } catch (Exception e1) {
                Log.e(TAG, "restoreInfo inner exception", e);
                return ret;
            }

        }

        return ret;
    }

    /**
     * The handler, the maintainer and mContext must all be set before the first checker run,
     * because it posts on mHandler and the checks reject a null context. That first run happens
     * synchronously on the calling thread. Always returns 0.
     */
    public int init(Context c) {
        mHandler = LogicalTask.getInstance().getHandler();
        mEncryptInfoMaintain = new EncryptInfoMaintain(c);
        mEncryptInfoMaintain.init();
        mContext = c;
        // start period task
        mKeyBackupChecker.run();
        return 0;
    }

    /**
     * Rewrites ProctectK with the existing work key encrypted under the new master key, so the
     * stored data ciphertext stays valid.
     */
    void refillWorkKeyForNode(Node n, SecretKey mk, SecretKey wk) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Node workKeyNode = mEncryptInfoMaintain.findTagByName(n, "ProctectK");
        byte[] workKeyBytes = AesCbcKsByPlatform.encryptWithKey(mContext, mk, wk.getEncoded());
        workKeyNode.setTextContent(HexUtil.bytesToHex(workKeyBytes));

    }

    private byte[] doRestoreInfo(String alias) throws Exception {
        byte[] ret = new byte[0];
        // find the info node
        NodeList list = mEncryptInfoMaintain.getXmlDocument().getElementsByTagName("Name");
        Node node = mEncryptInfoMaintain.findNodeByValueInList(list, alias);

        // An unknown alias returns an empty array without throwing, so get does not trigger a
        // backup retry.
        if (node == null) {
            return ret;
        }

        SecretKey mk = restoreMasterKeyFormNode(node);
        SecretKey wk = restoreWorkKeyFormNode(node, mk);
        ret = restoreInfoFormNode(node, wk);

        // Empty plaintext is turned into an exception so that get falls back to the backup copy.
        if (ret == null || ret.length == 0) {
            throw new Exception("key retore fail");
        }

        return ret;
    }

    byte[] restoreInfoFormNode(Node n, SecretKey wk) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The stored ciphertext is decrypted with the work key; any exception thrown here reaches
        // the callers' retry logic.
        byte[] keyEncryptInfo = mEncryptInfoMaintain.restoreEncryptInfoFromNode(n);

        // decrypt the key encrypt info
        byte[] ret = AesCbcKsByPlatform.decryptWithKey(mContext, wk, keyEncryptInfo);
        return ret;
    }
    /**
     * Reverses fillNewMasterKeyForNode: reads the hex in ProctectMK, unwraps it under ROOT_KEY,
     * and rebuilds the key object.
     */
    SecretKey restoreMasterKeyFormNode(Node n) {
        Node masterKeyNode = mEncryptInfoMaintain.findTagByName(n, "ProctectMK");
        byte[] protectedMkBytes = HexUtil.hexToBytes(masterKeyNode.getTextContent());
        byte[] mkBytes = AesCbcKsByPlatform.processBytes(mContext, ROOT_KEY, protectedMkBytes, false);
        SecretKey ret = AesCbcKsByPlatform.secretKeyFromBytes(mkBytes);
        return ret;
    }

    /**
     * Reverses fillNewWorkKeyForNode by decrypting ProctectK with mk.
     */
    SecretKey restoreWorkKeyFormNode(Node n, SecretKey mk) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Node workKeyNode = mEncryptInfoMaintain.findTagByName(n, "ProctectK");
        byte[] workKeyBytes = HexUtil.hexToBytes(workKeyNode.getTextContent());
        byte[] wkBytes = AesCbcKsByPlatform.decryptWithKey(mContext, mk, workKeyBytes);
        SecretKey ret = AesCbcKsByPlatform.secretKeyFromBytes(wkBytes);
        return ret;
    }

    /**
     * Return codes: 0 success, ErrCode.ENCRYPT_CONTEXT_IS_NULL no context,
     * ErrCode.ENCRYPT_ALIAS_IS_EMPTY empty alias, ErrCode.ENCRYPT_DATA_IS_EMPTY empty content,
     * ErrCode.ENCRYPT_UNRECOVERABLE_EXCEPTION failed even after the backup retry.
     */
    public synchronized int save(String alias, byte[] info) {
        if (mContext == null) {
            Log.i(TAG, "context cann't be null");
            return ErrCode.ENCRYPT_CONTEXT_IS_NULL;
        }

        if (alias == null || alias.length() == 0) {
            Log.i(TAG, "alias cann't be empty");
            return ErrCode.ENCRYPT_ALIAS_IS_EMPTY;
        }

        if (info == null || info.length == 0) {
            Log.i(TAG, "content cann't be empty");
            return ErrCode.ENCRYPT_DATA_IS_EMPTY;

        }

        // On failure, restoreXmlFile runs and doSaveInfo is tried once more before
        // ENCRYPT_UNRECOVERABLE_EXCEPTION is returned.
        try {
            doSaveInfo(alias, info);
        } catch (Exception e) {
            Log.e(TAG, "saveInfo exception", e);
            // may be something wrong with the xml file,
            // try load the backup copy
            try {
                mEncryptInfoMaintain.restoreXmlFile();
                doSaveInfo(alias, info);
            } catch (Exception e1) {
                Log.e(TAG, "saveInfo inner exception", e);
                return ErrCode.ENCRYPT_UNRECOVERABLE_EXCEPTION;
            }

        }

        return 0;
    }

    private boolean doSaveInfo(String alias, byte[] info) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException,
            TransformerException, SAXException {
        SecretKey wk;
        SecretKey mk;
        Document doc = mEncryptInfoMaintain.getXmlDocument();
        // find master key, create one if it is a new node
        NodeList list = doc.getElementsByTagName("Name");
        Node node = mEncryptInfoMaintain.findNodeByValueInList(list, alias);

        // A new alias gets fresh master and work keys, and both backup dates are stamped now, so
        // the refresh intervals count from creation.
        if (node == null) {
            // create one
            node = mEncryptInfoMaintain.createNewNode(doc, alias);
            mk = fillNewMasterKeyForNode(node);
            mEncryptInfoMaintain.updateMasterKeyNodeBackupDate(node);
            wk = fillNewWorkKeyForNode(node, mk);
            mEncryptInfoMaintain.updateNodeBackupDate(node);
        } else {
            // An existing alias keeps its keys; only the encrypted data is replaced.
            mk = restoreMasterKeyFormNode(node);
            wk = restoreWorkKeyFormNode(node, mk);
        }

        // use work key to save info
        encryptAndSaveInfoToNode(node, wk, info);
        // The document is saved and backed up before cleanUnneedFile, matching the order used in
        // doCheckToRefreshWorkKey.
        mEncryptInfoMaintain.saveAndBackupXml(doc);
        mEncryptInfoMaintain.cleanUnneedFile(node);
        return true;
    }

    /**
     * Takes effect at the next check; it does not change mRefreshCheckInterval.
     */
    public void setWorkKeyRefreshInterval(double v) {
        mWorkKeyRefreshInterval = v;
    }

    /**
     * Takes effect at the next master-key check.
     */
    public void setMasterKeyRefreshInterval(double v) {
        mMasterKeyRefreshInterval = v;
    }

}
