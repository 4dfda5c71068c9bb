package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.AppConfig;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.util.AppConfigUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import stubs.device.NetColDevice;

/**
 * Alarm diagnosis on a NetCol: the alarm word of the register map in assets/modbus is read from the
 * device stand-in and each set bit is listed. The TLS link needs the hidden key bundle, which is
 * absent, so the test hands the app a plain socket to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationAlarmActivityTest {

    private NetColDevice device;

    @After
    public void tearDown() throws Exception {
        setSocket(null);
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void netColAlarmsAreListed() throws Exception {
        device = new NetColDevice();
        // bits 0 and 2 of the alarm word (0x2000): supply air temperature and water leakage
        device.registers.put(0x2000, 5);
        setSocket(new Socket(InetAddress.getLoopbackAddress(), device.start(0, null)));
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        GlobalStore.setDeviceTypeName("NetCol8000_13KW");
        // what the launcher does at start: the SAX feature prefixes from app_config.json
        AppConfig.DomainBean domain = new AppConfigUtil().getAppConfig().getDomain();
        GlobalStore.Domain.setXmlNameSpace(domain.getXmlNameSpace());
        GlobalStore.Domain.setApaNameSpace(domain.getApaNameSpace());

        OperationAlarmActivity activity = Robolectric.buildActivity(OperationAlarmActivity.class)
                .create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_alarm_start).performClick();
        ViewGroup list = activity.findViewById(R.id.lv_alarm);
        for (int i = 0; i < 400 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, list.getChildCount());
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.tv_site_name)).getText().toString();
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.tv_site_name)).getText().toString();
        assertEquals("[High supply air temperature, Water leakage]",
                new java.util.TreeSet<>(java.util.Arrays.asList(first, second)).toString());
    }

    private static void setSocket(Socket socket) throws Exception {
        Field f = SocketManager.class.getDeclaredField("socket");
        f.setAccessible(true);
        Socket old = (Socket) f.get(SocketManager.getInstance());
        if (old != null) {
            old.close();
        }
        f.set(SocketManager.getInstance(), socket);
    }
}
