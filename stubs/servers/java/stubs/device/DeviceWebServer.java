// Stand-in (test side, not part of the app): the HTTPS web interface of a UPS5000 (old goform/*
// generation or new action/* generation), an ECC800 or an FM800 on loopback, on a certificate made
// for it (StandInCert). It keeps the values it is set to (params, realtime, alarms, site, files)
// and answers every read from them, in the text form the app's parsers read:
//  - UPS old: goform/login ("self.name=" line), getVerifyCode.asp + verifcode/<name>,
//    get_csrf_info.asp, getBarCodeAndVerCodeOperate.asp, getRealtimeStatus.asp, getActiveAlarmList.asp, getCfgParamsInfo.asp,
//    goform/SystemCfg, goform/SystemCtl, goform/DownConfig + UpldConfig, GetServiceDataReport
//    (+Schedule), goform/uploadFile, ActiveFile, GetUpdateRate, goform/UserLogout;
//  - UPS new: action/login (script page), request_user_state.asp, get_verify_code.asp,
//    get_csrf_info.asp (token and the parameter groups),
//    get_monitor_info.asp (type 2 alarms, 13 parameter group), get_multi_sig_value.asp,
//    set_monitor_info.asp (type 3), export start/info/tarname, clear_export_info.asp,
//    get_display_package_version.asp, set_active_option.asp (activates the package that
//    action/uploadFileCompress left waiting);
//  - ECC800: goform/login (userId|... on HTTP 200), get_csrf_info.asp, get_monitor_info.asp
//    alarms, request_user_state.asp, set_long_poll_info.asp, action/logout;
//  - FM800: /action/login, site name, time and zone, IP/DNS (set actions answer with the success
//    page in the request's language), device types, access points, connected devices and the
//    connect-test / add jobs, PUE get/set (Enable, Mode), video list/add/modify/delete, plane view
//    (layout style, equipment lists, layout details, edit state, modify/quick/delete layout),
//    the AI/DI ports (kept parameters: get_monitor_info.asp type 13 per port, set_monitor_info.asp),
//    get_usr_priv.asp (the session user's level), app_operate_interface.asp ("OK=func=value":
//    the boot code it makes and keeps, the activation state, and activation, which it accepts only
//    for the code the app's own EccActivationTool derives from that boot code).
// The device's port is a TLS front that hands each request to a plain JDK web server (relay).
// Which generation answers is set by kind: an old UPS has no get_verify_code.asp (404), which is
// how the app's login view tells the two generations apart.
package stubs.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceWebServer implements AutoCloseable {
    public enum Kind { UPS_OLD, UPS_NEW, ECC800, FM800 }

    /** One settable signal of the device; one with options has their index as its value. */
    public static final class Param {
        public final String equip;
        public final String signal;
        public final String name;
        public final String group;
        public final int min;
        public final int max;
        public volatile String value;
        public final String[] options;

        public Param(String equip, String signal, String name, String group, int min, int max, String value,
                String... options) {
            this.equip = equip;
            this.signal = signal;
            this.name = name;
            this.group = group;
            this.min = min;
            this.max = max;
            this.value = value;
            this.options = options;
        }
    }

    /** One active alarm. */
    public static final class Alarm {
        public final String id;
        public final String name;
        public final String source;
        public final String level;
        public final long time;

        public Alarm(String id, String name, String source, String level, long time) {
            this.id = id;
            this.name = name;
            this.source = source;
            this.level = level;
            this.time = time;
        }
    }

    public volatile Kind kind;
    /** signal id -> parameter (kept in the order the device lists them; reads and sets go through it) */
    public final Map<String, Param> params = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    /** realtime groups: input, bypass, output, battery, environment, rectifier, inverter, other */
    public final String[] realtime = {"230#230#230", "230#230#230", "220#220#220", "54#100", "25#40",
            "380", "220", "normal"};
    public final List<Alarm> alarms = new CopyOnWriteArrayList<>();
    /** device settings of an ECC800/FM800 (site name, time, network, PUE, layout, activation) */
    public final Map<String, String> site = new ConcurrentHashMap<>();
    /** FM800 device types that can be added: {type id, type name, 0, attribute} */
    public final List<String[]> equipTypes = new CopyOnWriteArrayList<>();
    /** FM800 access points: {point id, point position id, point name, port id, port name} */
    public final List<String[]> accessPoints = new CopyOnWriteArrayList<>();
    /** FM800 connected devices: {name, type id, type name, point id, point name, port id, port name, address, state} */
    public final List<String[]> equipment = new CopyOnWriteArrayList<>();
    /** FM800 equipment that can be laid out: {id, name, height span, width span, image, type id, father id} */
    public final List<String[]> planeEquips = new CopyOnWriteArrayList<>();
    /** FM800 plane view layout: equipment id -> {row, column, father id, position} as last sent */
    public final Map<String, String[]> planeLayout = new ConcurrentHashMap<>();
    /** FM800 connect-test / add jobs: number -> result text */
    private final Map<String, String> jobs = new ConcurrentHashMap<>();
    /** video devices: id -> "id^name^WAN IP^LAN IP^link^user^type^state" */
    public final Map<String, String> videos = new ConcurrentHashMap<>();
    /** path -> bytes served as a file (config export, reports, packages) */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** upload path -> last uploaded request body */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** FM800 user name -> privilege level (get_usr_priv.asp; 3 is the administrator) */
    public final Map<String, Integer> levels = new ConcurrentHashMap<>();
    /** paths the app called, in order */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public volatile boolean needVerifyCode;
    public volatile String verifyCode = "1234";
    public volatile String csrfToken = UUID.randomUUID().toString().replace("-", "");
    public volatile String packageVersion = "V100R001C00SPC100";
    /** new UPS: the version of the uploaded package that waits for activation, or null */
    public volatile String waitingVersion;
    public volatile String serialNumber = "2102310001";
    public volatile int upgradeRate = 100;
    /** a 1x1 PNG used as the verify-code image */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private HttpServer server;
    /** the device's TLS port: a front that hands each request to the web server (see relay) */
    private ServerSocket front;
    /** session id -> user name (the device ends a session by dropping it) */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    public DeviceWebServer(Kind kind) {
        this.kind = kind;
        users.put("admin", "Changeme");
        levels.put("admin", 3);
        needVerifyCode = kind == Kind.UPS_OLD;
        put(new Param("1", "4106", "Battery count", "Battery", 1, 50, "40"));
        put(new Param("1", "8196", "Output voltage", "System", 200, 240, "220"));
        alarms.add(new Alarm("25", "Bypass abnormal", "UPS", "2", 1700000000L));
        site.put("siteName", "Room1");
        site.put("time", "2024-01-01 08:00:00");
        site.put("ip", "127.0.0.1|255.255.255.0|127.0.0.254");
        site.put("dns", "127.0.0.53|127.0.0.54");
        site.put("zone", "3");
        site.put("dst", "0");
        equipTypes.add(new String[] {"41004", "Temperature and humidity sensor", "0", "Environment"});
        equipTypes.add(new String[] {"41008", "Smart ETH gateway", "0", "Power"});
        accessPoints.add(new String[] {"1", "1", "Monitor COM", "1", "COM1"});
        accessPoints.add(new String[] {"1", "1", "Monitor COM", "2", "COM2"});
        site.put("pue", "0|0");
        // "mode|cabinets per row|room monitor" (LayoutInfo); mode 0: no layout yet
        site.put("layout", "0|10|0");
        planeEquips.add(new String[] {"3", "Cabinet A01", "1", "1", "cabinet.png", "41017", "0"});
        site.put("activated", "0");
        // FM800 AI/DI ports 1-6: enable signals of equipment 40962, each its own group 8-13 (disabled at first)
        String[] aidi = {"11280", "11296", "11312", "11328", "11392", "11408"};
        for (int i = 0; kind == Kind.FM800 && i < aidi.length; i++) {
            put(new Param("40962", aidi[i], "AI/DI_" + (i + 1), String.valueOf(8 + i), 0, 1, "0", "Disabled",
                    "Enabled"));
        }
        files.put("config/ups.cfg", "[cfg]\n4106=40\n".getBytes(StandardCharsets.UTF_8));
    }

    public DeviceWebServer() {
        this(Kind.UPS_NEW);
    }

    public void put(Param p) {
        params.put(p.signal, p);
    }

    public int start(int port, StandInCert cert) throws Exception {
        server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        front = cert.serverContext().getServerSocketFactory().createServerSocket(port, 50,
                java.net.InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    Thread t = new Thread(() -> relay(client), "device-web-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "device-web");
        accept.setDaemon(true);
        accept.start();
        return front.getLocalPort();
    }

    /**
     * The requests of a TLS connection, handed to the web server on a connection of its own; its
     * replies go back as they come. A device takes the request line as it comes (the app sends
     * set_monitor_info.asp?...para4=4106^42~ with the '^' unencoded), while the JDK server refuses
     * characters a URI may not hold; those are percent-encoded in each request line.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket backend = new Socket(server.getAddress().getAddress(), server.getAddress().getPort())) {
            Thread replies = new Thread(() -> {
                try {
                    backend.getInputStream().transferTo(c.getOutputStream());
                    c.close();
                } catch (IOException e) {
                    // the connection closed
                }
            }, "device-web-replies");
            replies.setDaemon(true);
            replies.start();
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream toServer = backend.getOutputStream();
            for (String line = readLine(in); line != null; line = readLine(in)) {
                if (line.isEmpty()) {
                    continue;
                }
                StringBuilder head = new StringBuilder();
                for (char ch : line.toCharArray()) {
                    head.append("^{}\\`\"<>".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
                }
                head.append("\r\n");
                int length = 0;
                boolean chunked = false;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    String name = line.toLowerCase();
                    length = name.startsWith("content-length:") ? Integer.parseInt(line.substring(15).trim()) : length;
                    chunked |= name.startsWith("transfer-encoding:") && name.contains("chunked");
                    head.append(line).append("\r\n");
                }
                toServer.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                while (chunked) {
                    String size = readLine(in);
                    int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                    toServer.write((size + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    toServer.write(in.readNBytes(n + 2));
                    chunked = n > 0;
                }
                toServer.write(in.readNBytes(length));
                toServer.flush();
            }
            // a client that half-closes after its request still reads the reply
            backend.shutdownOutput();
            replies.join(10000);
        } catch (IOException | RuntimeException | InterruptedException e) {
            // the connection closed
        }
    }

    /** A line without its CR LF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b = in.read();
        for (; b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/");
            if (!multipart) {
                form.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            calls.add(path);
            String reply = answer(ex, path, form, multipart ? body : null);
            if (reply == null) {
                send(ex, 404, "Not Found");
            } else if (!ex.getResponseHeaders().containsKey("X-Sent")) {
                send(ex, 200, reply);
            }
        } finally {
            ex.close();
        }
    }

    /** The reply text for a path, or null for a path this device does not have. */
    private String answer(HttpExchange ex, String path, Map<String, String> f, byte[] upload) throws IOException {
        // login, verify code and csrf come before the session check
        switch (path) {
            case "goform/login":
            case "action/login":
                return login(ex, f);
            case "getVerifyCode.asp":
                return kind == Kind.UPS_OLD ? "vc" + verifyCode + ".png" : null;
            case "get_verify_code.asp":
                if (kind == Kind.UPS_OLD) {
                    return null;
                }
                if (!f.getOrDefault("operatetype", "").isEmpty()) {
                    return bytes(ex, PNG);
                }
                return needVerifyCode ? "vc" + verifyCode + ".png" : "NoVertify";
            case "get_verify_display_state.asp":
                return needVerifyCode ? "Display" : "NoDisplay";
            default:
                break;
        }
        if (path.startsWith("verifcode/") || path.startsWith("images/vercode/")) {
            return bytes(ex, PNG);
        }
        String user = user(ex);
        if (path.equals("request_user_state.asp")) {
            // the state where each kind's service reads it: a new UPS "user|state", an ECC800
            // "state|userId" (its app takes a reply over 20 characters as none), an FM800 six
            // fields "state|userId|user|0|0|reserve"
            String name = f.getOrDefault("username", "");
            String state = user != null ? "online" : "offline";
            return kind == Kind.ECC800 ? state + "|" + f.getOrDefault("userId", "")
                    : kind == Kind.FM800 ? String.join("|", state, f.getOrDefault("userId", ""), name, "0", "0", "0")
                    : name + "|" + state;
        }
        if (user == null) {
            return kind == Kind.UPS_OLD ? "ERR" : null;
        }
        if (upload != null) {
            uploads.put(path, upload);
        }
        switch (path) {
            case "get_csrf_info.asp":
                // a new UPS adds its parameter groups, "|count|type~name|..." (the login reads the
                // token from the ';' fields, StringParse.parseOperatingParameterTypes the groups)
                return "TOKEN_NAME=x-csrf-token;TOKEN_HEADER_NAME=x-csrf-token;TOKEN_VALUE=" + csrfToken
                        + (kind == Kind.UPS_NEW ? ";" + parameterTypes() : "");
            case "goform/UserLogout":
            case "action/logout":
                sessions.remove(sid(ex));
                return kind == Kind.FM800 ? "<script>top.location='/login.asp';</script>" : "0";
            case "set_long_poll_info.asp":
                return "0";
            // ---- UPS old
            case "getRealtimeStatus.asp":
                return String.join("#~", realtime);
            case "getActiveAlarmList.asp":
                return alarmsOld();
            case "getCfgParamsInfo.asp":
                return paramsOld();
            case "goform/SystemCfg":
                return set(f.get("signal"), f.get("value"));
            case "goform/SystemCtl":
                return set(f.get("signal"), f.get("value"));
            case "goform/DownConfig":
                return "0~config/ups.cfg";
            case "goform/UpldConfig":
                files.put("config/ups.cfg", upload == null ? new byte[0] : upload);
                return "alert(\"OK\");";
            case "getBarCodeAndVerCodeOperate.asp":
                return serialNumber + "^" + packageVersion;
            case "goform/GetServiceDataReport":
                // "0": export started; the schedule then reads "1#percent" while running and
                // "3#100#file" when the report is ready to download
                files.put("ServiceData.tar.gz", ("report of " + packageVersion).getBytes(StandardCharsets.UTF_8));
                return "0#";
            case "goform/GetServiceDataReportSchedule":
                // Unlike a device, which answers "1#percent" while it builds the report, this
                // branch always gives the finished state "3#100#ServiceData.tar.gz", even at the
                // first poll, so a caller's progress loop stops at its first read and never sees
                // the running state.
                return "3#100#ServiceData.tar.gz";
            case "goform/uploadFile":
                upgradeRate = 0;
                return "<script>alert(\"Upload succeeded\");\n</script>";
            case "goform/GetUpdateRate":
                upgradeRate = Math.min(100, upgradeRate + 50);
                return upgradeRate + "^";
            case "goform/ActiveFile":
                return upgradeRate >= 100 ? "0^" : "1^";
            case "goform/IsRightCodeOperate":
                return "1-online#";
            // ---- UPS new and ECC800
            case "get_monitor_info.asp":
                return monitorInfo(f);
            case "get_multi_sig_value.asp":
                return multiSig(f);
            case "set_monitor_info.asp":
                return setMonitor(f);
            // export: the start packs the file at once (the task answers "0|dir"), so the export
            // state reads "0" (done) and the tar name names the file, which stays downloadable
            // after clear_export_info
            case "get_start_export_file_with_attribute.asp":
            case "get_export_start.asp":
            case "get_export_start_history.asp":
                files.put("log.tar.gz", ("log of " + packageVersion).getBytes(StandardCharsets.UTF_8));
                return path.startsWith("get_start_export") ? "0|export" : "0";
            case "get_export_info.asp":
                return files.containsKey("log.tar.gz") ? "0|100|" : "1|0|";
            case "get_export_info_history.asp":
                return files.containsKey("log.tar.gz") ? "0" : "1";
            case "get_data_export_tarname.asp":
                return files.containsKey("log.tar.gz") ? "log.tar.gz" : "";
            case "clear_export_info.asp":
                return "0";
            case "get_display_package_version.asp":
                return packageVersion;
            case "set_active_option.asp":
                // "2": a package waits (condition 1 activates it: the monitoring system restarts on
                // the package's version), "0": nothing waits
                String waiting = waitingVersion;
                if (waiting != null && "1".equals(f.get("condition"))) {
                    // Activation here only swaps the version string. A device restarts its
                    // monitoring system on activation, but here the sessions map stays as it is
                    // and the server keeps answering, so a caller waiting for the restart to drop
                    // its connection or session sees no drop.
                    packageVersion = waiting;
                    waitingVersion = null;
                }
                return waiting != null ? "2" : "0";
            case "action/uploadFileCompress":
                // the package waits for activation with the version its file name carries (the
                // running one when the name carries none)
                java.util.regex.Matcher named = java.util.regex.Pattern.compile("filename=\"[^\"]*?(V\\d+R\\d+C\\d+(SPC\\d+)?)")
                        .matcher(upload == null ? "" : new String(upload, StandardCharsets.ISO_8859_1));
                waitingVersion = named.find() ? named.group(1) : packageVersion;
                return "<script>alert(\"Upload succeeded\");\n</script>";
            // ---- FM800
            case "get_sys_site_info.asp":
                return "0|" + site.get("siteName") + "|";
            case "action/setSysSiteName":
                site.put("siteName", f.getOrDefault("siteName", ""));
                return done(ex);
            case "get_time_info.asp":
                // "date time|zone index|summer time"
                return site.get("time") + "|" + site.get("zone") + "|" + site.get("dst") + "|";
            case "action/setTimeInfo":
                // sysTime "y-M-d-H-m-s"; an NTP server address given with it is an IP address (kept)
                String[] dt = f.getOrDefault("sysTime", "").split("-");
                if (dt.length != 6 || !f.getOrDefault("mainAddress", "").matches("[0-9a-fA-F.:]*")) {
                    return "ERR";
                }
                site.put("ntp", f.getOrDefault("mainAddress", ""));
                site.put("time", dt[0] + "-" + dt[1] + "-" + dt[2] + " " + dt[3] + ":" + dt[4] + ":" + dt[5]);
                return done(ex);
            case "action/setTimeZone":
                site.put("zone", f.getOrDefault("zoneIndex", ""));
                site.put("dst", f.getOrDefault("dstEnable", "0"));
                return done(ex);
            case "get_monitor_ip_info.asp":
                // "ip|mask|gateway|mode|"
                return site.get("ip") + "|0|";
            case "get_monitor_dns_info.asp":
                // "ip|mask|gateway|preferred dns|spare dns|mode|"
                return site.get("ip") + "|" + site.get("dns") + "|0|";
            case "action/setIpInfo":
                site.put("ip", f.get("ipAddress") + "|" + f.get("netMask") + "|" + f.get("gateWay"));
                site.put("dns", f.get("prefferDNS") + "|" + f.get("spareDNS"));
                return done(ex);
            case "get_equipment_info.asp":
                // type 0: the device types that can be added, 1: the access points and their ports
                return "1".equals(f.get("type")) ? accessPoints() : equipTypes();
            case "set_find_equipinfo.asp":
                return findEquip(f);
            case "get_find_equipinfo.asp":
                return "0".equals(f.get("type")) ? findResult(f) : equipment();
            case "get_pue_enable.asp":
                return site.get("pue");
            case "set_pue_enable.asp":
                // FM800DataRequest.setPueEnable sends Enable and Mode
                site.put("pue", f.getOrDefault("Enable", "0") + "|" + f.getOrDefault("Mode", "0"));
                return "0";
            case "get_video_info.asp":
                // "0|count|record|..." (ECCDebugVideoFragment.getVideo)
                return "0|" + videos.size() + "|" + String.join("|", videos.values()) + "|";
            case "add_video_info.asp":
            case "modify_video_info.asp":
                // an added camera (sent with ID 0) gets the next id, a modified one keeps its own
                String vid = "modify_video_info.asp".equals(path) ? f.get("ID")
                        : String.valueOf(videos.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
                videos.put(vid, String.join("^", vid, f.get("Name"), f.get("WANIP"), f.get("LANIP"), f.get("Link"),
                        f.get("CameraUserName"), f.get("Type"), "0"));
                return "0";
            case "delete_video_info.asp":
                videos.remove(f.getOrDefault("ID", ""));
                return "0";
            case "get_plane_view_layout_style.asp":
                return site.get("layout");
            case "set_sys_planeview.asp":
                // new basic settings start an empty layout
                site.put("layout", f.get("LayoutStyle") + "|" + f.get("CabinetNum") + "|" + f.get("RoomEnable"));
                planeLayout.clear();
                return "ok";
            case "enter_planeview_edit_status.asp":
            case "exit_planeview_editstatus.asp":
                return "ok";
            case "get_single_equiplist.asp":
                return planeEquipList();
            case "get_group_equiplist.asp":
                return "0|";
            case "get_plane_view_details.asp":
                return planeViewDetails();
            case "modify_equip_layout.asp":
                if (planeEquip(f.get("EquipId")) == null) {
                    return "ERR";
                }
                planeLayout.put(f.get("EquipId"), new String[] {f.get("Row"), f.get("Colomn"), f.get("FatherId"),
                        f.get("Position")});
                return "ok";
            case "set_quick_layout.asp":
                // one after another in the first row
                planeLayout.clear();
                for (int i = 0; i < planeEquips.size(); i++) {
                    String[] e = planeEquips.get(i);
                    planeLayout.put(e[0], new String[] {"1", String.valueOf(i + 1), e[6], "1"});
                }
                return "ok";
            case "del_one_equip_from_layout.asp":
                return planeLayout.remove(f.getOrDefault("EquipId", "")) != null ? "ok" : "ERR";
            case "get_usr_priv.asp":
                return String.valueOf(levels.getOrDefault(user, 1));
            case "app_operate_interface.asp":
                return appOperate(f);
            default:
                if (files.containsKey(path)) {
                    return bytes(ex, files.get(path));
                }
                return upload != null ? "0" : null;
        }
    }

    private String login(HttpExchange ex, Map<String, String> f) throws IOException {
        String name = f.get("usrname");
        String expected = name == null ? null : users.get(name);
        String pwd = kind == Kind.UPS_OLD
                ? new String(java.util.Base64.getMimeDecoder().decode(f.getOrDefault("pwd", "")), StandardCharsets.UTF_8)
                : f.get("string");
        boolean codeOk = !needVerifyCode || verifyCode.equals(f.get("vercodeinput"));
        boolean ok = expected != null && expected.equals(pwd) && codeOk;
        String sid = UUID.randomUUID().toString().replace("-", "");
        if (ok) {
            sessions.put(sid, name);
            ex.getResponseHeaders().add("Set-Cookie", "SessionID=" + sid + ";Path=/;Secure;HttpOnly");
        }
        String uid = String.valueOf(new ArrayList<>(users.keySet()).indexOf(name) + 1);
        switch (kind) {
            case UPS_OLD:
                return ok ? "self.name=\"" + name + "-1-0-0-" + sid + "^1~1\";"
                        : codeOk ? "alert(\"Login failed\");" : "alert(\"Error code\");";
            case ECC800:
                if (!ok) {
                    send(ex, 401, "Login failed");
                    ex.getResponseHeaders().add("X-Sent", "1");
                    return "";
                }
                return uid + "|" + name + "|0|0|0";
            default:
                return "<html><head><script type=\"text/javascript\">\nself.name=\"" + uid + "|" + name + "|0|0|"
                        + (ok ? "0" : "1") + "|0|||||0|90|0\";\n</script></head></html>";
        }
    }

    /** The user of the request's session cookie, or null. */
    private String user(HttpExchange ex) {
        String sid = sid(ex);
        return sid == null ? null : sessions.get(sid);
    }

    /** The id of the request's live session cookie, or null. */
    private String sid(HttpExchange ex) {
        String cookie = String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()));
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && ("SessionID".equals(kv[0]) || "ups".equals(kv[0])) && sessions.containsKey(kv[1])) {
                return kv[1];
            }
        }
        return null;
    }

    /** Sets a kept parameter; the reply is "signal~0|" or "signal~<reason>|". */
    private String set(String signal, String value) {
        Param p = signal == null ? null : params.get(signal);
        if (p == null) {
            return signal + "~No such signal|";
        }
        try {
            int v = Integer.parseInt(value);
            if (v < p.min || v > p.max) {
                return signal + "~Out of range " + p.min + "-" + p.max + "|";
            }
        } catch (NumberFormatException e) {
            return signal + "~Invalid value|";
        }
        p.value = value;
        return signal + "~0|";
    }

    private String setMonitor(Map<String, String> f) {
        StringBuilder sb = new StringBuilder();
        for (String item : f.getOrDefault("para4", "").split("~")) {
            String[] sv = item.split("\\^");
            if (sv.length == 2) {
                sb.append(set(sv[0], sv[1]));
            }
        }
        return sb.toString();
    }

    /** total^level~name~id~source~start^... (StringParse.parseAlarmRecords) */
    private String alarmsOld() {
        StringBuilder sb = new StringBuilder().append(alarms.size());
        for (Alarm a : alarms) {
            sb.append('^').append(a.level).append('~').append(a.name).append('~').append(a.id).append('~')
                    .append(a.source).append('~').append(date(a.time));
        }
        return sb.toString();
    }

    /**
     * item^U1_1#value#name#0_min_max|...~item^...  plus a 9 character tail (StringParse.parseParamItems);
     * a parameter with options has the spec 1_min_max, five empty fields (4 to 8) and then its options:
     * U1_1#value#name#1_min_max######option#option...
     */
    private String paramsOld() {
        Map<String, List<Param>> groups = groups();
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, List<Param>> g : groups.entrySet()) {
            List<String> ps = new ArrayList<>();
            for (Param p : g.getValue()) {
                String spec = p.options.length > 0 ? "1_" + p.min + "_" + p.max + "######" + String.join("#", p.options)
                        : "0_" + p.min + "_" + p.max;
                ps.add("U" + p.equip + "_" + p.signal + "#" + p.value + "#" + p.name + "#" + spec);
            }
            items.add(g.getKey() + "^" + String.join("|", ps));
        }
        return String.join("~", items) + "|</script>";
    }

    /**
     * type 2: alarms "total|0~id~1~source~name~time~level~0~id|...|" (read by both the ECC800 and the
     * new UPS alarm parsers); type 13: one parameter group "equip|group~5^sig^name^^unit^min^max^value^^0^0^0";
     * type 4: realtime values "count|sig~name~value|...".
     */
    private String monitorInfo(Map<String, String> f) {
        String type = f.getOrDefault("type", "");
        if (kind == Kind.FM800 && "0".equals(type)) {
            return allEquips();
        }
        if ("13".equals(type) && kind == Kind.FM800 && groups().containsKey(f.getOrDefault("para3", ""))) {
            return signalGroup(f.get("para3"));
        }
        if ("13".equals(type)) {
            String group = f.getOrDefault("para3", "");
            StringBuilder sb = new StringBuilder("1|");
            List<Param> ps = groups().containsKey(group) ? groups().get(group)
                    : groups().values().stream().findFirst().orElse(new ArrayList<>());
            sb.append(ps.isEmpty() ? group : ps.get(0).group);
            for (Param p : ps) {
                sb.append("~5^").append(p.signal).append('^').append(p.name).append("^^NA^").append(p.min)
                        .append('^').append(p.max).append('^').append(p.value).append("^^0^0^0");
            }
            return sb.toString();
        }
        if ("4".equals(type)) {
            List<Param> ps = new ArrayList<>(params.values());
            StringBuilder sb = new StringBuilder().append(ps.size());
            for (Param p : ps) {
                sb.append('|').append(p.signal).append('~').append(p.name).append('~').append(p.value);
            }
            return sb.append('|').toString();
        }
        StringBuilder sb = new StringBuilder().append(alarms.size());
        for (Alarm a : alarms) {
            sb.append("|0~").append(a.id).append("~1~").append(a.source).append('~').append(a.name).append('~')
                    .append(a.time).append('~').append(a.level).append("~0~").append(a.id);
        }
        return sb.append('|').toString();
    }

    /**
     * FM800 type 13: "equip|group~signal~..." with each signal
     * "2^id^name^unit^count&option=value&...^value^authority^control^level^0" (AidiStateResponse, Signal)
     */
    private String signalGroup(String group) {
        List<Param> ps = groups().get(group);
        StringBuilder sb = new StringBuilder(ps.get(0).equip).append('|').append(group);
        for (Param p : ps) {
            sb.append("~2^").append(p.signal).append('^').append(p.name).append("^NA^").append(p.options.length);
            for (int i = 0; i < p.options.length; i++) {
                sb.append('&').append(p.options[i]).append('=').append(i);
            }
            sb.append('^').append(p.value).append("^1^1^0^0");
        }
        return sb.toString();
    }

    /** count|equip~signal~value|...| for the sigInfoN = "equip-signal" asked (StringParse.parseDebugItems) */
    private String multiSig(Map<String, String> f) {
        List<String> recs = new ArrayList<>();
        for (int i = 1; f.containsKey("sigInfo" + i); i++) {
            String[] es = f.get("sigInfo" + i).split("-");
            Param p = es.length == 2 ? params.get(es[1]) : null;
            if (p != null) {
                recs.add(es[0] + "~" + es[1] + "~" + p.value);
            }
        }
        return recs.size() + "|" + String.join("|", recs) + "|";
    }

    private String[] planeEquip(String id) {
        return planeEquips.stream().filter(e -> e[0].equals(id)).findFirst().orElse(null);
    }

    /** total|id~name~heightSpan~widthSpan~image~subEquipFlag~passFlag~typeId~intelligentFlag|... (SingleEquipment) */
    private String planeEquipList() {
        StringBuilder sb = new StringBuilder().append(planeEquips.size());
        for (String[] e : planeEquips) {
            sb.append('|').append(String.join("~", e[0], e[1], e[2], e[3], e[4], "0", "1", e[5], "1"));
        }
        return sb.toString();
    }

    /** id~name~heightSpan~widthSpan~image~subEquipFlag~typeId~row~col|... (LayoutDeviceBean) */
    private String planeViewDetails() {
        List<String> recs = new ArrayList<>();
        for (Map.Entry<String, String[]> placed : planeLayout.entrySet()) {
            String[] e = planeEquip(placed.getKey());
            recs.add(String.join("~", e[0], e[1], e[2], e[3], e[4], "0", e[5], placed.getValue()[0],
                    placed.getValue()[1]));
        }
        return String.join("|", recs);
    }

    /** id~typeId~name~fatherId~dispAsGroup~typeName|... (AllEquipsResponse, Equipment) */
    private String allEquips() {
        List<String> recs = new ArrayList<>();
        for (String[] e : planeEquips) {
            recs.add(String.join("~", e[0], e[5], e[1], e[6], "0", e[1]));
        }
        return String.join("|", recs);
    }

    /** The page a set action answers with on success, in the language of the request. */
    private static String done(HttpExchange ex) {
        String cookie = String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()));
        boolean chinese = cookie.replace(" ", "").contains("languageIndex=1");
        return "<script>alert(\"" + (chinese ? "\u8bbe\u7f6e\u6210\u529f" : "Setting succeeded") + "\");</script>";
    }

    /** count|typeId~typeName~0~attribute|... */
    private String equipTypes() {
        StringBuilder sb = new StringBuilder().append(equipTypes.size());
        for (String[] t : equipTypes) {
            sb.append('|').append(String.join("~", t));
        }
        return sb.append('|').toString();
    }

    /** count|portId~portName=0=pointPosId=pointName^0=pointId|... */
    private String accessPoints() {
        StringBuilder sb = new StringBuilder().append(accessPoints.size());
        for (String[] a : accessPoints) {
            sb.append('|').append(a[3]).append('~').append(a[4]).append("=0=").append(a[1]).append('=').append(a[2])
                    .append("^0=").append(a[0]);
        }
        return sb.append('|').toString();
    }

    /** count|n~name~type~typeName~point~pointName~port~portName~address~state|... */
    private String equipment() {
        StringBuilder sb = new StringBuilder().append(equipment.size());
        int i = 0;
        for (String[] e : equipment) {
            sb.append('|').append(++i).append('~').append(String.join("~", e));
        }
        return sb.append('|').toString();
    }

    /**
     * type 0 tests the link, 1 adds the device; para2 "type~id~point~pointPos~port~addr~addr~portPos~0~".
     * The reply "OK|job" names the job whose result get_find_equipinfo.asp?type=0&para1=job~0 gives.
     */
    private String findEquip(Map<String, String> f) {
        String[] p = f.getOrDefault("para2", "").split("~");
        if (p.length < 8) {
            return "ERR|";
        }
        String[] type = null;
        for (String[] t : equipTypes) {
            type = t[0].equals(p[0]) ? t : type;
        }
        String[] point = null;
        for (String[] a : accessPoints) {
            point = a[0].equals(p[2]) && a[3].equals(p[4]) ? a : point;
        }
        if (type == null || point == null) {
            return "ERR|";
        }
        String job = String.valueOf(jobs.size() + 1);
        if ("1".equals(f.get("type"))) {
            equipment.add(new String[] {type[1] + "-" + p[5], type[0], type[1], point[0], point[2], point[3], point[4],
                    p[5], "1"});
            jobs.put(job, "Device added");
        } else {
            jobs.put(job, "Connection succeeded");
        }
        return "OK|" + job;
    }

    /** OK|100|text for a finished job, ERR| for an unknown one. */
    private String findResult(Map<String, String> f) {
        String job = jobs.get(f.getOrDefault("para1", "").split("~")[0]);
        return job == null ? "ERR|" : "OK|100|" + job;
    }

    /**
     * funcType 1: the boot code "password|salt|second salt" (made once at random and kept),
     * 3: the activation state (0 waiting, 2 passed), 2: activation with the code in funcPara, passed
     * only when it is what the kept boot code derives to. Replies are "OK=funcType=value".
     */
    private String appOperate(Map<String, String> f) {
        String func = f.getOrDefault("funcType", "");
        switch (func) {
            case "1":
                site.computeIfAbsent("bootCode", k -> random() + "|" + random() + "|" + random());
                return "OK=" + func + "=" + site.get("bootCode");
            case "3":
                return "OK=" + func + "=" + site.get("activated");
            case "2":
                String[] boot = site.getOrDefault("bootCode", "").split("\\|");
                String expected = boot.length == 3 ? derive(boot[0], boot[1]) : null;
                if (expected == null || expected.isEmpty() || !expected.equals(f.get("funcPara"))) {
                    return "OK=" + func + "=ERR";
                }
                site.put("activated", "2");
                return "OK=" + func + "=OK";
            default:
                return "ERR=" + func + "=";
        }
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /**
     * The activation code a boot code derives to, by the app's own derivation in EccActivationTool
     * (its activation task's computeKey), as the device computes it; null without the app's classes.
     */
    private static String derive(String password, String salt) {
        try {
            Class<?> task = Class.forName("com.huawei.idcservice.util.EccActivationTool$ActivateTask");
            java.lang.reflect.Constructor<?> make = task.getDeclaredConstructor(Class.forName("android.app.Activity"));
            make.setAccessible(true);
            java.lang.reflect.Method computeKey = task.getDeclaredMethod("computeKey", String.class, String.class);
            computeKey.setAccessible(true);
            return (String) computeKey.invoke(make.newInstance((Object) null), password, salt);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** |count|group~group|... : each group of the kept parameters is one type, asked by its name */
    private String parameterTypes() {
        StringBuilder sb = new StringBuilder("|").append(groups().size());
        for (String group : groups().keySet()) {
            sb.append('|').append(group).append('~').append(group);
        }
        return sb.append('|').toString();
    }

    private Map<String, List<Param>> groups() {
        Map<String, List<Param>> g = new LinkedHashMap<>();
        for (Param p : new ArrayList<>(params.values())) {
            g.computeIfAbsent(p.group, k -> new ArrayList<>()).add(p);
        }
        return g;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static Map<String, String> parse(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) {
            return m;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }
    }

    /** Sends bytes as a file and marks the exchange as answered. */
    private static String bytes(HttpExchange ex, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().add("X-Sent", "1");
        ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }
        return "";
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
        if (front != null) {
            try {
                front.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
