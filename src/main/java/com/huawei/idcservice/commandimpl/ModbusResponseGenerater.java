/*
 * Decodes signal values from a raw Modbus reply buffer into strings and collects them in a
 * NetCol8000Response. generateResponse walks the request's signal addresses and parses each
 * dot-separated address into a DataStruct. readValue then validates the parsed fields and
 * dispatches on the ModbusDataType code to one reader, sending less common types through
 * readSpecialValue. Each reader assembles bytes at the parsed offset and divides by the last
 * address field. The stationId value chooses the byte arrangement: 1 keeps bytes in order, while
 * other values swap them within each 16-bit word or reverse them. The single shared instance holds
 * no fields, so calls share no state.
 */
package com.huawei.idcservice.commandimpl;

import com.huawei.idcservice.domain.netcol8000.NetCol8000Response;
import com.huawei.idcservice.global.ModbusDataType;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.Response;

import java.math.BigDecimal;
import java.nio.charset.Charset;

/**
 * Modbus响应发生器
 */
public final class ModbusResponseGenerater {

    /**
     * Parsed form of one signal address; the parsed fields stay zero until parseAddress runs.
     * stationId comes from the constructor and readValue uses it as the byte-arrangement mode,
     * while byteOrder is used as the divisor, bit count or string length.
     */
    public static class DataStruct {
        private int type;
        private int offset;
        private int bitPosition;
        private String address;
        private int stationId;
        private int byteOrder;

        public DataStruct(String address, int id) {
            this.address = address;
            this.stationId = id;
        }

        /**
         * Reads fields 1 to 4 of the address and ignores field 0; for "0.5.10.0.1" type is 5,
         * offset 13, bitPosition 0 and byteOrder 1, so every offset skips the first three buffer
         * bytes. Fewer than five fields throws ArrayIndexOutOfBoundsException and a non-numeric
         * field throws NumberFormatException, and neither is caught here or in generateResponse.
         */
        protected void parseAddress() {
            String[] s = address.split("\\.");
            type = Integer.parseInt(s[1]);
            offset = Integer.parseInt(s[2]) + 3;
            bitPosition = Integer.parseInt(s[3]);
            byteOrder = Integer.parseInt(s[4]);
        }

    }

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static ModbusResponseGenerater instance = new ModbusResponseGenerater();

    public static ModbusResponseGenerater getInstance() {
        return instance;
    }

    private ModbusResponseGenerater() {
    }

    /**
     * Rejects an unknown type code, an offset beyond the buffer length and a bit position outside
     * 0..7; the bit test applies to every type, so non-bit addresses also need a bit field in that
     * range.
     */
    private boolean isValidRead(int dataType, int offset, int bitPosition, byte[] bytes) {
        return ModbusDataType.UNSPECIFIED != ModbusDataType.fromCode(dataType)
                && offset <= bytes.length
                && bitPosition < 8
                && bitPosition >= 0;
    }

    /**
     * Masks to 0..255 before shifting so a negative byte does not sign-extend: byte 0xA5 with
     * bitPosition 2 gives 165 >> 2 = 41, and 41 & 1 = 1.
     */
    private String readBit(int offset, int bitPosition, int dataType, byte[] bytes) {
        return String.valueOf(((bytes[offset] & 0x000000FF) >> bitPosition) & 0x01);
    }

    /**
     * Extracts dataType consecutive bits starting at bitPosition, and readValue passes the last
     * address field as dataType: with 3 the mask is 2^3 - 1 = 7, so byte 0xA5 at bit 2 gives 41 &
     * 7 = 1.
     */
    private String readBits(int offset, int bitPosition, int dataType, byte[] bytes) {
        int mask = (int) Math.pow(2, dataType) - 1;
        return String.valueOf(((bytes[offset] & 0xFF) >> bitPosition) & mask);
    }

    // 读float变量，先读高16位数据
    private String readFloatWordSwap(int offset, int power, int dataType, byte[] bytes) {
        // Mode 1 keeps the four bytes in order, and any other mode swaps the two bytes inside each
        // 16-bit word, so raw 80 3F 00 00 becomes 3F 80 00 00.
        byte[] dataBytes = new byte[4];
        if (1 == dataType) {
            dataBytes[0] = bytes[offset + 0];
            dataBytes[1] = bytes[offset + 1];
            dataBytes[2] = bytes[offset + 2];
            dataBytes[3] = bytes[offset + 3];
        } else {
            dataBytes[0] = bytes[offset + 1];
            dataBytes[1] = bytes[offset + 0];
            dataBytes[2] = bytes[offset + 3];
            dataBytes[3] = bytes[offset + 2];
        }

        // The bytes combine big-endian into raw IEEE 754 bits: 3F 80 00 00 is 1.0f, and with power
        // 10 the result is "0.1". A zero power gives Infinity or NaN rather than an exception
        // because the division is done in float.
        long a = (long) (dataBytes[0] & 0xFF) << 24;
        long b = (long) (dataBytes[1] & 0xFF) << 16;
        long c = (long) (dataBytes[2] & 0xFF) << 8;
        long d = (long) (dataBytes[3] & 0xFF);
        long res = 0;
        res = a + b + c + d;

        return String.valueOf(Float.intBitsToFloat((int) res) / power);
    }

    // 读float变量，先读低16位数据
    private String readFloatByteSwap(int offset, int power, int dataType, byte[] bytes) {
        // Mode 1 swaps the two 16-bit words (bytes 2, 3, 0, 1), so raw 00 00 3F 80 becomes 3F 80
        // 00 00. Any other mode reverses all four bytes, so raw 00 00 80 3F gives the same result.
        byte[] dataBytes = new byte[4];
        if (1 == dataType) {
            dataBytes[0] = bytes[offset + 2];
            dataBytes[1] = bytes[offset + 3];
            dataBytes[2] = bytes[offset + 0];
            dataBytes[3] = bytes[offset + 1];
        } else {
            dataBytes[0] = bytes[offset + 3];
            dataBytes[1] = bytes[offset + 2];
            dataBytes[2] = bytes[offset + 1];
            dataBytes[3] = bytes[offset + 0];
        }

        long a = (long) (dataBytes[0] & 0xFF) << 24;
        long b = (long) (dataBytes[1] & 0xFF) << 16;
        long c = (long) (dataBytes[2] & 0xFF) << 8;
        long d = (long) (dataBytes[3] & 0xFF);
        long res = 0;
        res = a + b + c + d;

        return String.valueOf(Float.intBitsToFloat((int) res) / power);
    }

    /**
     * Builds an unsigned 48-bit value, big-endian in mode 1 and otherwise with the bytes of each
     * 16-bit word swapped.
     */
    private String readSixByteInt(int offset, int power, int dataType, byte[] bytes) {
        long data = 0;
        if (1 == dataType) {
            data = ((long) (bytes[offset + 0] & 0xFF) << 40) + ((long) (bytes[offset + 1] & 0xFF) << 32) +
                    ((long) (bytes[offset + 2] & 0xFF) << 24) + ((long) (bytes[offset + 3] & 0xFF) << 16) +
                    ((long) (bytes[offset + 4] & 0xFF) << 8) + (long) (bytes[offset + 5] & 0xFF);
        } else {
            data = ((long) (bytes[offset + 1] & 0xFF) << 40) + ((long) (bytes[offset + 0] & 0xFF) << 32) +
                    ((long) (bytes[offset + 3] & 0xFF) << 24) + ((long) (bytes[offset + 2] & 0xFF) << 16) +
                    ((long) (bytes[offset + 5] & 0xFF) << 8) + (long) (bytes[offset + 4] & 0xFF);
        }

        // BigDecimal.divide without a scale throws ArithmeticException for a zero power or for a
        // quotient with no finite decimal form, such as power 3. Power 10 turns 12345 into
        // "1234.5".
        return new BigDecimal(data).divide(new BigDecimal(power)).toString();
    }

    /**
     * Reads an unsigned big-endian 24-bit value and ignores the mode argument. This is the one
     * reader that checks its own bounds, returning "E" when fewer than three bytes remain after
     * offset.
     */
    private String readThreeByteInt(int offset, int power, int dataType, byte[] bytes) {
        String resultString;
        if (bytes.length < offset + 3) {
            return "E";
        } else {
            // Bytes 01 02 03 give 66051, and with power 100 the string is "660.51".
            int resultInt = (bytes[offset + 0] & 0xFF) << 16 | 0 | (bytes[offset + 1] & 0xFF
            ) << 8 | (bytes[offset + 2] & 0xFF);
            resultString = String.valueOf((float) resultInt / power);
        }
        return resultString;
    }

    /**
     * Handles both single-byte cases: signed reinterprets the byte as two's complement, so 0xFF
     * gives "-1.0" with power 1, while unsigned gives "255.0".
     */
    private String readSignedByte(boolean isSigned, int offset, int power, byte[] bytes) {
        String resultString;
        int result;
        int resultInt = bytes[offset] & 0xFF;
        if (isSigned) {
            result = (byte) resultInt;
        } else {
            result = resultInt;
        }
        resultString = String.valueOf((float) result / power);
        return resultString;
    }

    /**
     * Assembles the 32 bits in a long so the unsigned form stays positive; mode 1 is big-endian,
     * and other modes swap the bytes within each word.
     */
    private String readIntValue(boolean isSigned, int offset, int power, int dataType, byte[] bytes) {
        long resultInt = 0;
        if (1 == dataType) {
            resultInt = ((long) (bytes[offset + 0] & 0xFF) << 24) + 0
                    + ((bytes[offset + 1] & 0xFF) << 16) + ((bytes[offset + 2] & 0xFF) << 8) + (bytes[offset + 3] & 0xFF);
        } else {
            resultInt = ((long) (bytes[offset + 1] & 0xFF) << 24) + 0
                    + ((bytes[offset + 0] & 0xFF) << 16) + ((bytes[offset + 3] & 0xFF) << 8) + (bytes[offset + 2] & 0xFF);
        }

        // For signed types the int cast reinterprets bit 31: FF FF FF FE is 4294967294 unsigned
        // but -2 signed.
        long result;
        if (isSigned) {
            result = (int) resultInt;
        } else {
            result = resultInt;
        }
        return String.valueOf((float) result / power);
    }

    /**
     * Assembles 64 bits big-endian in mode 1, or with the bytes of each word swapped otherwise;
     * bit 63 lands in the long's sign bit. The quotient comes from BigDecimal under the same
     * divide rules as readSixByteInt.
     */
    private String readLongValue(boolean isSigned, int offset, int power, int dataType, byte[] bytes) {
        long data;
        if (1 == dataType) {
            data = ((long) (bytes[offset + 0] & 0xFF) << 56) + 0
                    + ((long) (bytes[offset + 1] & 0xFF) << 48) + ((long) (bytes[offset + 2] & 0xFF) << 40)
                    + ((long) (bytes[offset + 3] & 0xFF) << 32) + ((long) (bytes[offset + 4] & 0xFF) << 24)
                    + ((long) (bytes[offset + 5] & 0xFF) << 16) + ((long) (bytes[offset + 6] & 0xFF) << 8)
                    + (long) (bytes[offset + 7] & 0xFF);
        } else {
            data = ((long) (bytes[offset + 1] & 0xFF) << 56) + 0
                    + ((long) (bytes[offset + 0] & 0xFF) << 48) + ((long) (bytes[offset + 3] & 0xFF) << 40)
                    + ((long) (bytes[offset + 2] & 0xFF) << 32) + ((long) (bytes[offset + 5] & 0xFF) << 24)
                    + ((long) (bytes[offset + 4] & 0xFF) << 16) + ((long) (bytes[offset + 7] & 0xFF) << 8)
                    + (long) (bytes[offset + 6] & 0xFF);
        }

        return new BigDecimal(data).divide(new BigDecimal(power)).toString();
    }

    /**
     * Bytes FF 38 in mode 1 give 65336; signed types cast this to short, giving -200, and power 10
     * then yields "-20.0".
     */
    private String readShortValue(boolean isSigned, int offset, int power, int dataType, byte[] bytes) {
        int resultInt = 0;
        if (1 == dataType) {
            resultInt = ((bytes[offset + 0] & 0xFF) << 8) + 0
                    + (bytes[offset + 1] & 0xFF);
        } else {
            resultInt = ((bytes[offset + 1] & 0xFF) << 8) + 0
                    + (bytes[offset + 0] & 0xFF);
        }

        return String.valueOf((float) (isSigned ? (short) resultInt : resultInt) / power);
    }

    /**
     * Reads two bytes as four packed decimal digits, high nibble first; mode 1 starts with the
     * byte at offset, and other modes start with the byte after it. Bytes 12 34 in mode 1 build
     * "1234", and power 100 gives "12.34". The shift runs on the sign-extended byte, but the 0x0f
     * mask keeps only the nibble.
     */
    public String readBcdValue(int offset, int power, int dataType, byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (1 == dataType) {
            builder.append((bytes[offset] >> 4) & 0x0f);
            builder.append(bytes[offset] & 0x0f);
            builder.append((bytes[offset + 1] >> 4) & 0x0f);
            builder.append(bytes[offset + 1] & 0x0f);
        } else {
            builder.append((bytes[offset + 1] >> 4) & 0x0f);
            builder.append(bytes[offset + 1] & 0x0f);
            builder.append((bytes[offset] >> 4) & 0x0f);
            builder.append(bytes[offset] & 0x0f);
        }

        String resultString = builder.toString();
        float resultFloat = (float) Integer.parseInt(resultString) / power;
        return String.valueOf(resultFloat);
    }

    /**
     * Mode 1 swaps the two 16-bit words (bytes 2, 3, 0, 1), and other modes read fully
     * little-endian (3, 2, 1, 0), so 01 00 00 00 gives 1; signed handling matches readIntValue.
     */
    private String readIntLittleEndian(boolean isSigned, int offset, int power, int dataType, byte[] bytes) {
        long resultInt = 0;
        if (1 == dataType) {
            resultInt = ((long) (bytes[offset + 2] & 0xFF) << 24) + 0
                    + ((bytes[offset + 3] & 0xFF) << 16) + ((bytes[offset + 0] & 0xFF) << 8) + (bytes[offset + 1] & 0xFF);
        } else {
            resultInt = ((long) (bytes[offset + 3] & 0xFF) << 24) + 0
                    + ((bytes[offset + 2] & 0xFF) << 16) + ((bytes[offset + 1] & 0xFF) << 8) + (bytes[offset + 0] & 0xFF);
        }
        long result = 0;
        result = isSigned ? (int) resultInt : resultInt;

        return String.valueOf((float) result / power);
    }

    /**
     * length is a byte count taken from the address's last field. US-ASCII decoding replaces bytes
     * above 0x7F with the replacement character, and a range past the array throws
     * IndexOutOfBoundsException.
     */
    private String readAscii(int offset, int length, byte[] bytes) {
        Charset ascii = Charset.forName("US-ASCII");
        return new String(bytes, offset, length, ascii);
    }

    /**
     * Returns an empty string when isValidRead fails, so the caller still records the key. The
     * last address field is passed on as power and stationId as the byte-arrangement mode.
     */
    private String readValue(DataStruct struct, byte[] bytes) {
        int type = struct.type;
        String value = "";
        int offset = struct.offset;
        int bitPosition = struct.bitPosition;
        if (!isValidRead(type, offset, bitPosition, bytes)) {
            return value;
        }
        ModbusDataType dataType = ModbusDataType.fromCode(type);
        int power = struct.byteOrder;
        int dataType1 = struct.stationId;
        switch (dataType) {
            case BIT:
                value = readBit(offset, bitPosition, power, bytes);
                break;
            case BITS:
                value = readBits(offset, bitPosition, power, bytes);
                break;
            case SINBYTE:
                value = readSignedByte(true, offset, power, bytes);
                break;
            case UNSINBYTE:
                value = readSignedByte(false, offset, power, bytes);
                break;
            case SINSHORT:
                value = readShortValue(true, offset, power, dataType1, bytes);
                break;
            case UNSINSHORT:
                value = readShortValue(false, offset, power, dataType1, bytes);
                break;
            case SININT:
                value = readIntValue(true, offset, power, dataType1, bytes);
                break;
            case UNSININT:
                value = readIntValue(false, offset, power, dataType1, bytes);
                break;
            case SININT2:
                value = readIntLittleEndian(true, offset, power, dataType1, bytes);
                break;
            case UNSININT2:
                value = readIntLittleEndian(false, offset, power, dataType1, bytes);
                break;
            case FLOAT1:
                value = readFloatWordSwap(offset, power, dataType1, bytes);
                break;
            case FLOAT2:
                value = readFloatByteSwap(offset, power, dataType1, bytes);
                break;
            // Every type not handled above goes through readSpecialValue, including the BCD, 3-,
            // 6- and 8-byte and string types. readSpecialValue returns null for any type it also
            // does not list.
            default:
                value = readSpecialValue(dataType, bytes, offset, power, dataType1);
                break;
        }
        return value;
    }

    /**
     * size receives readValue's divisor and power receives the mode. Each call forwards them into
     * the divisor and mode positions of the reader, and STRING uses size as the byte length.
     */
    private String readSpecialValue(ModbusDataType dataType, byte[] bytes,
                                    int offset, int size, int power) {
        switch (dataType) {
            case UNSIN2BYTESBCD:
                return readBcdValue(offset, size, power, bytes);
            case TRIBYTEINT:
                return readThreeByteInt(offset, size, power, bytes);
            case SIXBYTEINT:
                return readSixByteInt(offset, size, power, bytes);
            case SINLONG:
                return readLongValue(true, offset, size, power, bytes);
            case UNSINLONG:
                return readLongValue(false, offset, size, power, bytes);
            case STRING:
                return readAscii(offset, size, bytes);
            default:
                break;
        }
        return null;
    }

    /**
     * Decodes the request's signals in index order and passes each value to afferentData under its
     * address string, so a repeated address is decoded and passed again. stationId goes into every
     * DataStruct and serves as the byte-arrangement mode for all signals.
     */
    public Response generateResponse(int stationId, Request request, byte[] dataBytes) {
        NetCol8000Response resp = new NetCol8000Response();

        int inputSigCount = request.getSigNum();
        String value;
        for (int i = 0; i < inputSigCount; ++i) {
            String key = request.getParamValue(i); // key在这里是地址
            DataStruct struct = new DataStruct(key, stationId);
            struct.parseAddress();
            value = "";
            value = readValue(struct, dataBytes);
            resp.afferentData(key, value);
        }

        return resp;
    }

    /**
     * Builds a response that carries only the success flag, through putResultNetCol.
     */
    public Response generateResultResponse(boolean isSuccess) {
        NetCol8000Response successResponse = new NetCol8000Response();
        successResponse.putResultNetCol(isSuccess);
        return successResponse;
    }

}
