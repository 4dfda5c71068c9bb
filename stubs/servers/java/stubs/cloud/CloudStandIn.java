/*
 * Runs a loopback TLS socket server whose daemon accept thread hands each connection to its own
 * daemon thread. There, serve reads the request line and headers (names lower-cased), answers "GET
 * /tools/" paths with a small HTML page, and otherwise reads the chunked or Content-Length body
 * and parses it as a multipart or URL-encoded form. handle then picks the command from the "Cmd"
 * field, matched case-insensitively. It runs inside synchronized(this), the same monitor that the
 * public seeding and inspection methods lock, so tests and connections never touch the in-memory
 * state at once. write sends every reply as "200 OK" with the result in the CODE header and closes
 * the connection. close clears the running flag before closing the socket, so the accept loop
 * exits without retrying.
 */
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the project cloud server, used by tests and the start runner only; not part of the app.
 *
 * A small HTTPS server on 127.0.0.1 that answers the form POSTs of the app's cloud client
 * (sendler.SendlerImpI) the way that client parses them: the reply code and the other values in
 * exact-case headers (CODE, CMD, DESCRIPTION, totalNumber, DownloadFileName, crc), a JSON body or,
 * for downloads, the file bytes. It is a plain socket server rather than com.sun.net.httpserver,
 * because that one rewrites header names ("CODE" becomes "Code") and the client looks them up
 * case-sensitively.
 *
 * It keeps in memory: the projects (seeded from a JSON file, an array of project objects in the
 * GetProjectListPaging reply form; a project may also carry its region offices "regionOffices", the
 * getRegionOffice task, and its auditors "huaWeiAuditors"), terminal registrations (with an
 * extension request), uploaded files per project, common files, app versions, terminal points and
 * their log, stations and submitted checks (one per project, site and standard, with their audit
 * status and history; audit(...) approves or rejects one).
 * It issues NO licence: every DownloadTerminalLicenseByRSA2048Command is answered with code 30
 * (rejected) and no licence content.
 *
 * Certificate: stubs/servers/cloud/server.p12 (self-signed for 127.0.0.1, password "standin");
 * its public part stubs/servers/cloud/server.cer is what the app must trust.
 */
public final class CloudStandIn implements AutoCloseable {
    public static final File CERT_DIR = new File("stubs/servers/cloud");
    public static final File SERVER_CER = new File(CERT_DIR, "server.cer");

    private static final int CODE_OK = 0;
    private static final int CODE_NOT_REGISTERED = 8;
    /** DelayTerminalPeriod: the extension request is taken (ProjectFragment, ProjectInfoActivity). */
    private static final int CODE_DELAY_REQUESTED = 17;
    private static final int CODE_REJECTED = 30;

    private final Gson gson = new Gson();
    private final JsonArray projects = new JsonArray();
    /** projectId -> registration form fields of the terminal */
    private final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
    /** projectId -> fileName -> bytes */
    private final Map<String, Map<String, byte[]>> files = new LinkedHashMap<>();
    private final Map<String, String> fileTypes = new LinkedHashMap<>();
    /** common files: name -> bytes */
    private final Map<String, byte[]> commonFiles = new LinkedHashMap<>();
    private final JsonArray appVersions = new JsonArray();
    private final JsonArray points = new JsonArray();
    private final JsonArray pointLog = new JsonArray();
    private final JsonArray stations = new JsonArray();
    private final JsonArray checks = new JsonArray();

    private final ServerSocket serverSocket;
    private final Thread acceptThread;
    private volatile boolean running = true;

    /** Installs the stand-in's certificate where the app reads the server certificate. */
    public static void installCertificate(String path) throws IOException {
        File cer = new File(path);
        cer.getParentFile().mkdirs();
        Files.copy(SERVER_CER.toPath(), cer.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Starts on a free loopback port. seedFile: JSON array of project objects (may be null).
     */
    public static CloudStandIn start(File seedFile) throws Exception {
        return new CloudStandIn(seedFile, 0);
    }

    private CloudStandIn(File seedFile, int port) throws Exception {
        if (seedFile != null) {
            String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                projects.add(e);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(CERT_DIR, "server.p12"))) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        serverSocket = ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "cloud-stand-in");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Adds an app version offered by CheckAppVersion / DownloadAppSoftware. */
    public synchronized void addAppVersion(String versionName, String versionCode, boolean forced, byte[] apk) {
        JsonObject v = new JsonObject();
        v.addProperty("update", "upgrade");
        v.addProperty("softwareInfoForceReplaceFlag", forced ? "1" : "0");
        v.addProperty("fileType", "upgrade");
        v.addProperty("versionName", versionName);
        v.addProperty("versionCode", versionCode);
        v.addProperty("softwareName", "app-" + versionName + ".apk");
        v.addProperty("fileName", "app-" + versionName + ".apk");
        v.addProperty("crc", crc(apk));
        v.addProperty("fileSize", String.valueOf(apk.length));
        appVersions.add(v);
        commonFiles.put("app-" + versionName + ".apk", apk);
    }

    /** Adds a common file listed by GetCommonFileList. */
    public synchronized void addCommonFile(String name, String type, String product, String version, byte[] data) {
        commonFiles.put(name, data);
        fileTypes.put("common/" + name, type + "|" + product + "|" + version);
    }

    /** Files uploaded for a project: file name -> bytes (for assertions). */
    public synchronized Map<String, byte[]> uploadedFiles(String projectId) {
        return new LinkedHashMap<>(files.getOrDefault(projectId, new LinkedHashMap<>()));
    }

    /** Adds a record returned by GetProjectTerminalPoint. */
    public synchronized void addPoint(JsonObject point) {
        points.add(point);
    }

    /** Adds a record returned by GetTerminalPointOperationRecord. */
    public synchronized void addPointLog(JsonObject record) {
        pointLog.add(record);
    }

    /** Terminal registrations the server holds, by project. */
    public synchronized Map<String, Map<String, String>> registrations() {
        return new LinkedHashMap<>(registrations);
    }

    /** Submitted checks (commitSitePermitFile forms). */
    public synchronized JsonArray checks() {
        return checks.deepCopy();
    }

    @Override
    public void close() throws IOException {
        running = false;
        serverSocket.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(() -> serve(s), "cloud-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        int code;
        String cmd;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String contentType = "application/json;charset=UTF-8";
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) {
                    headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
                }
            }
            if (requestLine.startsWith("GET /tools/")) {
                // the engineering calculator pages of the file host: one small page for every name
                String name = requestLine.split(" ")[1].split("/")[2];
                Reply page = new Reply();
                page.contentType = "text/html;charset=UTF-8";
                page.body = ("<!DOCTYPE html><html><head><title>" + name + "</title></head><body><h1>" + name
                        + "</h1><p>Calculator page of the stand-in file host.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                write(s.getOutputStream(), page);
                return;
            }
            byte[] body = readBody(in, headers);
            Map<String, String> form = new LinkedHashMap<>();
            Map<String, byte[]> parts = new LinkedHashMap<>();
            Map<String, String> partNames = new LinkedHashMap<>();
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/")) {
                parseMultipart(body, type, form, parts, partNames);
            } else {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
            }
            Reply reply;
            synchronized (this) {
                reply = handle(form, parts, partNames);
            }
            write(s.getOutputStream(), reply);
        } catch (IOException e) {
            // connection dropped by the client
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                out.write(b);
            }
        }
        if (b == -1 && out.size() == 0) {
            return null;
        }
        return out.toString("ISO-8859-1");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    readLine(in);
                    break;
                }
                out.write(readN(in, n));
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            out.write(readN(in, Integer.parseInt(headers.get("content-length"))));
        }
        return out.toByteArray();
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(buf, off, n - off);
            if (r < 0) {
                throw new IOException("short body");
            }
            off += r;
        }
        return buf;
    }

    private static void parseUrlEncoded(String text, Map<String, String> form) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(k, v);
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> form,
                                       Map<String, byte[]> parts, Map<String, String> partNames) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                parts.put(name, content);
                partNames.put(name, fileName);
            } else if (name != null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        String marker = key + "=\"";
        int i = head.indexOf("; " + marker);
        if (i < 0) {
            return null;
        }
        i += 2 + marker.length();
        return head.substring(i, head.indexOf('"', i));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void write(OutputStream out, Reply r) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 200 OK\r\n");
        sb.append("CODE: ").append(r.code).append("\r\n");
        if (r.cmd != null) {
            sb.append("CMD: ").append(r.cmd).append("\r\n");
        }
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("Content-Type: ").append(r.contentType).append("\r\n");
        sb.append("Content-Length: ").append(r.body.length).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.write(r.body);
        out.flush();
    }

    // ---------------------------------------------------------------- commands

    private static String field(Map<String, String> form, String... keys) {
        for (String k : keys) {
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (e.getKey().equalsIgnoreCase(k) && e.getValue() != null) {
                    return e.getValue();
                }
            }
        }
        return "";
    }

    private Reply json(String cmd, int code, Object body) {
        Reply r = new Reply();
        r.code = code;
        r.cmd = cmd;
        r.body = (body instanceof String ? (String) body : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private Reply handle(Map<String, String> form, Map<String, byte[]> parts, Map<String, String> partNames) {
        String cmd = field(form, "Cmd");
        String projectId = field(form, "ProjectId");
        switch (cmd) {
            case "GetProjectListPaging":
                return json(cmd, CODE_OK, projects);
            case "SdtrpProjectCheck": {
                // the projects this terminal registered, in the form SdtrpProjectQueryRespCommand
                // reads; "COMPLETE": registration done (the licence is still asked for separately),
                // "DEFERING": an extension was asked for
                JsonArray mine = new JsonArray();
                for (JsonElement e : projects) {
                    String id = e.getAsJsonObject().get("projectID").getAsString();
                    Map<String, String> reg = registrations.get(id);
                    if (reg == null) {
                        continue;
                    }
                    JsonObject p = new JsonObject();
                    p.addProperty("projectId", id);
                    p.addProperty("projectName", e.getAsJsonObject().get("projectProjectName").getAsString());
                    p.addProperty("status", status(reg));
                    p.addProperty("terminalName", field(reg, "TerminalName"));
                    p.addProperty("subContractor", field(reg, "subContractor"));
                    p.addProperty("subContractorCompany", field(reg, "subContractorCompany"));
                    p.addProperty("userAccount", field(reg, "userAccount"));
                    p.addProperty("userName", field(reg, "userName"));
                    p.addProperty("phoneno", field(reg, "phoneno"));
                    mine.add(p);
                }
                return json(cmd, CODE_OK, mine);
            }
            case "DownloadTerminalLicenseByRSA2048Command": {
                JsonObject reason = new JsonObject();
                reason.addProperty("terminalRejectReason", "licences are not issued by this stand-in");
                int code = registrations.containsKey(projectId) ? CODE_REJECTED : CODE_NOT_REGISTERED;
                Reply r = json(cmd, code, reason);
                r.headers.put("DESCRIPTION", "rejected");
                return r;
            }
            case "RegisterTerminal":
            case "NewRegisterTerminal": {
                if (!knownProject(projectId)) {
                    return json(cmd, CODE_NOT_REGISTERED, "[]");
                }
                registrations.put(projectId, new LinkedHashMap<>(form));
                storeParts(projectId, form, parts, partNames);
                return json(cmd, CODE_OK, "[]");
            }
            case "QueryTerminalRegistrationInfo": {
                // the registered values under the keys RegisterInfoRespCommand reads
                Map<String, String> reg = registrations.get(projectId);
                JsonArray list = new JsonArray();
                if (reg != null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("terminalUserName", field(reg, "userName"));
                    info.addProperty("terminalPhoneNo", field(reg, "phoneno"));
                    info.addProperty("terminalSubContractorCompany", field(reg, "subContractorCompany"));
                    info.addProperty("terminalStatus", status(reg));
                    list.add(info);
                }
                return json(cmd, reg == null ? CODE_NOT_REGISTERED : CODE_OK, list);
            }
            case "DeleteTerminalRegisterInfo":
                return json(cmd, registrations.remove(projectId) == null ? CODE_NOT_REGISTERED : CODE_OK, "[]");
            case "DelayTerminalPeriod": {
                // the request stays on the registration, which the project check then reports as
                // "DEFERING"; it grants no licence
                Map<String, String> reg = registrations.get(projectId);
                if (reg == null) {
                    return json(cmd, CODE_NOT_REGISTERED, "[]");
                }
                reg.put("status", "DEFERING");
                return json(cmd, CODE_DELAY_REQUESTED, "[]");
            }
            case "Upload":
            case "UploadSitePermitFile": {
                storeParts(projectId, form, parts, partNames);
                return json(cmd, parts.isEmpty() ? CODE_NOT_REGISTERED : CODE_OK, "[]");
            }
            case "GetFileList": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, byte[]> f : files.getOrDefault(projectId, new LinkedHashMap<>()).entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("filePcProjectId", projectId);
                    o.addProperty("filePcFileName", f.getKey());
                    o.addProperty("filePcFileType", fileTypes.getOrDefault(projectId + "/" + f.getKey(), ""));
                    list.add(o);
                }
                Reply r = json(cmd, CODE_OK, list);
                r.headers.put("totalNumber", String.valueOf(list.size()));
                return r;
            }
            case "Download": {
                String name = field(form, "FileName");
                byte[] data = files.getOrDefault(projectId, new LinkedHashMap<>()).get(name);
                return stream(cmd, name, data);
            }
            case "DownloadCommonFile":
                return stream(cmd, field(form, "FileName"), commonFiles.get(field(form, "FileName")));
            case "DownloadAppSoftware": {
                String id = field(form, "softwareId");
                for (int i = appVersions.size() - 1; i >= 0; i--) {
                    JsonObject v = appVersions.get(i).getAsJsonObject();
                    if (id.isEmpty() || id.equals(v.get("versionCode").getAsString())) {
                        String name = v.get("fileName").getAsString();
                        return stream(cmd, name, commonFiles.get(name));
                    }
                }
                return stream(cmd, "", null);
            }
            case "CheckAppVersion": {
                JsonArray newest = new JsonArray();
                if (appVersions.size() > 0) {
                    newest.add(appVersions.get(appVersions.size() - 1));
                }
                return json(cmd, CODE_OK, newest);
            }
            case "GetCommonFileList": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> t : fileTypes.entrySet()) {
                    if (!t.getKey().startsWith("common/")) {
                        continue;
                    }
                    String name = t.getKey().substring(7);
                    String[] tpv = t.getValue().split("\\|", -1);
                    JsonObject o = new JsonObject();
                    o.addProperty("commonFileFileName", name);
                    o.addProperty("commonFileFileType", tpv[0]);
                    o.addProperty("commonFileProductName", tpv[1]);
                    o.addProperty("commonFileProduct", tpv[1]);
                    o.addProperty("commonFileVersion", tpv[2]);
                    o.addProperty("commonFileID", String.valueOf(list.size() + 1));
                    o.addProperty("commonFileCrc", crc(commonFiles.get(name)));
                    list.add(o);
                }
                Reply r = json(cmd, CODE_OK, list);
                r.headers.put("totalNumber", String.valueOf(list.size()));
                return r;
            }
            case "GetProjectTerminalPoint":
                return json(cmd, CODE_OK, points);
            case "GetTerminalPointOperationRecord": {
                // the records of the asking terminal in the project asked for
                JsonArray records = new JsonArray();
                for (JsonElement e : pointLog) {
                    JsonObject r = e.getAsJsonObject();
                    if (value(r, "terminalDeviceId").equals(field(form, "DeviceID")) && value(r, "projectId").equals(projectId)) {
                        records.add(r);
                    }
                }
                return json(cmd, CODE_OK, records);
            }
            case "GetStation":
                return json(cmd, CODE_OK, stations);
            case "AddStation":
            case "UpdateStation": {
                JsonObject st = new JsonObject();
                st.addProperty("projectId", field(form, "projectId"));
                st.addProperty("stationName", field(form, "stationName"));
                st.addProperty("itemId", field(form, "itemId").isEmpty() ? String.valueOf(stations.size() + 1) : field(form, "itemId"));
                stations.add(st);
                return json(cmd, CODE_OK, "[]");
            }
            case "commitSitePermitFile": {
                // one check per project, site and standard: a new submission replaces the old one
                // and starts its audit ("1": being approved), with a "submit audit" record
                JsonObject check = gson.toJsonTree(form).getAsJsonObject();
                JsonObject old = check(form);
                check.addProperty("status", "1");
                check.add("historyRecord", old == null ? new JsonArray() : old.getAsJsonArray("historyRecord"));
                check.getAsJsonArray("historyRecord").add(auditRecord("Auditing", "submit audit", field(form, "userName"), ""));
                if (old != null) {
                    checks.remove(old);
                }
                checks.add(check);
                return json(cmd, CODE_OK, "[]");
            }
            case "GetApproversInfos": {
                // the check of this project, site and standard: its status and audit history
                // (RefreshCheckRespCommand reads "status" and "historyRecord")
                JsonArray found = new JsonArray();
                if (check(form) != null) {
                    found.add(check(form));
                }
                return json(cmd, CODE_OK, found);
            }
            case "getRegionOffice":
            case "GetProjectAndAppInfoCommand": {
                // the project's seeded region offices ("regionOffices") or auditors
                // ("huaWeiAuditors"), in the html form the booking and site screens parse
                JsonObject project = project(projectId);
                if (project == null) {
                    return json(cmd, CODE_NOT_REGISTERED, "[]");
                }
                JsonElement regions = project.has("regionOffices") ? project.get("regionOffices") : new JsonArray();
                JsonObject info = new JsonObject();
                info.add("huaWeiAuditors", project.has("huaWeiAuditors") ? project.get("huaWeiAuditors") : new JsonArray());
                return json(cmd, CODE_OK, "<p>CMD: " + cmd + "</p><p>CODE: 0</p><p>DESCRIPTION: SUCCESS</p><p>Task: "
                        + gson.toJson("getRegionOffice".equals(cmd) ? regions : info) + "</p>");
            }
            case "addPrivacyAndSecurity":
            case "AddProduceData":
            case "appraisalInfoCommand":
                return json(cmd, CODE_OK, "[]");
            default: {
                Reply r = json(cmd, 1, "[]");
                r.headers.put("DESCRIPTION", "unknown command");
                return r;
            }
        }
    }

    /**
     * Approves (status "7") or rejects (status "0") the submitted check of a site, as an auditor
     * does on the server; false when no such check was submitted.
     */
    public synchronized boolean audit(String projectId, String siteName, String standard, boolean pass,
                                      String auditor, String comment) {
        Map<String, String> key = new LinkedHashMap<>();
        key.put("projectId", projectId);
        key.put("siteName", siteName);
        key.put("standard", standard);
        JsonObject check = check(key);
        if (check == null) {
            return false;
        }
        check.addProperty("status", pass ? "7" : "0");
        check.getAsJsonArray("historyRecord").add(auditRecord(pass ? "AuditFinish" : "AuditReject",
                pass ? "audit pass" : "audit reject", auditor, comment));
        return true;
    }

    /** The kept check of the form's project, site and standard, or null. */
    private JsonObject check(Map<String, String> form) {
        for (JsonElement e : checks) {
            JsonObject c = e.getAsJsonObject();
            if (value(c, "projectId").equals(field(form, "projectId")) && value(c, "siteName").equals(field(form, "siteName"))
                    && value(c, "standard").equals(field(form, "standard"))) {
                return c;
            }
        }
        return null;
    }

    private String value(JsonObject check, String key) {
        Map<String, String> form = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : check.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                form.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return field(form, key);
    }

    private static JsonObject auditRecord(String taskStatus, String result, String by, String comment) {
        java.util.Date now = new java.util.Date();
        JsonObject r = new JsonObject();
        r.addProperty("sitePermitFileAuditLogTASKSTATUS", taskStatus);
        r.addProperty("sitePermitFileAuditLogAUDITCOMMENT", comment);
        r.addProperty("sitePermitFileAuditLogAUDITBY", by);
        r.addProperty("sitePermitFileAuditLogAUDITRESULT", result);
        r.addProperty("sitePermitFileAuditLogAUDITDATE", new java.text.SimpleDateFormat("yyyy-MM-dd").format(now));
        r.addProperty("sitePermitFileAuditLogAUDITTIME", new java.text.SimpleDateFormat("HH:mm:ss").format(now));
        return r;
    }

    private boolean knownProject(String projectId) {
        return project(projectId) != null;
    }

    private JsonObject project(String projectId) {
        for (JsonElement e : projects) {
            if (projectId.equals(e.getAsJsonObject().get("projectID").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The registration's state as the server reports it: "DEFERING" once an extension was asked for. */
    private static String status(Map<String, String> reg) {
        return reg.containsKey("status") ? reg.get("status") : "COMPLETE";
    }

    private void storeParts(String projectId, Map<String, String> form, Map<String, byte[]> parts,
                            Map<String, String> partNames) {
        for (Map.Entry<String, byte[]> p : parts.entrySet()) {
            String name = field(form, "FileName");
            if (name.isEmpty()) {
                name = partNames.get(p.getKey());
            }
            files.computeIfAbsent(projectId, k -> new LinkedHashMap<>()).put(name, p.getValue());
            fileTypes.put(projectId + "/" + name, field(form, "FileType"));
        }
    }

    private Reply stream(String cmd, String name, byte[] data) {
        Reply r = new Reply();
        r.cmd = cmd;
        if (data == null) {
            r.code = CODE_NOT_REGISTERED;
            return r;
        }
        r.code = CODE_OK;
        r.contentType = "application/octet-stream";
        r.headers.put("DownloadFileName", name);
        r.headers.put("crc", crc(data));
        r.headers.put("totalNumber", String.valueOf(data.length));
        r.body = data;
        return r;
    }

    private static String crc(byte[] data) {
        CRC32 c = new CRC32();
        if (data != null) {
            c.update(data);
        }
        return Long.toHexString(c.getValue());
    }

    /** Adds a file to a project's file list (GetFileList, Download), as an upload to the project leaves it. */
    public synchronized void addProjectFile(String projectId, String name, String type, byte[] data) {
        files.computeIfAbsent(projectId, k -> new LinkedHashMap<>()).put(name, data);
        fileTypes.put(projectId + "/" + name, type);
    }

    /** Lists the projects as held (for assertions). */
    public synchronized List<String> projectIds() {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : projects) {
            ids.add(e.getAsJsonObject().get("projectID").getAsString());
        }
        return ids;
    }
}
