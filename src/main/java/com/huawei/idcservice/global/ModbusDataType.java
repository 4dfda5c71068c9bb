/*
 * Maps numeric type codes to Modbus data-type constants, with UNSPECIFIED as the result for any
 * code not listed.
 */
package com.huawei.idcservice.global;

/**
 * 数据类型
 */
public enum ModbusDataType {
    BIT(0x0a),
    SINBYTE(0x0b),
    UNSINBYTE(0x0c),

    BITS(0x0e),
    SINSHORT(0x15),
    UNSINSHORT(0x16),

    UNSIN2BYTESBCD(0x1D), TRIBYTEINT(0x20), SININT(0x29),SININT2(0x19B),UNSININT(0x2A),UNSININT2(0x1A6),FLOAT1(0x2C),FLOAT2(0x2D),SIXBYTEINT(0x3E), SINLONG(0x51),
    UNSINLONG(0x52),
    STRING(0x3C),
    UNSPECIFIED(0xff);
    private int code;

    ModbusDataType(int code) {
        this.code = code;
    }

    public static ModbusDataType fromCode(int code) {
        // Scans all constants in order. The codes are distinct, so at most one matches. An unknown
        // code returns UNSPECIFIED, never null.
        for (ModbusDataType d : values()) {
            if (d.code == code) {
                return d;
            }
        }

        return ModbusDataType.UNSPECIFIED;
    }
}
