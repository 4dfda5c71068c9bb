/*
 * Hands out Modbus transaction ids from one static counter; the class lock gives concurrent
 * callers different numbers.
 */
package com.huawei.idcservice.command;

/**
 * Transaction numbers of Modbus TCP frames: 1, 2, ... 0xFFFF, then 1 again. Shared by every frame
 * of the process.
 */
public final class SerialNum
{
    private static int serial = 0;

    private SerialNum()
    {
    }

    public static synchronized int next()
    {
        serial++;
        // Wraps after 0xFFFF, so 0 is never returned.
        if (serial > 0xFFFF) {
            serial = 1;
        }
        return serial;
    }
}
