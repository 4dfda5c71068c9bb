// Stand-in launcher (test side, not part of the app): starts the device stand-ins on loopback.
// Usage: java stubs.device.Main <certDir> [webPort] [netcolPort]  (0 = any free port)
// Writes web.cer / netcol.cer into certDir for installation under files/cer/..., prints the ports.
package stubs.device;

import java.io.File;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "device-certs");
        int webPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int netcolPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        DeviceWebServer web = new DeviceWebServer();
        System.out.println("web https://127.0.0.1:" + web.start(webPort, StandInCert.create("web", dir)));
        NetColDevice netcol = new NetColDevice();
        System.out.println("netcol tls 127.0.0.1:" + netcol.start(netcolPort, StandInCert.create("netcol", dir)));
        Thread.currentThread().join();
    }
}
