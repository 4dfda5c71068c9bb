/*
 * Routes each request by its CMDTYPE parameter, compared ignoring case, to the matching
 * ModbusRequestManager method after making sure the shared socket is connected. dispatch stores
 * the outcome in the response field, and send returns that field.
 */
package com.huawei.idcservice.protocol.modbus;

import com.huawei.idcservice.intf.IProtocolAdapter;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.Response;

public class ModbusTCPAdapter implements IProtocolAdapter {
	private Response response;

	private void dispatch(Request request) {
		boolean success = true;

		// Reconnects only when the shared socket is not usable. If that fails, the response
		// becomes null and no command is sent.
		if(SocketManager.getInstance().isConnected() == false){
			success = SocketManager.getInstance().reconnect();	
		}

		if (success == false) {
			response = null;
			return;
		}

		String cmd = request.getTarget().getParam("CMDTYPE");

		if ("GET".equalsIgnoreCase(cmd)) {
			response = ModbusRequestManager.getInstance().queryData(request);
		} else if ("SET".equalsIgnoreCase(cmd)) {
			response = ModbusRequestManager.getInstance().setCommand(request);
		}else{
			dispatchFile(request, cmd);
		} 
	}
	
	/**
	 * A command matching none of these, a null CMDTYPE included, leaves the response field
	 * unchanged, so send returns the previous call's value.
	 */
	private void dispatchFile(Request request, String cmd){
		if("FileUpload".equalsIgnoreCase(cmd)){
			response = ModbusRequestManager.getInstance().fileUpload(request);
		}else if("FileDownload".equalsIgnoreCase(cmd)){
			response = ModbusRequestManager.getInstance().fileDownload(request);
		}else if("FileActive".equalsIgnoreCase(cmd)){
			response = ModbusRequestManager.getInstance().fileActive(request);
		}else if("QueryFileActiveProcess".equalsIgnoreCase(cmd)){
			response = ModbusRequestManager.getInstance().queryActiveProcess(request);
		}else if("QueryFileVersion".equalsIgnoreCase(cmd)){
			response = ModbusRequestManager.getInstance().queryVersion(request);
		}
	}

	/**
	 * Connection is made on demand in dispatch, so this does nothing.
	 */
	@Override
	public void connect() {
	}

	@Override
	public Response send(Request request) {
		dispatch(request);
		return response;
	}
}
