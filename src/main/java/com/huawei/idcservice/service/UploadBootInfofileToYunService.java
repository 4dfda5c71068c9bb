/*
 * Uploads boot log files from the IntentService's worker thread. Without an active network it
 * stops at once; otherwise it lists files for extension xls in the app's files/boot directory, or
 * GlobalConstant.BOOT_FILE_PATH when that cannot be resolved, and passes each to uploadBootFile.
 * That method takes the ESN, hardware id, CRC and report date from a dash-separated file name,
 * renames the file to the date part and sends it with FileUtils.uploadFile. On success the file is
 * deleted; on failure it gets its original name back so a later run retries it.
 */
package com.huawei.idcservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.NetUtil;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.CheckFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class UploadBootInfofileToYunService extends IntentService {
	/**
	 * 默认构造函数
	 */
	public UploadBootInfofileToYunService() {
		super("UploadBootInfofileToYunService");
	}

	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is kept for the network check and the upload call.
		context = this.getApplicationContext();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 无网络立刻返回
		if (!NetUtil.hasActiveNetwork(context)) {
			this.stopSelf();
			return;
		}
		// boot info file save path
		String filepath = "";
		// 应用文件目录
		File file = GlobalStore.getContext().getFilesDir();
		// When no files directory is available the fixed GlobalConstant path is used instead.
		if (file == null) {
			filepath = GlobalConstant.BOOT_FILE_PATH;
		} else {
			try {
				filepath = file.getCanonicalPath() + File.separator + "boot";
			} catch (IOException e) {
				filepath = GlobalConstant.BOOT_FILE_PATH;
			}
		}
		// 获取所有旧数据文件
		List<String> filelist = FileUtils.listFilesWithExtension(filepath,
				"xls", false);
		for (String filepathstr : filelist) {
			if (StringUtils.isEmpty(filepathstr)) {
				continue;
			}
			uploadBootFile(filepathstr);
		}
		this.stopSelf();
	}

	private void uploadBootFile(String filepathstr) {
		UploadFileInfo uploadFileInfo = null;
		File filecrc = null;
		String streamFilePath = "";
		String deviceEsn = "";
		String hardWareId = "";
		String filecrcstring = "";
		String reportDate = "";
		try {
			streamFilePath = filepathstr;
			// Example: ".../boot/E1-H2-C3-D4" gives dirPath ".../boot/" and filename
			// "E1-H2-C3-D4", so the file is renamed to ".../boot/D4"; fewer than four parts throw
			// IndexOutOfBoundsException and the file is skipped unchanged.
			int index = streamFilePath.lastIndexOf("/");
			String dirPath = streamFilePath.substring(0, index + 1);
			String filename = streamFilePath.substring(index + 1);
			if (filename.contains("-")) {
				String filenames[] = filename.split("-");
				deviceEsn = filenames[0];
				hardWareId = filenames[1];
				filecrcstring = filenames[2];
				reportDate = filenames[3];
				String newStreamPath = dirPath + reportDate;
				File file = CheckFileUtils.getCheckedFile(streamFilePath);
				File newfile = CheckFileUtils.getCheckedFile(newStreamPath);
				// If the rename fails the upload continues with the file under its original name.
				if (!file.renameTo(newfile)) {
					newfile = CheckFileUtils.getCheckedFile(streamFilePath);
				}
				filecrc = newfile;
			} else {
				// A name without a dash yields an empty ESN, so such a file is deleted below
				// instead of uploaded.
				File file = CheckFileUtils.getCheckedFile(streamFilePath);
				deviceEsn = "";
				hardWareId = "--";
				filecrcstring = "--";
				reportDate = filename;
				filecrc = file;
			}
			// 102400 bytes is 100 KiB; a larger file is deleted and skipped, but if the delete
			// fails it is still uploaded.
			if (filecrc.length() > 102400L
					&& filecrc.delete()) {
				// 超出文件限额删除文件
				return;
			}
			uploadFileInfo = new UploadFileInfo();
			uploadFileInfo.setHardwareId(hardWareId);
			// 上传命令把FileId作为BTSName发送
			uploadFileInfo.setFileId(hardWareId);
			uploadFileInfo.setFileType("ActivateLog");// filetype
			uploadFileInfo.setFile(filecrc);
			// 上传命令把FilePath作为CRC发送
			uploadFileInfo.setFilePath(CRCUtils.getFileCrc(filecrc));
			uploadFileInfo.setFileName(reportDate);
			uploadFileInfo.setCrcString(filecrcstring);
			if (StringUtils.isEmpty(deviceEsn) && filecrc.delete()) {
				return;
			}
			// post upload file
			// upload file is protected by : if (!StringUtils.isEmpty(deviceEsn))
			Result uploadResult = FileUtils.uploadFile(uploadFileInfo,
					deviceEsn, context);
			if (uploadResult == null || uploadResult.getCode() != 0) {
				// 上传失败时恢复原文件名，下次启动时重新上传
				filecrc.renameTo(CheckFileUtils.getCheckedFile(streamFilePath));
				return;
			} else {
				if (filecrc.exists() && filecrc.isFile()) {
					filecrc.delete();
				}
			}
		} catch (FileNotFoundException e) {
			return;
		} catch (IndexOutOfBoundsException e) {
			return;
		}
	}
}
