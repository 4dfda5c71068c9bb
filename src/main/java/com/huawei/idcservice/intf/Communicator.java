/*
 * Base class for device communicators. Construction picks a transport adapter from a protocol name
 * stored as a string resource for the concrete subclass, then connects it. Request handling is
 * left to sendRequest in each subclass.
 */
package com.huawei.idcservice.intf;

import com.huawei.idcservice.R;
import com.huawei.idcservice.communicator.ECC800Communicator;
import com.huawei.idcservice.communicator.NetCol8000Communicator;
import com.huawei.idcservice.communicator.UPS5000Communicator;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.Response;
import com.huawei.idcservice.protocol.https.HttpsAdapter;
import com.huawei.idcservice.protocol.modbus.ModbusTCPAdapter;

public abstract class Communicator {
    public IProtocolAdapter protocolAdapter;

    public Communicator() {
        // init runs inside the base constructor, before subclass field initializers, so it can
        // rely only on the runtime type, not on subclass state.
        init();
    }

    public void init() {
        String type = null;
        if (this instanceof ECC800Communicator) {
            type = GlobalStore.getContext().getString(R.string.ECC_NETWORK_PROTOCOL);
        } else if (this instanceof NetCol8000Communicator) {
            type = GlobalStore.getContext().getString(R.string.NETCOL_NETWORK_PROTOCOL);
        } else if (this instanceof UPS5000Communicator) {
            type = GlobalStore.getContext().getString(R.string.UPS_NETWORK_PROTOCOL);
        }
        // Subclasses other than the three listed get no adapter and stay unconnected.
        if (null == type) {
            return;
        }
        // Names compare case-sensitively, so only exactly "HTTPS" or "MODBUS-TCP" selects an
        // adapter.
        if (type.equals("HTTPS")) {
            protocolAdapter = new HttpsAdapter();
        } else if (type.equals("MODBUS-TCP")) {
            protocolAdapter = new ModbusTCPAdapter();
        }
        protocolAdapter.connect();
    }

    public abstract Response sendRequest(Request request);
}
