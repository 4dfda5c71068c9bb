/*
 * Converts the point-operation-log reply into a list of CommonTask. convert copies cmd and code,
 * keeps the text after a 'Task:' marker when the split yields one, and parses the rest as a JSON
 * array. The ten fields of each record go into general-purpose CommonTask slots. readInputStream
 * separately turns a raw reply stream into that JSON text and sets isTaskEmpty for an empty array;
 * convert clears the flag, so it reflects only a readInputStream call made since the last convert.
 * setParameters stores code, cmd, description and download name on this object.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTerminalPointLogRespCommand implements ResponseCommand
{
    private String task;
    
    private String cmd;
    
    private int code;
    
    private String description;
    
    private InputStream in;
    
    /**
     * Package-visible flag; set true only when readInputStream ends with exactly '[]', and cleared
     * at the start of each convert.
     */
    boolean isTaskEmpty = false;
    
    /**
     * @param task 要设置的 task。
     */
    public void setTask(String task)
    {
        this.task = task;
    }
    
    /**
     * @return 返回 cmd。
     */
    public String getCmd()
    {
        return cmd;
    }
    
    /**
     * @param cmd 要设置的 cmd。
     */
    public void setCmd(String cmd)
    {
        this.cmd = cmd;
    }
    
    /**
     * @return 返回 code。
     */
    public int getCode()
    {
        return code;
    }
    
    /**
     * @param code 要设置的 code。
     */
    public void setCode(int code)
    {
        this.code = code;
    }
    
    /**
     * @return 返回 description。
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * @param description 要设置的 description。
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    @Override
    public Result convert(ReturnInfo info)
    {
        Result result = new Result();
        
        result.setCmd(info.getCmd());
        result.setCode(info.getCode());
        
        String task = info.getDownloadName();
        // Cleared before parsing, so the flag never carries over from an earlier reply through
        // convert.
        isTaskEmpty = false;
        String[] taskName = StringUtils.splitNormalized(task, "Task:");
        if (taskName != null && taskName.length > 1)
        {
            task = taskName[1];
        }
        
        if (task != null)
        {
            // A parse failure gives null, which is stored as the task list.
            result.setTask(listComtask(task));
        }
        
        return result;
    }
    
    @SuppressWarnings("unchecked")
    private List<CommonTask> listComtask(String json)
    {
        // An empty JSON array yields an empty list; any JSONException discards everything parsed
        // so far and returns null.
        List<CommonTask> commonTaskList = new ArrayList<CommonTask>();
        try
        {
            JSONArray jarray = new JSONArray(json);
            int len = jarray.length();
            
            CommonTask task = null;
            JSONObject jsonInfo = null;
            String id;
            String itemCode;
            String itemName;
            String itemPoint;
            String operationAccount;
            String operationReason;
            String operationTime;
            String operationType;
            String projectIdServer;
            String terminalDeviceId;
            for (int i = 0; i < len; i++)
            {
                task = new CommonTask();
                jsonInfo = jarray.getJSONObject(i);
                
                // Every key is read with getString, so a single missing field in any record makes
                // the whole result null.
                id = jsonInfo.getString("id").trim();
                itemCode = jsonInfo.getString("itemCode").trim();
                itemName = jsonInfo.getString("itemName").trim();
                itemPoint = jsonInfo.getString("itemPoint").trim();
                operationAccount = jsonInfo.getString("operationAccount")
                    .trim();
                operationReason = jsonInfo.getString("operationReason").trim();
                operationTime = jsonInfo.getString("operationTime").trim();
                operationType = jsonInfo.getString("operationType").trim();
                projectIdServer = jsonInfo.getString("projectId").trim();
                terminalDeviceId = jsonInfo.getString("terminalDeviceId")
                    .trim();
                
                // Mapping into CommonTask: id to upsFileName, itemCode to upsFilePath, itemName to
                // upsFileSize, itemPoint to siteCode, operationAccount to siteName,
                // operationReason to siteAddress, operationTime to siteType, operationType to
                // packageName, projectId to reservedU, terminalDeviceId to reservedV; readers must
                // use the matching getters.
                task.setUpsFileName(id);
                task.setUpsFilePath(itemCode);
                task.setUpsFileSize(itemName);
                task.setSiteCode(itemPoint);
                task.setSiteName(operationAccount);
                task.setSiteAddress(operationReason);
                task.setSiteType(operationTime);
                task.setPackageName(operationType);
                task.setReservedU(projectIdServer);
                task.setReservedV(terminalDeviceId);
                
                commonTaskList.add(task);
            }
        }
        catch (JSONException e)
        {
            return null;
        }
        return commonTaskList;
    }
    
    /**
     * @return 返回 task。
     */
    public String getTask()
    {
        return task;
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    public ReturnInfo execute()
    {
        // Returns a fresh ReturnInfo; nothing from setParameters is carried into it.
        return new ReturnInfo();
    }
    
    @Override
    public void setParameters(ReturnInfo returnInfo)
    {
        // Numeric code, command, description and raw download name are kept here; convert does not
        // read them.
        this.setCode(returnInfo.getCode());
        this.setCmd(returnInfo.getCmd());
        this.setDescription(returnInfo.getDesc());
        this.setTask(returnInfo.getDownloadName());
    }
    
    @Override
    public Map getMap()
    {
        return null;
    }

    /**
     * 把服务器端返回的流转换成字符串；读取失败时返回传入的第二个参数
     */
    public String readInputStream(InputStream in, String encoding)
    {
        // The second argument is the fallback result, not a charset; the bytes are always decoded
        // as UTF-8.
        String str = encoding;
        try
        {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1, collecting the whole body in
            // memory.
            byte[] bt = new byte[1024];
            int n = -1;
            while ((n = in.read(bt)) != -1)
            {
                outStream.write(bt, 0, n);
            }
            str = new String(outStream.toByteArray(), "UTF-8");
            // An empty body is returned at once and leaves isTaskEmpty unchanged.
            if (str.equals(""))
            {
                return str;
            }
            // The check is case-insensitive but replace is case-sensitive, so only the lowercase
            // <p> and </p> tags are removed.
            if (str.toLowerCase().contains("<p>"))
            {
                str = str.replace("<p>", "");
            }
            if (str.toLowerCase().contains("</p>"))
            {
                str = str.replace("</p>", "");
            }

            // Keeps the span from the first '[' to the last ']' inclusive, so 'x[{"id":1}]y'
            // becomes '[{"id":1}]'; without both brackets the text is left as it is.
            int start = str.indexOf("[");
            int end = str.lastIndexOf("]");
            if (start != -1 && end != -1)
            {
                str = str.substring(start, end + 1);
            }
            // Only the exact text '[]' counts as empty; '[ ]' with a space does not set the flag.
            if (str.equals("[]"))
            {
                // 任务列表为空
                isTaskEmpty = true;
            }
        }
        catch (Exception e)
        {
            // A read failure happens before str is reassigned, so the fallback argument is what
            // gets returned.
            Log.d("", e.getMessage());
        }
        return str;
    }
}
