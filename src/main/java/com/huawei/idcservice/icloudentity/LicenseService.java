/*
 * Reads a licence file, turns its Base64 text into a LicenseInfo and reports the licence's expiry
 * date. getExpiryDate drives checkLicense, which reads and Base64-decodes the file and
 * RSA-decrypts the bytes in chunks when a private key can be built. decodeLicense then parses the
 * bytes as UTF-8 JSON, or, when they are null, sends the raw text through RSA2048Utils with the
 * caller's signAlg. The parse leaves its result in licenseInfo, and the status codes 0, 1, 2 and
 * 10 carry the outcome back.
 */
package com.huawei.idcservice.icloudentity;

import android.annotation.SuppressLint;
import android.content.Context;

import com.huawei.idcservice.entity.LicenseInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudutil.Base64Helper;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.RSA2048Utils;
import com.huawei.idcservice.icloudutil.RsaHelper;
import com.huawei.idcservice.util.CryptUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class LicenseService
{
    /**
     * Set as a side effect of the parse step and read by getExpiryDate; null before a parse and
     * after getExpiryDate ends.
     */
    private LicenseInfo licenseInfo;

    private File licenseFile;

    public LicenseService(Context context, File licenseFile)
    {
        // 初始化上下文
        AppContext.init(context);
        this.licenseFile = licenseFile;
    }

    /**
     * 校验证书数据，解析证书内容
     */
    private int checkLicense(String signAlg)
    {
        String licenseStr = null;
        // A null file leaves licenseStr null, which the next check reports as code 1.
        if (this.licenseFile != null) {
            try {
                // 文件不为null则读取证书文件
                licenseStr = FileUtils.readTextFile(licenseFile.getCanonicalPath());
            } catch (IOException e) {
                return 0; // 读取失败
            }
        }

        if ((licenseStr == null || licenseStr.equals(""))) {
            return 1; // 证书内容为空
        }

        // If decoding gives null, or the decryption below returns null, bytes stays null and
        // decodeLicense takes the text path; if no private key can be parsed, the decoded bytes
        // are parsed as they are.
        byte[] bytes = Base64Helper.decode(licenseStr);

        if (bytes != null) {
            PrivateKey privateKey = RsaHelper.parsePrivateKey(CryptUtils.getRsaPrivateKey());
            if (privateKey != null) {
                bytes = RsaHelper.decryptChunks(bytes, privateKey);
            }
        }

        return decodeLicense(bytes, licenseStr, signAlg);
    }

    /**
     * 获取证书过期日期
     */
    public Date getExpiryDate(String signAlg)
    {
        // Any status other than 10 (0 read error, 1 empty, 2 unparseable) gives null.
        if (checkLicense(signAlg) != 10) {
            return null;
        }

        // 证书解析正常，获取证书有效期
        Date expiryDate = null;
        try {
            expiryDate = parseDate(licenseInfo.getExpireDate(), "yyyy-MM-dd");
        } catch (ParseException e) {
            // 不处理
        } finally {
            // Cleared on every path, so each instance reads its file once: a second call finds no
            // file, gets code 1 and returns null.
            licenseInfo = null;
            licenseFile = null;
        }
        return expiryDate;
    }

    /**
     * 解析日期字符串
     */
    private Date parseDate(String expireDate, String pattern) throws ParseException
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // A null expiry string gives null rather than an exception.
        return expireDate != null ? format.parse(expireDate) : null;
    }

    /**
     * 提取证书信息
     */
    private int decodeLicense(byte[] licenseBytes, String licenseStr, String signAlg)
    {
        if (licenseBytes == null) {
            return parseLicenseText(licenseStr, signAlg);
        } else {
            return parseLicenseBytes(licenseBytes);
        }
    }

    /**
     * 加密证书文件处理
     */
    private int parseLicenseBytes(byte[] licenseBytes)
    {
        try {
            // A null from fromJson falls through to code 2.
            licenseInfo = LicenseInfo.fromJson(new String(licenseBytes, "UTF-8"));
            if (licenseInfo != null) {
                return 10; // 证书正常
            }
        } catch (UnsupportedEncodingException e) {
            // 不处理，返回失败
        }
        return 2; // 解析失败
    }

    /**
     * 纯密文证书文件处理
     */
    private int parseLicenseText(String licenseStr, String signAlg)
    {
        try {
            String licenseInfoJson = RSA2048Utils.decryptWithPrivateKey(licenseStr, signAlg);
            licenseInfo = LicenseInfo.fromJson(licenseInfoJson);
            if (licenseInfo != null) {
                return 10; // 证书正常
            }
        } catch (IOException e) {
            // 不处理，返回失败
        } catch (GeneralSecurityException e) {
            // 不处理，返回失败
        }
        return 2; // 解析失败
    }
}
