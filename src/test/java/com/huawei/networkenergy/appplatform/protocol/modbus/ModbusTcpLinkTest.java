/*
 * Every result comes through a delegate built on the LogicalTask handler, whether it is a link
 * status, a register outcome or an upload outcome. Each one is pushed into a single bounded queue
 * that the test thread polls with a 10-second limit, so each phase waits for the one before it.
 * TcpClient is one shared instance, which is why tearDown closes it after every test.
 */
package com.huawei.networkenergy.appplatform.protocol.modbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.link.common.LinkStatusDelegate;
import com.huawei.networkenergy.appplatform.link.wifi.TcpClient;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.FileListUploadDelegate;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.FileUploadUtil;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.UpLoadFileResult;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.UploadFileCfg;
import com.huawei.networkenergy.appplatform.logical.common.logicaltask.LogicalTask;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.Signal;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.SignalReadWriteInterface.SignalReadWriteResultDelegate;
import com.huawei.networkenergy.appplatform.logical.common.signal.modbus.ModbusRegisterlReadWrite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.device.NetColDevice;

/**
 * The platform's Modbus TCP stack (TcpClient link, ModbusTcp framing) against the NetCol device
 * stand-in: registers written with 0x06/0x10 and read back with 0x03, then a file taken from the
 * device with the 0x41 upload (start 0x05, blocks 0x06, end 0x0C with CRC) by FileUploadUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class ModbusTcpLinkTest {

    private NetColDevice device;

    @After
    public void tearDown() throws Exception {
        // TcpClient.getInstance() hands every test the same link, so it is closed here before the
        // next test configures and connects it again.
        TcpClient.getInstance().close();
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void peerClosingTheLinkIsReportedAsBreak() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
            TcpClient link = TcpClient.getInstance();
            link.setConnectPara("127.0.0.1", peer.getLocalPort(), 3000);
            link.regLinkStatusDelegate(new LinkStatusDelegate(LogicalTask.getInstance().getHandler()) {
                @Override
                public void procLinkStatus(LinkStatus status) {
                    results.add(status);
                }
            });
            // A return of 0 from connect only starts the wait, because the status arrives through
            // the delegate. Hence the poll: it gives null after 10 s, and the assertion then
            // fails.
            assertEquals(0, link.connect());
            Socket accepted = peer.accept();
            assertEquals(LinkStatusDelegate.LinkStatus.CONNECT_SUCCESS, results.poll(10, TimeUnit.SECONDS));
            // Closing the accepted socket ends the peer's side of the connection; the link has to
            // notice this by itself and report the break.
            accepted.close();
            assertEquals(LinkStatusDelegate.LinkStatus.CONNECT_BREAK, results.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void registersAndFileOverTcp() throws Exception {
        device = new NetColDevice();
        // The device listens on the port returned here, and the link connects to that port. The
        // registers and files put into the device below are what the Modbus requests will find.
        int port = device.start(0, null);
        device.registers.put(0x2000, 0x0105);
        byte[] file = new byte[500];
        for (int i = 0; i < file.length; i++) {
            // The value i * 7 wraps when cast to byte: i = 40 gives 280, which is stored as 24.
            // The 500 bytes therefore vary, and a block placed at the wrong offset would fail the
            // array comparison.
            file[i] = (byte) (i * 7);
        }
        device.filesToApp.put((byte) 0xAD, file);

        Handler handler = LogicalTask.getInstance().getHandler();
        final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

        // link, then the protocol on it (the data delegate must be in place before connect)
        TcpClient link = TcpClient.getInstance();
        link.setConnectPara("127.0.0.1", port, 3000);
        ModbusTcp modbus = new ModbusTcp();
        modbus.setLinkInterface(link);
        link.regLinkStatusDelegate(new LinkStatusDelegate(handler) {
            @Override
            public void procLinkStatus(LinkStatus status) {
                results.add(status);
            }
        });
        assertEquals(0, link.connect());
        assertEquals(LinkStatusDelegate.LinkStatus.CONNECT_SUCCESS, results.poll(10, TimeUnit.SECONDS));

        ModbusRegisterlReadWrite rw = new ModbusRegisterlReadWrite(handler);
        rw.setModbusProtocol(modbus);
        SignalReadWriteResultDelegate done = new SignalReadWriteResultDelegate(handler) {
            @Override
            public void procResult(List<Signal> result) {
                results.add(result);
            }
        };

        // a 1-register value goes as 0x06, a 2-register value as 0x10
        List<Signal> toWrite = Arrays.asList(new Signal(0x3000, 2, 1, 3, "1234"),
                new Signal(0x3010, 4, 1, 5, "-70000"));
        // As a 32-bit value, -70000 is 0xFFFEEE90, so register 0x3010 should hold 0xFFFE and
        // 0x3011 should hold 0xEE90, with the high word at the lower address. The shift-and-or in
        // the assertion rebuilds exactly that int.
        rw.write(1, toWrite, done);
        // The polled item only marks completion; the outcome is read from each Signal's operation
        // result.
        results.poll(10, TimeUnit.SECONDS);
        assertEquals(0, toWrite.get(0).getOperationResult());
        assertEquals(0, toWrite.get(1).getOperationResult());
        assertEquals(1234, (int) device.registers.get(0x3000));
        assertEquals(-70000, (device.registers.get(0x3010) << 16) | device.registers.get(0x3011));

        // The signals are listed out of address order, so the assertions also check that each
        // value comes back on its own Signal.
        List<Signal> toRead = Arrays.asList(new Signal(0x2000, 2, 1, 3, null),
                new Signal(0x3010, 4, 1, 5, null), new Signal(0x3000, 2, 1, 3, null));
        rw.read(1, toRead, done);
        results.poll(10, TimeUnit.SECONDS);
        assertEquals(0x0105, toRead.get(0).getUnsignedShort());
        assertEquals(-70000, toRead.get(1).getInteger());
        assertEquals("1234", toRead.get(2).toString());

        // file upload, device -> app: 500 bytes in 224-byte blocks, checked by CRC at the end
        UploadFileCfg cfg = new UploadFileCfg();
        cfg.setEquipId(1);
        cfg.setFileType(0xAD);
        // At 224 bytes per block, 500 bytes split as 224 + 224 + 52, so three block requests come
        // before the end request with its CRC.
        new FileUploadUtil(handler, modbus).exportStart(Collections.singletonList(cfg),
                new FileListUploadDelegate(handler) {
                    @Override
                    public int procOnErr(int errCode) {
                        // An error code goes into the same queue, so a failed upload ends the wait
                        // early, and the instanceof assertion shows that code as its message.
                        results.add(errCode);
                        return 0;
                    }

                    @Override
                    public int procOnProgress(int progress) {
                        return 0;
                    }

                    @Override
                    public int procOnSuccess(List<UpLoadFileResult> logResultList) {
                        results.add(logResultList);
                        return 0;
                    }
                });
        Object uploaded = results.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(uploaded), uploaded instanceof List);
        UpLoadFileResult result = (UpLoadFileResult) ((List<?>) uploaded).get(0);
        assertEquals(0, result.getResult());
        assertArrayEquals(file, result.getFileData());
    }
}
