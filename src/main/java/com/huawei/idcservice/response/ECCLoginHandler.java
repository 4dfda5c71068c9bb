/*
 * Reads a login reply text line by line and turns it into an ECCLoginResponse. The first line
 * mentioning alert gives a failure whose result is that line with the word, quotes, brackets and
 * semicolons removed. The first line mentioning self.name gives a success whose result is the
 * value after the equals sign, cut at the first pipe. A null or empty text, or a text where
 * neither line appears, yields a response with nothing set.
 */
package com.huawei.idcservice.response;

import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.intf.ResponseHandler;
import com.huawei.idcservice.protocol.Response;
import com.huawei.idcservice.protocol.https.StringParse;

import java.io.InputStream;
import java.util.Scanner;

public class ECCLoginHandler implements ResponseHandler {

    @Override
    public Response parse(String httpsCode, InputStream inputStream) {//判断登录是否成功
        ECCLoginResponse result = new ECCLoginResponse();
        // A null or empty text returns a fresh response rather than null, so callers can tell it
        // apart from the parse failures below.
        if (null == httpsCode) {
            return result;
        }
        try {
            String regex = "|";

            //判断是不是空字符串
            if (httpsCode.equals("")) {
                return result;
            }
            Scanner sc = new Scanner(httpsCode);
            String str;
            while (sc.hasNextLine()) {
                str = sc.nextLine();
                if (str.toLowerCase().contains("alert")) {
                    String data;
                    data = str.replaceAll("alert", "");
                    data = StringParse.removePattern("[\"();]", data);
                    result.setSuccess(false);
                    result.setResult(data.trim());
                    return result;
                } else if (str.toLowerCase().contains("self.name")) {
                    result.setSuccess(true);
                    str = StringParse.removePattern("[\";]", str);
                    // The value is read from index 1 of the split; a line with no second part
                    // throws, and the catch below turns that into a null return.
                    String[] strArry = StringUtils.splitNormalized(str, "=");
                    String tmp = strArry[1].trim();
                    // Example: the line self.name="abc|1"; loses its quotes and semicolon, the
                    // value abc|1 contains a pipe, and the result is abc.
                    if (tmp.toLowerCase().contains(regex)) {
                        String[] strTmp = StringUtils.splitNormalized(tmp, "|");
                        result.setResult(strTmp[0]);
                    } else {
                        result.setResult(strArry[1].trim());
                    }
                    return result;
                }
            }
            sc.close();
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        } catch (NumberFormatException ex) {
            return null;
        }
        return result;
    }
}
