/*
 * Parses a text response line by line into a success flag and a result string, and on the success
 * path also writes one value into SharedPreferencesUtil under the key "bSame". setInstance is the
 * only code that fills an instance from text; the other members are plain accessors, and
 * requestSuccess, isNeedVcode and nextAction change only through their setters. Callers must
 * handle a null return, which setInstance gives when the success line does not yield the pieces it
 * indexes.
 */
package com.huawei.idcservice.domain.ups5000;

import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.StringParse;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import java.text.Normalizer;
import java.util.Scanner;

public class UPSResultMsgInfo
{
    private boolean isSuccess;
    private boolean requestSuccess;
    private boolean isNeedVcode = false;
    private String result;
    private String nextAction;
    
    /**
     * Null or empty input skips parsing and returns a fresh instance with isSuccess false and
     * result null. The same result comes back when no line contains either marker.
     */
    public static UPSResultMsgInfo setInstance(String str)
    {
        UPSResultMsgInfo info = new UPSResultMsgInfo();
        if (str != null && !str.equals(""))
        {
            // NFKC folds compatibility forms such as full-width letters into their plain forms, so
            // the marker checks below also match full-width text.
            str = Normalizer.normalize(str,Normalizer.Form.NFKC);
            try
            {
                Scanner scanner = new Scanner(str);
                // Only the first line holding a marker decides the outcome, because both branches
                // break and later lines are never read.
                while (scanner.hasNextLine())
                {
                    String nextLine = scanner.nextLine();
                    //异常信息
                    if (nextLine.toLowerCase().contains("alert"))
                    {
                        info.setSuccess(false);
                        String content = nextLine.replaceAll("alert","");
                        // The error text is what remains after removing "alert", filtering with
                        // the quote, parenthesis and semicolon pattern, and trimming; it becomes
                        // result while isSuccess stays false.
                        content = StringParse.removePattern("[\"();]", content);
                        content = content.trim();
                        info.setResult(content);
                        break;
                    }
                    //正确的信息
                    else if (nextLine.toLowerCase().contains("self.name"))
                    {
                        // Starts from a new instance, so the returned object carries only the
                        // values set on this path.
                        info = new UPSResultMsgInfo();
                        info.setSuccess(true);
                        
                        // The line is split on '^'. The first piece carries the id, and the second
                        // is split on '~' with its first piece stored as bSame. A line that yields
                        // fewer than two pieces makes ussrId[1] throw
                        // ArrayIndexOutOfBoundsException, and the method returns null.
                        String ussrId1 = StringParse.removePattern("[\";]", nextLine);
                        String[] ussrId = StringUtils.split(ussrId1,"^");
                        String permissionTemp = ussrId[1].trim();
                        String[] permission = StringUtils.split(permissionTemp,"~");
                        // This write happens before the id is extracted, so it persists even if
                        // temp[1] later throws and null is returned.
                        SharedPreferencesUtil.getInstance().putString("bSame",permission[0]);
                        String tempId = ussrId[0].trim();
                        //有的返回值中有=，需要特殊处理，没有就直接赋值
                        if (tempId.contains("="))
                        {
                            String[] temp = StringUtils.split(tempId,"=");
                            info.setResult(temp[1]);
                        }
                        else
                        {
                            info.setResult(tempId);
                        }
                        break;
                    }
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                return null;
            }
            catch (NumberFormatException e)
            {
                return null;
            }
            
        }
        
        return info;
    }
    
    public String getNextAction()
    {
        return nextAction;
    }
    
    public String getResult()
    {
        return result;
    }
    
    public boolean isNeedVcode()
    {
        return isNeedVcode;
    }
    
    public boolean isRequestSuccess()
    {
        return requestSuccess;
    }
    
    public boolean isSuccess()
    {
        return isSuccess;
    }
    
    public void setNeedVcode(boolean isNeedVcode)
    {
        this.isNeedVcode = isNeedVcode;
    }
    
    public void setNextAction(String nextAction)
    {
        this.nextAction = nextAction;
    }
    
    public void setRequestSuccess(boolean requestSuccess)
    {
        this.requestSuccess = requestSuccess;
    }
    
    public void setResult(String result)
    {
        this.result = result;
    }
    
    public void setSuccess(boolean isSuccess)
    {
        this.isSuccess = isSuccess;
    }
    
    @Override
    public String toString()
    {
        return isSuccess + "";
    }
}
