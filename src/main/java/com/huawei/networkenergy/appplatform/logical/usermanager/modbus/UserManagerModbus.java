/*
 * Runs user login, password change and re-login over Modbus extended commands, each as challenge
 * commands that build a request, send it and parse the reply on a callback. Login takes two round
 * trips: the device random from the first reply is hashed with the password into the second
 * request, and the second reply must carry a hash of the app random just sent. Randoms, the IV and
 * the session id live in shared fields, so a successful login or relogin supplies the values the
 * next relogin request is built from. isLoggingIn blocks a second login until a success or error
 * path clears it, and those paths also start or stop the heartbeat.
 */
package com.huawei.networkenergy.appplatform.logical.usermanager.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.CryptoUtil;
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
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

public class UserManagerModbus extends UserManagerProtocol {
    private static final int IV_LEN = 16;
    private static final int NE_RAND_LEN = 16;
    private static final int SESSION_ID_LEN = 32;
    private static final int S_RAND_LEN = 16;
    /**
     * App random, drawn again each time the second login request is built and checked against the
     * hash in that reply.
     */
    private byte[] mServerRand = new byte[S_RAND_LEN];

    /**
     * Device random copied from the first login reply and hashed into the second request.
     */
    private byte[] mNeRand = new byte[NE_RAND_LEN];

    /**
     * Set together with mSessionId only from a long login or relogin reply, and read when a
     * relogin request is built.
     */
    private byte[] mIvValue = new byte[IV_LEN];

    private byte[] mSessionId = new byte[SESSION_ID_LEN];

    private String mStrUserName = null;

    private String mStrPsw = null;

    /**
     * True from login until procOnSuccess, procOnError or a protocol change clears it; the
     * password-change and relogin paths also clear it.
     */
    private boolean isLoggingIn = false;

    /**
     * Device-side code a parser stores before returning a failure; the send callback passes it on
     * as the extra error code.
     */
    private short mErrCode = 0;

    private Modbus mModbus;

    public UserManagerModbus(Modbus modbus, Handler handler) {
        super(handler);
        this.mModbus = modbus;
        // A protocol change clears the in-progress flag. Without this, a login cut off by the
        // switch would leave every later login refused with ErrCode.USER_MGR_LOGGING_IN.
        if (mModbus instanceof ModbusTcpAndRtu) {
            ((ModbusTcpAndRtu) mModbus).regProtocolChangeCallback(new ModbusTcpAndRtu.ProtocolChangeDelegate(handler) {
                @Override
                public void procProtocolChange(ModbusTcpAndRtu.MODBUS_PROTOCOL_TYPE type) {
                    isLoggingIn = false;
                    Log.i("", "reset logging flag");
                }
            });
        }
    }

    /**
     * Starts an extended-command request for this equipment address and appends the data length
     * byte; callers then write the payload and copy up to the position, so only the written bytes
     * are sent.
     */
    private ByteBuffer allocRequsetBuffer(int size, byte mainCmd, byte dataLen) {
        ByteBuffer req = ModbusUtils.allocExtendCommandRequset(size, (byte) getEquipAddr(), mainCmd);
        req.put(dataLen);
        return req;
    }

    /**
     * Builds, sends and parses one command and otherwise returns what sendProtocolData returns;
     * outcomes of the reply reach the delegate only through procOnSuccess or procOnError.
     */
    private int procChallengeCommand(final ChallengeCommand command, final UserManagerDelegate delegate) {
        Log.i("", command.toString() + " request");
        byte[] req = command.creatReq();
        // A request that could not be built is reported to the delegate as
        // ErrCode.USER_MGR_MOD_INTERNAL_ERROR, yet the method still returns 0.
        if (req == null) {
            procOnError(delegate, ErrCode.USER_MGR_MOD_INTERNAL_ERROR, 0);
            return 0;
        }
        return mModbus.sendProtocolData(req, 10000, new ProtocolDataDelegate(getHandler()) {
            @Override
            public void procDataFromProtocol(int result, byte[] data) {
                Log.i("", command.toString() + " response=" + String.format("%X", result));
                // Transport failures are reported as ErrCode.USER_MGR_MOD_SOCKET_ERROR, with the
                // transport result as the extra code.
                if (result != 0) {
                    UserManagerModbus.this.procOnError(delegate, ErrCode.USER_MGR_MOD_SOCKET_ERROR, result);
                    return;
                }
                // The extended-command header is stripped before the command parses the rest; a
                // nonzero parse result is reported with mErrCode as the extra code, while success
                // and chaining to a next command happen inside parseResponse.
                ByteBuffer buffer = ModbusUtils.parseExtendCommandResponse(data);
                result = command.parseResponse(buffer, delegate);
                if (result != 0) {
                    UserManagerModbus.this.procOnError(delegate, result, mErrCode);
                }
            }
        });
    }

    /**
     * Every failure ends the login in progress and stops the heartbeat before the delegate is
     * called through excuteOnHandler.
     */
    private void procOnError(final UserManagerDelegate delegate, final int error_code, final int add_code) {
        isLoggingIn = false;
        HeartBeatManager.getInstance().stopSend();
        delegate.excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                delegate.procOnError(error_code, add_code);
            }
        });
    }

    /**
     * Success clears the in-progress flag and starts the heartbeat; modifyPsw is the device flag
     * after login, or -1 after a password change or relogin.
     */
    private void procOnSuccess(final UserManagerDelegate delegate, final int modifyPsw) {
        isLoggingIn = false;
        HeartBeatManager.getInstance().startSend();
        delegate.excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                delegate.procOnSuccess(modifyPsw);
            }
        });
    }

    @Override
    public int login(String userName, String strPsw, UserManagerDelegate delegate) {
        // A second call while a login is pending returns ErrCode.USER_MGR_LOGGING_IN and leaves
        // the stored credentials untouched.
        if (isLoggingIn) {
            Log.i("", "logging in...");
            return ErrCode.USER_MGR_LOGGING_IN;
        }
        // Credentials are kept in fields because the second challenge builds its request later, on
        // the callback for the first reply.
        mStrUserName = userName;
        mStrPsw = strPsw;
        isLoggingIn = true;
        // The send result is ignored; errors reach the caller through the delegate, and this
        // returns 0.
        procChallengeCommand(new Login1stChallenge(), delegate);
        return 0;
    }

    @Override
    public int modifyPassword(String userName, String oldPassword, String newPassword, UserManagerDelegate delegate) {
        // Not guarded by isLoggingIn, yet its success or error path clears that flag and starts or
        // stops the heartbeat.
        return procChallengeCommand(new ModifyPassword(userName, oldPassword, newPassword), delegate);
    }

    @Override
    public int reLogin(byte[] content, byte[] macKey, final UserManagerDelegate delegate) {
        // Depends on mIvValue and mSessionId from an earlier login or relogin reply, and returns 0
        // whatever the send result.
        this.procChallengeCommand(new Relogin(content, macKey), delegate);
        return 0;
    }

    /**
     * One request/reply step: creatReq returns null when the request cannot be built, and
     * parseResponse returns 0 or an ErrCode after reading the reply that follows the
     * extended-command header.
     */
    private interface ChallengeCommand {
        int parseResponse(ByteBuffer buffer, UserManagerDelegate delegate);

        byte[] creatReq();
    }

    private class Login1stChallenge implements ChallengeCommand {
        @Override
        public int parseResponse(ByteBuffer buffer, UserManagerDelegate delegate) {
            // The length byte must be 17; the next NE_RAND_LEN bytes are the device random.
            if (buffer.get() != (byte) 17) {
                return ErrCode.USER_MGR_MOD_DATA_LEN_ERROR;
            }
            buffer.get(mNeRand, 0, NE_RAND_LEN);
            // Chains the second challenge from inside this callback; if that request cannot be
            // built, the error goes to the delegate and this step still returns 0.
            procChallengeCommand(new Login2ndChallenge(), delegate);
            return 0;
        }

        @Override
        public byte[] creatReq() {
            // The payload is one zero byte, with data length 1.
            ByteBuffer buff = allocRequsetBuffer(100, (byte) 36, (byte) 1);
            buff.put((byte) 0);
            return Arrays.copyOf(buff.array(), buff.position());
        }

        @Override
        public String toString() {
            return "login 1st challenge";
        }
    }

    private class Login2ndChallenge implements ChallengeCommand {
        /**
         * HMAC-SHA256 of the value, keyed with the SHA-256 digest of the stored password; null
         * when the digest is null, and otherwise whatever hmacSha256 returns.
         */
        private byte[] hashWithPassword(byte[] value) {
            byte[] key = CryptoUtil.sha256(mStrPsw);
            if (key == null) {
                return null;
            }
            return CryptoUtil.hmacSha256(value, key);
        }

        @Override
        public byte[] creatReq() {
            byte[] userName = mStrUserName.getBytes(Charset.defaultCharset());
            // A fresh app random is drawn on every build, so each reply is checked against the
            // random in the latest request.
            new SecureRandom().nextBytes(mServerRand);
            byte[] passWrodHash = hashWithPassword(mNeRand);
            if (passWrodHash == null) {
                return null;
            }
            // Counts the random, then the name and the hash, each with its own length byte: 16 + 1
            // + name + 1 + 32 for a 32-byte hash, for example 55 for a 5-byte name.
            byte dataLen = (byte) ((((mServerRand.length + 1) + userName.length) + 1) + passWrodHash.length);
            ByteBuffer buff = allocRequsetBuffer(100, (byte) 37, dataLen);
            buff.put(mServerRand);
            buff.put((byte) userName.length);
            buff.put(userName);
            buff.put((byte) passWrodHash.length);
            buff.put(passWrodHash);
            return Arrays.copyOf(buff.array(), buff.position());
        }

        @Override
        public int parseResponse(ByteBuffer buffer, UserManagerDelegate delegate) {
            // Skips the length byte; dataLen then counts the result byte, the hash length, the
            // hash and the 2-byte little-endian flag, which is 36 with a 32-byte hash, or 84 when
            // IV_LEN and SESSION_ID_LEN bytes follow.
            buffer.get();
            int dataLen = buffer.remaining();
            if (dataLen < 36) {
                return ErrCode.USER_MGR_MOD_DATA_LEN_ERROR;
            }
            int login_result = buffer.get();
            int hash_len = buffer.get();
            // The hash must leave at least 2 bytes for the trailing short, and a negative length
            // byte is rejected.
            if (hash_len < 0 || hash_len > buffer.remaining() - 2) {
                return ErrCode.USER_MGR_MOD_DATA_LEN_ERROR;
            }
            byte[] loginHash = new byte[hash_len];
            buffer.get(loginHash, 0, loginHash.length);
            // A device-side success still fails with
            // ErrCode.USER_MGR_CHALLENGE_EMAP_MAC_CHECK_ERROR unless the hash matches one computed
            // from the random sent.
            if (login_result == 0) {
                if (Arrays.equals(loginHash, hashWithPassword(mServerRand))) {
                    short modifyPsw = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
                    Log.i("", "challenge login OK, modify psw:" + modifyPsw);
                    // the longer response also carries the IV and the session id
                    if (dataLen == 84) {
                        buffer.get(mIvValue, 0, IV_LEN);
                        buffer.get(mSessionId, 0, SESSION_ID_LEN);
                    }
                    procOnSuccess(delegate, (int) modifyPsw);
                    return 0;
                }
                return ErrCode.USER_MGR_CHALLENGE_EMAP_MAC_CHECK_ERROR;
            }
            // When the device refuses, the little-endian code after the hash becomes the extra
            // error code.
            mErrCode = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
            Log.e("", "challenge login fail:" + String.format("%X", mErrCode));
            return ErrCode.USER_MGR_CHALLENGE_APP_MAC_CHECK_ERROR;
        }

        @Override
        public String toString() {
            return "login 2nd challenge";
        }
    }

    private class ModifyPassword implements ChallengeCommand {
        private String userName;

        private String oldPassword;

        private String newPassword;

        public ModifyPassword(String userName, String oldPassword, String newPassword) {
            this.userName = userName;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        public int parseResponse(ByteBuffer buffer, UserManagerDelegate delegate) {
            // The reply must have data length 1: a single status byte, where 0 means success.
            if (buffer.get() != (byte) 1) {
                return ErrCode.USER_MGR_MOD_DATA_LEN_ERROR;
            }
            byte change = buffer.get();
            mErrCode = (short) change;
            if (change == 0) {
                Log.e("", "change psw ok");
                procOnSuccess(delegate, -1);
                return 0;
            }
            Log.e("", "change psw result:" + String.format("%X", Byte.valueOf(change)));
            return ErrCode.USER_MGR_MODIFY_PWD_ERROR;
        }

        @Override
        public byte[] creatReq() {
            byte[] userNameByte = userName.getBytes(Charset.defaultCharset());
            byte[] salt = new byte[UserManagerModbus.S_RAND_LEN];
            new SecureRandom().nextBytes(salt);
            // Both passwords are reduced to SHA-256 digests. The old-password field comes from
            // aes256Cbc over the two digests, and the new-password field from aes256Cbc over the
            // new password text and the old digest, both with the fresh salt.
            byte[] oldkey = CryptoUtil.sha256(oldPassword);
            byte[] newKey = CryptoUtil.sha256(newPassword);
            if (oldkey == null || newKey == null) {
                return null;
            }
            byte[] old_password = CryptoUtil.aes256Cbc(oldkey, newKey, salt, true);
            byte[] new_password = CryptoUtil.aes256Cbc(newPassword.getBytes(Charset.defaultCharset()), oldkey, salt, true);
            if (old_password == null || new_password == null) {
                return null;
            }
            // Adds each field and its length byte in write order, with the new-password field
            // counted twice and the lone 1 byte once; for example, 32-byte fields, a 5-byte name
            // and the 16-byte salt give 32+32+32+5+16+6 = 123.
            byte dataLen = (byte) ((((((((((old_password.length + 1) + 1) + new_password.length)
                    + 1) + new_password.length)
                    + 1) + 1) + userNameByte.length) + 1) + salt.length);
            ByteBuffer buff = allocRequsetBuffer(1000, (byte) 38, dataLen);
            buff.put((byte) old_password.length);
            buff.put(old_password);
            buff.put((byte) new_password.length);
            buff.put(new_password);
            buff.put((byte) new_password.length);
            buff.put(new_password);
            buff.put((byte) 1);
            buff.put((byte) userNameByte.length);
            buff.put(userNameByte);
            buff.put((byte) salt.length);
            buff.put(salt);
            return Arrays.copyOf(buff.array(), buff.position());
        }

        @Override
        public String toString() {
            return "modify password";
        }
    }

    private class Relogin implements ChallengeCommand {
        private byte[] content;

        private byte[] macKey;

        public Relogin(byte[] content, byte[] macKey) {
            this.content = content;
            this.macKey = macKey;
        }

        @Override
        public int parseResponse(ByteBuffer buffer, UserManagerDelegate delegate) {
            // payloadLength counts the result byte plus any IV and session id: 49 = 1 + IV_LEN +
            // SESSION_ID_LEN.
            byte payloadLength = buffer.get();
            if (payloadLength < (byte) 1) {
                return ErrCode.USER_MGR_MOD_DATA_LEN_ERROR;
            }
            byte loginResult = buffer.get();
            if (loginResult == 0) {
                Log.i("", "relogin success");
                // the longer response also carries a new IV and session id
                if (payloadLength == (byte) 49) {
                    buffer.get(mIvValue, 0, IV_LEN);
                    buffer.get(mSessionId, 0, SESSION_ID_LEN);
                }
                procOnSuccess(delegate, -1);
                return 0;
            }
            Log.e("", "relogin fail:" + loginResult);
            return ErrCode.USER_MGR_RELOGIN_ERROR;
        }

        @Override
        public byte[] creatReq() {
            // Runs aes256Cbc over the session id, the content and the stored IV, then sends only
            // the HMAC-SHA256 of that result under macKey; either step returning null stops the
            // build.
            byte[] encMessage = CryptoUtil.aes256Cbc(mSessionId, content, mIvValue, false);
            if (encMessage == null) {
                return null;
            }
            byte[] macValue = CryptoUtil.hmacSha256(encMessage, macKey);
            if (macValue == null) {
                return null;
            }
            ByteBuffer buff = allocRequsetBuffer(100, (byte) 59, (byte) macValue.length);
            buff.put(macValue);
            return Arrays.copyOf(buff.array(), buff.position());
        }

        @Override
        public String toString() {
            return "relogin";
        }
    }
}
