/*
 * Turns protocol requests into device exchanges. Register reads and writes go through a command
 * generator and the shared SocketManager connection, while file transfer, upgrade progress and
 * upgrade state go through FileDownloader or FileUploader using the device address. File calls
 * read their inputs from the target's file parameters keyed "0", "1" and "2". They fall back to a
 * default file type when "0" is absent or not a Byte. Each result is wrapped into a Response, and
 * the socket paths return null when the exchange throws or the reply fails the generator's check.
 */
package com.huawei.idcservice.protocol.modbus;

import com.huawei.idcservice.commandimpl.ModbusControlCmdGenerater;
import com.huawei.idcservice.commandimpl.ModbusQueryCmdGenerater;
import com.huawei.idcservice.commandimpl.ModbusResponseGenerater;
import com.huawei.idcservice.domain.Target;
import com.huawei.idcservice.domain.netcol8000.NetCol8000File;
import com.huawei.idcservice.domain.netcol8000.NetCol8000Response;
import com.huawei.idcservice.domain.netcol8000.ResultNetCol;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.Response;
import com.huawei.idcservice.util.modbus.FileDownloader;
import com.huawei.idcservice.util.modbus.FileUploader;

import java.io.File;
import java.io.IOException;

public class ModbusRequestManager {
	private static final ModbusRequestManager INSTANCE = new ModbusRequestManager();

	public static ModbusRequestManager getInstance() {
		return INSTANCE;
	}

	public Response fileDownload(Request request){
		Target target = request.getTarget();
		byte devAddr = getDevAddr(target);

		Object fileTypeObj = target.getFileParam("0");
		// -75 is the file type used when parameter "0" is missing or not a Byte;
		// queryActiveProcess and fileActive use the same default.
		byte fileType = -75;
		if(fileTypeObj != null && fileTypeObj instanceof Byte){
			fileType = ((Byte)fileTypeObj).byteValue();
		}

		Object path = target.getFileParam("1");
		File file = null;
		if(path != null && path instanceof File){
			file = (File)path;
		}

		Object extraObj = null;
		NetCol8000File extraInfo = null;
		// The extra info is looked up only when the target holds more than two file parameters;
		// otherwise null is passed to the downloader.
		if(target.getFileParam().size() > 2){
			extraObj = target.getFileParam("2");
			if(extraObj != null && extraObj instanceof NetCol8000File){
				extraInfo = (NetCol8000File)extraObj;
			}
		}

		byte result = (byte) FileDownloader.getInstance().sendFile(devAddr ,fileType, extraInfo, file);
		// The downloader's int is narrowed to a byte before the test, and only zero counts as
		// success.
		boolean success = result == 0;

		return ModbusResponseGenerater.getInstance().generateResultResponse(success);
	}

	public Response fileUpload(Request request){
		Target target = request.getTarget();
		byte devAddr = getDevAddr(target);

		Object fileTypeObj = target.getFileParam("0");
		byte fileType = 0;
		if(fileTypeObj != null && fileTypeObj instanceof Byte){
			fileType = ((Byte)fileTypeObj).byteValue();
		}else {
			// Upload falls back to 0xAD rather than the download default when no Byte type is
			// supplied.
			fileType = (byte)0xAD;
		}

		Object extraObj = target.getFileParam("1");
		byte[] extraInfo = null;
		if(extraObj != null && extraObj instanceof byte[]){
			extraInfo = (byte[])extraObj;
		}

		byte[] data = FileUploader.getInstance().downloadFile(devAddr, fileType, extraInfo);

		// Success needs a non-empty array. The generated response is cast to NetCol8000Response,
		// and the data, possibly null, is attached either way.
		boolean success = (data != null ) && data.length > 0;
		NetCol8000Response response = (NetCol8000Response) ModbusResponseGenerater.getInstance().generateResultResponse(success);
		response.setFileData(data);
		return response;
	}

	public Response queryData(Request request) {
		ModbusQueryCmdGenerater generater = new ModbusQueryCmdGenerater();

		try {
			byte[] bytes = generater.generateCommand(request);

			int expectedLength = generater.getExpectedLength();

			// 7 is the index of the reply's function code byte, which lets readResponse stop early
			// on an exception reply.
			byte[] response = SocketManager.getInstance().sendAndRead(bytes, 7, expectedLength);

			if (!generater.checkResponse(response)) {
				return null;
			}

			// A set high bit in the function code marks a Modbus exception reply, and that case
			// falls through to null.
			if ((0x80 & response[7]) == 0) {
				int code = generater.getCode();

				// Data keeps everything from index 6 on, the unit identifier included, so a
				// 13-byte reply gives 7 bytes.
				byte[] data = new byte[response.length - 6];

				System.arraycopy(response, 6, data, 0, data.length);

				return ModbusResponseGenerater.getInstance()
						.generateResponse(code, request, data);
			}
		} catch (IOException e) {
			return null;
		}

		return null;
	}
	
	public Response queryActiveProcess(Request request){
		Target target = request.getTarget();
		byte devAddr = getDevAddr(target);

		Object fileTypeObj = target.getFileParam("0");
		byte fileType = -75;
		if(fileTypeObj != null && fileTypeObj instanceof Byte){
			fileType = ((Byte)fileTypeObj).byteValue();
		}
		
		int progress = FileDownloader.getInstance().queryUpgradeProgress(devAddr, fileType);

		
		ResultNetCol result = new ResultNetCol("queryActiveProcess", progress+"");
		
		
		NetCol8000Response response = new NetCol8000Response(result);

		return response;
	}
	
	public Response queryVersion(Request request){
		ModbusQueryCmdGenerater generater = new ModbusQueryCmdGenerater();

		try {
			byte[] bytes = generater.generateCommand(request);

			int expectedLength = generater.getExpectedLength();

			byte[] response = SocketManager.getInstance().sendAndRead(bytes, 7, expectedLength);

			if (!generater.checkResponse(response)) {
				return null;
			}
			// The 6 header bytes are dropped and then the next 3. For example, a 30-byte reply
			// leaves 21 bytes of text. trim also strips trailing zero padding, because it removes
			// every char at or below a space.
			byte[] data = new byte[response.length - 6];
			System.arraycopy(response, 6, data, 0, data.length);
			byte[] subdata = new byte[data.length-3];
			System.arraycopy(data, 3, subdata, 0, data.length-3);
			String version = new String(subdata, "UTF-8").trim();
			
			ResultNetCol result = new ResultNetCol("queryVersion", version);
			NetCol8000Response response1 = new NetCol8000Response(result);
			
			return response1;
		} catch (IOException e) {
			return null;
		}

	}
	
	public Response setCommand(Request request) {
		boolean result = false;

		try {
			ModbusControlCmdGenerater generater = new ModbusControlCmdGenerater();

			byte[] bytes = generater.generateCommand(request);
			int expectedLength = generater.getExpectedLength();

			byte[] response = SocketManager.getInstance().sendAndRead(bytes, 7,expectedLength);

			// An IOException skips this assignment, so result stays false and a failure response
			// is still built.
			result = generater.checkResponse(response);
		} catch (IOException e) {

		}

		return ModbusResponseGenerater.getInstance().generateResultResponse(result);
	}

	public Response fileActive(Request request) {
		Target target = request.getTarget();
		byte devAddr = getDevAddr(target);

		Object fileTypeObj = target.getFileParam("0");
		byte fileType = -75;
		if(fileTypeObj != null && fileTypeObj instanceof Byte){
			fileType = ((Byte)fileTypeObj).byteValue();
		}
		int state = FileDownloader.getInstance().queryUpgradeState(devAddr, fileType);

		
		ResultNetCol result = new ResultNetCol("fileActive", state+"");
		
		
		NetCol8000Response response = new NetCol8000Response(result);

		return response;
	}

	private byte getDevAddr(Target target) {
		if (target == null) {
			return 0;
		}

		// A null target gives address 0. Larger addresses keep only their low 8 bits, so 300
		// becomes 44.
		return (byte) target.getDevAddr();
	}
}
