/*
 * Turns a terminal-point query reply into a Result. convert copies the command and code, takes the
 * part of the task string after "Task:", and parses it as a JSON array of terminal entries into
 * CommonTask objects. setParameters copies the reply's code, command, description and task into
 * fields, but execute returns a fresh empty ReturnInfo that uses none of them. readInputStream is
 * a separate helper: it reads a raw body into a string, trims it to its bracketed array, and sets
 * isTaskEmpty when that array is "[]". convert clears isTaskEmpty again.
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

public class SelectTerminalPointRespCommand implements ResponseCommand
{
    private String cmd;
    
    private int code;
    
    private String description;
    
    private String task;
    
    private InputStream in;
    
    /**
     * Set to true only by readInputStream when the trimmed body is exactly "[]", and reset to
     * false at the start of every convert call.
     */
    boolean isTaskEmpty = false;
    
    public String getCmd()
    {
        return cmd;
    }
    
    public int getCode()
    {
        return code;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    @Override
	public void setParameters(ReturnInfo returnInfo) 
    {
        this.setCode(returnInfo.getCode());
        this.setCmd(returnInfo.getCmd());
        this.setDescription(returnInfo.getDescription());
        this.setTask(returnInfo.getTask());
    }
    
    /**
     * Returns a new, empty ReturnInfo on each call; the values stored by setParameters are not
     * copied into it.
     */
    public ReturnInfo execute()
    {

        ReturnInfo re = new ReturnInfo();

        return re;
    }
    
    public String getTask()
    {
        return task;
    }

    public void setCmd(String str)
    {
        cmd = str;
    }
    
    public void setCode(int code)
    {
        this.code = code;
    }
    
    public void setDescription(String str)
    {
        description = str;
    }
    
    public void setTask(String str)
    {
        task = str;
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    @Override
    public Map getMap()
    {
        return null;
    }
    
    // Reads the stream as UTF-8, strips <p> tags and keeps only the JSON array part
    public String readInputStream(InputStream in, String result)
    {
        ByteArrayOutputStream out = null;
        try
        {
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Buffers the whole body in 1024-byte chunks until read returns -1, and only then
            // decodes it, so a multi-byte UTF-8 character is never split across a chunk boundary.
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            result = new String(out.toByteArray(), "UTF-8");
            // An empty body is returned at once, skipping the tag and bracket trimming.
            if (result.equals(""))
            {
                return result;
            }
            
            // The test uses a lower-cased copy, but replace removes only the exact lowercase "<p>"
            // and "</p>" spellings.
            if (result.toLowerCase().contains("<p>"))
            {
                result = result.replace("<p>", "");
            }
            if (result.toLowerCase().contains("</p>"))
            {
                result = result.replace("</p>", "");
            }

            // Keeps the span from the first "[" to the last "]" inclusive; for example
            // "Task:[{...}]" becomes "[{...}]". If either bracket is missing, the text is kept
            // whole. If "]" comes before "[", substring throws and the catch below returns the
            // text as it stood after tag removal.
            int fisPos = result.indexOf("[");
            int lastPos = result.lastIndexOf("]");

            if (fisPos != -1 && lastPos != -1)
            {
                result = result.substring(fisPos, lastPos + 1);
            }

            if (result.equals("[]"))
            {
                isTaskEmpty = true;
                return result;
            }
            
        }
        catch (Exception e)
        {
            // Any failure, including a read error, is only logged; the method then returns result
            // as last assigned, which is the caller's argument if decoding never happened.
            Log.d("", e.getMessage());
        }

        return result;

    }
    
    /**
     * Each array element must be an object with the string keys terminalName, projectId,
     * terminalDeviceId and terminalPoint; their values are trimmed. If any key is missing or the
     * text is not a JSON array, the JSONException discards the partial list and null is returned.
     * An empty array yields an empty list.
     */
    private List<CommonTask> listComtask(String taskList)
    {
    	List<CommonTask> listcomtask = new ArrayList<CommonTask>();
    	CommonTask comtask;
    	
    	JSONArray jsoncollection;
        JSONObject jsonObject;
        int lenjson;
        
		try {
			jsoncollection = new JSONArray(taskList);
        lenjson = jsoncollection.length();
        for(int i = 0;i < lenjson;i++)
        {
        	comtask = new CommonTask();
        	jsonObject = jsoncollection.getJSONObject(i);
        	String terminalName = jsonObject.getString("terminalName").trim();
        	String projectId = jsonObject.getString("projectId").trim();
        	String terminalDeviceId = jsonObject.getString("terminalDeviceId").trim();
        	String terminalPoint = jsonObject.getString("terminalPoint").trim();
        	
        	
        	comtask.setTerminalName(terminalName);
        	comtask.setProjectId(projectId);
        	comtask.setTerminalDeviceId(terminalDeviceId);
        	comtask.setTerminalPoint(terminalPoint);
        	
        	listcomtask.add(comtask);
        }
        
        return listcomtask;
	} catch (JSONException e) {
		// malformed task list: fall through and return null
	}
		return null;
    }
    

	/**
	 * When StringUtils.split yields more than one piece, the second piece is parsed; otherwise the
	 * whole task string is parsed. A null task leaves the task list unset, and unparsable text
	 * sets it to null.
	 */
	@Override
	public Result convert(ReturnInfo info) {
		Result resul = new Result();
		resul.setCmd(info.getCmd());
		resul.setCode(info.getCode());
		String tlist = info.getTask();
		isTaskEmpty = false;
		String[] str = StringUtils.split(tlist, "Task:");
		if (str != null && str.length > 1)
			tlist = str[1];
		if (tlist != null)
			resul.setTaskList(listComtask(tlist));
		return resul;
	}

}
