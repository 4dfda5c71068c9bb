/*
 * Contract for reading and writing lists of Signal objects for a given signal class, with the
 * resulting list handed to procResult of a delegate built on an Android Handler.
 */
package com.huawei.networkenergy.appplatform.logical.common.signal.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.util.List;

public interface SignalReadWriteInterface {
    public abstract void read(int sigClass, List<Signal> signalList, SignalReadWriteResultDelegate delegate);

    public abstract void write(int sigclass, List<Signal> signalList, SignalReadWriteResultDelegate delegate);

    public abstract class SignalReadWriteResultDelegate extends DelegateBase {
        public SignalReadWriteResultDelegate(Handler delegateHander) {
            super(delegateHander);
        }

        public abstract void procResult(List<Signal> result);
    }
}
