/*
 * Handles the reply to a common file list query. setParameters copies the code, task, command and
 * input stream into fields and into the ReturnInfo that execute returns. convert takes the part of
 * the task after "Task:" and parses it as a JSON array of file entries into CommonTask objects,
 * each marked with status "0". readInputStream is a separate helper that reads a raw body and
 * trims it to its bracketed array, setting isTaskEmpty for "[]"; convert resets that flag.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudutil.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskQueryListRespCommand implements ResponseCommand {
	private int code;

	private String cmdName;

	private String task;

	private InputStream in;

	boolean isTaskEmpty = false;

	/**
	 * One instance is filled by setParameters and returned by every execute call.
	 */
	ReturnInfo info = new ReturnInfo();

	@Override
	public void setParameters(ReturnInfo returnInfo) {
		this.code = returnInfo.getCode();
		this.task = returnInfo.getTask();
		this.cmdName = returnInfo.getCmd();
		this.in = returnInfo.getInputStream();
		info.setInputStream(in);
		info.setCode(code);
		info.setTask(task);
		info.setCmd(cmdName);
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public Map<String, Object> getMap() {
		return null;
	}

	public ReturnInfo execute() {
		return info;

	}

	// Reads the stream as UTF-8, strips <p> tags and keeps only the JSON array part
	public String readInputStream(InputStream in, String result) {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Buffers the whole body before decoding, so a multi-byte UTF-8 character is never
			// split across chunks.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			
			}
			result = new String(out.toByteArray(), "UTF-8");

			if (result.equals("")) {
				return result;
			}

			// The test uses a lower-cased copy, but only the exact lowercase tags are removed.
			if (result.toLowerCase().contains("<p>")) {
				result = result.replace("<p>", "");
			}

			if (result.toLowerCase().contains("</p>")) {
				result = result.replace("</p>", "");
			}

			// Keeps the span from the first "[" to the last "]". When "]" comes before "[", the
			// resulting StringIndexOutOfBoundsException is not among the caught types and
			// propagates to the caller.
			int fisPos = result.indexOf("[");
			int lastPos = result.lastIndexOf("]");

			if (fisPos != -1 && lastPos != -1) {
				result = result.substring(fisPos, lastPos + 1);
			}

			if (result.equals("[]")) {
				isTaskEmpty = true;
				return result;
			}
			
		} catch (UnsupportedEncodingException e) {
			// For each of the three caught types, the error is logged and result is returned as
			// last assigned.
			StringUtils.logError("TaskQueryRespCommand.readInputStream",
					StringUtils.exceptionToString(e), e);
		} catch (IllegalStateException e) {
			StringUtils.logError("TaskQueryRespCommand.readInputStream",
					StringUtils.exceptionToString(e), e);
		} catch (IOException e) {
			StringUtils.logError("TaskQueryRespCommand.readInputStream",
					StringUtils.exceptionToString(e), e);
		}

		return result;

	}
	
	/**
	 * Each element must carry the six string keys read below, and each value is trimmed. A missing
	 * key or a non-array text makes the method return null instead of a partial list. For example,
	 * commonFileFileName "a.bin" becomes both fileName and softwareVersion.
	 */
	private List<CommonTask> listComtask(String taskList) {
		List<CommonTask> listcomtask = new ArrayList<CommonTask>();
		CommonTask comtask;
		JSONArray jsoncollection;
		JSONObject jsonObject;
		int lenjson;
		try {
			jsoncollection = new JSONArray(taskList);
			lenjson = jsoncollection.length();

			for (int i = 0; i < lenjson; i++) {

				comtask = new CommonTask();
				jsonObject = jsoncollection.getJSONObject(i);
				String fileProduct = jsonObject.getString("commonFileProduct")
						.trim();
				String filename = jsonObject.getString("commonFileFileName")
						.trim();
				String filecrc = jsonObject.getString("commonFileCrc").trim();
				String filetype = jsonObject.getString("commonFileFileType")
						.trim();
				String filetpid = jsonObject.getString("commonFileID").trim();
				String fileversion = jsonObject.getString("commonFileVersion")
						.trim();

				comtask.setFileName(filename);
				comtask.setFileType(filetype);
				comtask.setFileId(filetpid);
				comtask.setFileProduct(fileProduct);
				
				comtask.setFileVersion(fileversion);
				comtask.setFileCrc(filecrc);
				// The same values under the names the case list and the download request read.
				comtask.setSoftwareVersion(filename);
				comtask.setStandard(filetype);
				comtask.setDownloadUrl(filetpid);
				comtask.setFileSize(fileProduct);
				comtask.setFileCategory(fileversion);
				
				// Every parsed entry starts with status "0".
				comtask.setStatus("0");
				listcomtask.add(comtask);
			}
			return listcomtask;
		} catch (JSONException e) {
			// malformed task list: fall through and return null
		}
		return null;

	}

	/**
	 * The piece after "Task:" is parsed when StringUtils.split returns more than one piece;
	 * otherwise the whole task string is parsed. A null task leaves the list unset, and a parse
	 * failure sets it to null.
	 */
	@Override
	public Result convert(ReturnInfo info) {
		Result resul = new Result();
		resul.setCmd(info.getCmd());
		resul.setCode(info.getCode());
		String tlist = info.getTask();
		isTaskEmpty = false;
		String[] str = StringUtils.split(tlist,"Task:");
		if (str != null && str.length > 1)
			tlist = str[1];
		if (tlist != null)
			resul.setTaskList(listComtask(tlist));
		return resul;
	}

}
