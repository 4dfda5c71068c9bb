package com.huawei.networkenergy.appplatform.protocol.common;

/**
 * Transport the logical managers use to send frames. The return value is an error code for the
 * send itself. The reply or its failure arrives separately through the ProtocolDataDelegate
 * callback.
 */
public interface ProtocolBase
{
    /**
     * Values returned by getProtocolType.
     */
    public static final int PROTOCOL_MODBUS = 1;
    public static final int PROTOCOL_BIN = 2;

    /**
    * get protocol type: modbus or other
    **/
    public int getProtocolType();

    /**
    * Send protocol data. Simple send method for send protocol frame one by one.
    * @param data Input byte stream of data to be communicated by the protocol. dependent protocol frame struct definition
    * @param timeout Input the max time to wait for the response
    * @param delegate Input deal the result
    * @return error code
    **/
    public int sendProtocolData(byte[] data, int timeout, ProtocolDataDelegate delegate);

    /**
    * Send protocol data with a send mode.
    * @param data Input byte stream of data to be communicated by the protocol. dependent protocol frame struct definition
    * @param timeout Input the max time to wait for the response
    * @param mode Input the send mode
    * @param delegate Input deal the result
    * @return error code
    */
    public int sendProtocolData(byte[] data, int timeout, int mode, ProtocolDataDelegate delegate);

    /**
    * Send broadcast protocol data.
    * @param data Input byte stream of data to be communicated by the protocol. dependent protocol frame struct definition
    * @param timeout Input the max time to wait for the response
    * @param delegate Input deal the result
    * @return error code
    **/
    public int sendBroadcastProtocolData(byte[] data, int timeout, ProtocolDataDelegate delegate);

    /**
    * Subscribe a command in the protocol.
    * @param command Input the command to subscribe
    * @param delegate Input handle report message
    * @return error code
    **/
    public int regSubscribeCommand(int command, ProtocolDataDelegate delegate);

    /**
    * Set data debug print mode or not.
    * @param enable Input whether the data is printed or not
    **/
    public void enableDebugPrint(boolean enable);

    /**
    * Print send data.
    * @param sendData Input transmitted data
    * @param printSyn Input  whether the data is printed in synchronous mode
    **/
    public void printSendData(byte[] sendData, boolean printSyn);

    /**
    * Print received data.
    * @param recvData Input received data
    * @param printSyn Input  whether the data is printed in synchronous mode
    **/
    public void printRecvData(byte[] recvData, boolean printSyn);

}
