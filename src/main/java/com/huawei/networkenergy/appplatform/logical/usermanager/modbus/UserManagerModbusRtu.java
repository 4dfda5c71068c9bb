/*
 * Implements login and password change for a device over Modbus by building extended-command
 * frames, sending them and parsing the replies. login and modifyPassword wrap their arguments in a
 * command object; procCommand gets its request bytes, sends them, and passes the parsed reply back
 * to the same command's handleResponse. Reported outcomes go through procOnSuccess or procOnError,
 * which clear the pending-login flag, start or stop the heartbeat, and post the result to the
 * caller's delegate.
 */
package com.huawei.networkenergy.appplatform.logical.usermanager.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.heartbeat.HeartBeatManager;
import com.huawei.networkenergy.appplatform.logical.usermanager.common.UserManagerDelegate;
import com.huawei.networkenergy.appplatform.logical.usermanager.common.UserManagerProtocol;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolDataDelegate;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;
import com.huawei.networkenergy.appplatform.protocol.modbus.ModbusTcpAndRtu;
import com.huawei.networkenergy.appplatform.protocol.modbus.ModbusUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class UserManagerModbusRtu extends UserManagerProtocol
{
    /**
     * Each command builds its own request frame and reads the reply to it; procCommand pairs the
     * two for one exchange.
     */
    private interface AuthCommand
    {
        public byte[] creatReq();
        public int handleResponse(ByteBuffer buffer, UserManagerDelegate delegate);
    }

    private class Login implements AuthCommand
    {
        private String userName;
        private String password;
        public Login(String userName, String password)
        {
            this.userName = userName;
            this.password = password;
        }

        @Override
        public byte[] creatReq()
        {
            try
            {
                byte[] usernameBytes = userName.getBytes("UTF-8");
                byte[] passwordBytes = password.getBytes("UTF-8");

                // Counts the bytes after the length byte: for user "ab" and password "xyz" it is
                // 1+2+1+3 = 7, followed by 2, a, b, 3, x, y, z.
                int subCmdLength = 1 + usernameBytes.length + 1 + passwordBytes.length;

                // The arguments 100 and 11 go to the frame builder as they stand; each (byte) cast
                // below keeps only the low eight bits.
                ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset(100, (byte)getEquipAddr(), (byte)11);
                buffer.put((byte)subCmdLength);
                buffer.put((byte)usernameBytes.length);
                buffer.put(usernameBytes);
                buffer.put((byte)passwordBytes.length);
                buffer.put(passwordBytes);

                // Copies only up to the write position, so the unused rest of the backing array is
                // not sent.
                return Arrays.copyOf(buffer.array(), buffer.position());
            }
            catch (Exception e)
            {
                // Any exception while encoding gives null, which procCommand reports as
                // ErrCode.USER_MGR_MOD_INTERNAL_ERROR without sending.
                Log.e("", "creatReq error", e);
                return null;
            }
        }

        @Override
        public String toString()
        {
            return "login";
        }

        @Override
        public int handleResponse(ByteBuffer buffer, UserManagerDelegate delegate)
        {
            byte subResultType = buffer.get();
            // The first response byte must be 2; anything else is reported as
            // ErrCode.USER_MGR_MOD_DATA_LEN_ERROR.
            if (subResultType != 2)
            {
                return ErrCode.USER_MGR_MOD_DATA_LEN_ERROR;
            }

            // The device result code is kept in mErrCode so procCommand can pass it as the
            // sub-error; the byte after it is read and not used.
            byte modbusErrCode = buffer.get();
            buffer.get();
            mErrCode = modbusErrCode;
            if (modbusErrCode != 0)
            {
                Log.e("", "login fail, errno=" + String.format("%X", modbusErrCode));
                return ErrCode.USER_MGR_LOGIN_ERROR;
            }
            Log.e("", "login ok");
            // Success is reported here, so procCommand only handles a nonzero return; -1 is passed
            // as the permission.
            procOnSuccess(delegate, -1);
            return 0;
        }
    }

    private class ModifyPassword implements AuthCommand
    {
        private String userName;
        private String oldPassword;
        private String newPassword;
        public ModifyPassword(String userName, String oldPassword, String newPassword)
        {
            this.userName = userName;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        public byte[] creatReq()
        {
            try
            {
                byte[] usernameBytes = userName.getBytes("UTF-8");
                byte[] oldPasswordBytes = oldPassword.getBytes("UTF-8");
                byte[] newPasswordBytes = newPassword.getBytes("UTF-8");

                // Also counts the zero byte written first: for user "ab", old "x", new "yz" it is
                // 1+2+1+1+1+2+1 = 9, followed by 0, 2, a, b, 1, x, 2, y, z.
                int subCmdLength = 1 + usernameBytes.length + 1 + oldPasswordBytes.length
                        + 1 + newPasswordBytes.length + 1;

                ByteBuffer buffer = ModbusUtils.allocExtendCommandRequset(100, (byte)getEquipAddr(), (byte)23);
                buffer.put((byte)subCmdLength);
                buffer.put((byte)0);
                buffer.put((byte)usernameBytes.length);
                buffer.put(usernameBytes);

                buffer.put((byte)oldPasswordBytes.length);
                buffer.put(oldPasswordBytes);

                buffer.put((byte)newPasswordBytes.length);
                buffer.put(newPasswordBytes);

                return Arrays.copyOf(buffer.array(), buffer.position());
            }
            catch (Exception e)
            {
                Log.e("", "creatReq error", e);
                return null;
            }
        }

        @Override
        public String toString()
        {
            return "modify password";
        }

        @Override
        public int handleResponse(ByteBuffer buffer, UserManagerDelegate delegate)
        {
            byte subResultType = buffer.get();
            if (subResultType != 2)
            {
                return ErrCode.USER_MGR_MOD_DATA_LEN_ERROR;
            }

            // Unlike login, the result code is two bytes in little-endian order; order() changes
            // the whole buffer, not only this read.
            int errcode = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
            // Undoes sign extension, so bytes 01 80 give 0x8001 and log as 8001 rather than
            // FFFF8001; mErrCode keeps the short form.
            errcode &= 0xFFFF;
            mErrCode = (short) errcode;
            if (errcode == 0)
            {
                Log.e("", "change psw ok");
                procOnSuccess(delegate, -1);
                return 0;
            }

            Log.e("", "change psw result:" + String.format("%X", errcode));
            return ErrCode.USER_MGR_MODIFY_PWD_ERROR;
        }
    }

    private Modbus mModbus;
    /**
     * Last device result code stored by a handleResponse, read by procCommand's callback as the
     * sub-error.
     */
    private short mErrCode = 0;
    /**
     * Guards login only; modifyPassword never checks it.
     */
    private boolean isLoggingIn = false;

    public UserManagerModbusRtu(Modbus modbus, Handler handler)
    {
        super(handler);
        mModbus = modbus;

        // Only a combined TCP/RTU transport reports protocol changes; clearing the flag then keeps
        // a pending login from refusing later ones.
        if(mModbus instanceof ModbusTcpAndRtu)
        {
            ((ModbusTcpAndRtu)mModbus).regProtocolChangeCallback(new ModbusTcpAndRtu.ProtocolChangeDelegate(handler) {
                @Override
                public void procProtocolChange(ModbusTcpAndRtu.MODBUS_PROTOCOL_TYPE modbusType)
                {
                    UserManagerModbusRtu.this.isLoggingIn = false;
                    Log.i("", "reset logging flag");
                }
            });
        }
    }

    private int procCommand(AuthCommand command, UserManagerDelegate delegate)
    {
        final AuthCommand cmd = command;

        Log.i("", cmd.toString() + " request");
        byte[] request = cmd.creatReq();
        // Encoding failed: the error goes to the delegate and 0 is returned, so the caller gets no
        // error code.
        if (request == null)
        {
            procOnError(delegate, ErrCode.USER_MGR_MOD_INTERNAL_ERROR, 0);
            return 0;
        }

        // Returns the transport's result for the send; the reply or a transport failure arrives
        // later in this callback, with 10000 as the timeout.
        return mModbus.sendProtocolData(request, 10000, new ProtocolDataDelegate(getHandler()) {
            @Override
            public void procDataFromProtocol(int errcode, byte[] data)
            {
                Log.i("", cmd.toString() + " response=" + String.format("%X", errcode));
                // A transport failure is reported with its code as the sub-error, and the reply is
                // not parsed.
                if (errcode != 0)
                {
                    UserManagerModbusRtu.this.procOnError(delegate, ErrCode.USER_MGR_MOD_SOCKET_ERROR, errcode);
                    return;
                }

                ByteBuffer buffer = ModbusUtils.parseExtendCommandResponse(data);
                int ret = cmd.handleResponse(buffer, delegate);

                if (ret != 0)
                {
                    UserManagerModbusRtu.this.procOnError(delegate, ret, mErrCode);
                }
            }
        });
    }

    /**
     * Any failure, including a failed password change, clears the login flag and stops the
     * heartbeat before the delegate is called.
     */
    private void procOnError(UserManagerDelegate delegate, final int errcode, final int subErrCode){
        isLoggingIn = false;
        HeartBeatManager.getInstance().stopSend();
        delegate.excuteOnHandler(new Runnable() {
            @Override
            public void run()
            {
                delegate.procOnError(errcode, subErrCode);
            }
        });
    }

    /**
     * Either command's success starts the heartbeat.
     */
    private void procOnSuccess(UserManagerDelegate delegate, final int userPermision){
        isLoggingIn = false;
        HeartBeatManager.getInstance().startSend();
        delegate.excuteOnHandler(new Runnable() {
            @Override
            public void run()
            {
                delegate.procOnSuccess(userPermision);
            }
        });
    }

    @Override
    public int login(String userName, String password, UserManagerDelegate delegate)
    {
        // A second login while one is pending is rejected with ErrCode.USER_MGR_LOGGING_IN and
        // sends nothing.
        if(isLoggingIn){
            Log.i("", "logging in...");
            return ErrCode.USER_MGR_LOGGING_IN;
        }
        // Set before sending; cleared by procOnError, procOnSuccess or the protocol change
        // callback.
        isLoggingIn = true;
        return this.procCommand(new Login(userName, password), delegate);
    }

    @Override
    public int modifyPassword(String userName, String oldPassword, String newPassword, UserManagerDelegate delegate)
    {
        return this.procCommand(new ModifyPassword(userName, oldPassword, newPassword), delegate);
    }
}
