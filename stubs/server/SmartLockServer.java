package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement server (stubs/server) for the app's backends, which cannot be had here: one small
 * HTTP server on loopback that keeps real state (Data) and computes each answer from the request.
 * It serves, under one base address:
 * <ul>
 * <li>api/  the merchant backend (ApiService), envelope Result_Api (MerchantApi)</li>
 * <li>wyf/  the WYF backend (WyfApiService), envelope Result_Api (MerchantApi)</li>
 * <li>lock/ the lock platform (LockApiService), envelope code/msg (LockPlatform)</li>
 * <li>face/compare (FaceCompareUtils), files/ (uploads and face pictures), download/ (APKs),
 * h5/index.html (the H5 home page), sms/inbox?mobile= (the text messages it "sent")</li>
 * </ul>
 * Start: {@code SmartLockServer.start(port)} (0 = any free port), or main(): port from the first
 * argument or the system property "smartlock.server", default 18080.
 */
public class SmartLockServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final Data data = new Data();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String url;
    private final MerchantApi merchantApi = new MerchantApi(this);
    private final LockPlatform lockPlatform = new LockPlatform(this);
    private final FaceCompare faceCompare = new FaceCompare(this);
    /** Paths whose next request answers with an HTTP error status (failNext). */
    private final Map<String, Integer> failures = new LinkedHashMap<>();

    private SmartLockServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        publishApp(37, "1.3.7", 0, "");
        // the lock stand-in's identity (stubs/lockdevice), and more locks as "serialNo=mac,..."
        addLock(System.getProperty("smartlock.lock.sn", "8800000000000001"), System.getProperty("smartlock.lock.mac", "C8:47:8C:00:00:01"));
        // the firmware it runs is the latest one for its hardware until another is published
        String firmware = System.getProperty("smartlock.lock.firmware", "3.2.0");
        byte[] image = new byte[8192];
        new java.util.Random(firmware.hashCode()).nextBytes(image);
        publishFirmware(System.getProperty("smartlock.lock.hardware", "1.0.0"), firmware, image);
        for (String entry : System.getProperty("smartlock.server.locks", "").split(",")) {
            String[] kv = entry.trim().split("=");
            if (kv.length == 2) {
                addLock(kv[0].trim(), kv[1].trim());
            }
        }
    }

    public static SmartLockServer start(int port) throws IOException {
        SmartLockServer server = new SmartLockServer(port);
        server.http.start();
        return server;
    }

    /** The base address, ending in "/". */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(System.getProperty("smartlock.server", "http://127.0.0.1:18080/")).getPort();
        SmartLockServer server = start(port);
        System.out.println("smart lock server on " + server.url());
    }

    // ------------------------------------------------------------------ what an operator does

    /** A person the platform knows before his first login: his real name and ID card number. */
    public synchronized void addAccount(String mobile, String realName, String identityCard) {
        Data.Account account = data.account(mobile);
        account.realName = realName;
        account.identityCard = identityCard;
    }

    /** A lock made at the factory: the app can then install and bind it. */
    public synchronized void addLock(String serialNo, String mac) {
        Data.Lock lock = new Data.Lock();
        lock.lockId = data.nextId++;
        lock.serialNo = serialNo.toUpperCase();
        lock.mac = mac.toUpperCase();
        lock.secretKey = Data.randomHex(6);
        lock.serverAddress = URI.create(url).getHost();
        lock.port = 5683;
        data.locks.put(lock.serialNo, lock);
    }

    /** The APK the update check offers (updateType 1 = forced); it is served under download/. */
    public synchronized void publishApp(int versionCode, String versionName, int updateType, String description) {
        Data.AppVersion app = new Data.AppVersion();
        app.versionCode = versionCode;
        app.versionName = versionName;
        app.updateType = updateType;
        app.description = description;
        app.url = url + "download/smartlock-" + versionName + ".apk";
        data.app = app;
    }

    /** The firmware offered to locks of a hardware version. */
    public synchronized void publishFirmware(String hardVer, String softVersion, byte[] image) {
        data.firmware.put(hardVer, new String[]{softVersion, java.util.Base64.getEncoder().encodeToString(image)});
    }

    public synchronized void addNotice(String title, String content) {
        Data.Notice notice = new Data.Notice();
        notice.id = data.nextId++;
        notice.title = title;
        notice.content = content;
        notice.releaseTime = System.currentTimeMillis();
        data.notices.add(0, notice);
    }

    /** A room of the H5 side; its check-in orders and co-residents follow. */
    public synchronized void addRoom(int roomId, String name) {
        Data.Room room = new Data.Room();
        room.roomId = roomId;
        room.name = name;
        data.rooms.put(roomId, room);
    }

    public synchronized void addCheckin(int id, int roomId, long memberId, String name, String identityCard, long startTime, long endTime) {
        Data.Checkin checkin = new Data.Checkin();
        checkin.id = id;
        checkin.roomId = roomId;
        checkin.memberId = memberId;
        checkin.name = name;
        checkin.identityCard = identityCard;
        checkin.startTime = startTime;
        checkin.endTime = endTime;
        data.checkins.put(id, checkin);
    }

    public synchronized int addUserRoom(int roomId, String name, String identityCard, String mobile) {
        Data.UserRoom userRoom = new Data.UserRoom();
        userRoom.userRoomId = data.nextId++;
        userRoom.roomId = roomId;
        userRoom.name = name;
        userRoom.identityCard = identityCard;
        userRoom.mobile = mobile;
        data.userRooms.put(userRoom.userRoomId, userRoom);
        return userRoom.userRoomId;
    }

    /** The back office disables a member's IC cards on a lock (isIcCode 20). */
    public synchronized void disableIcCard(String serialNo, String identityCard) {
        Data.Lock lock = data.lock(serialNo);
        Data.Member m = data.member(lock.serialNo, identityCard);
        m.isIcCode = 20;
        data.changed(lock, m);
    }

    /** The text messages sent to a mobile, oldest first. */
    public synchronized List<String> sms(String mobile) {
        List<String> inbox = data.smsInbox.get(mobile);
        return inbox == null ? new ArrayList<>() : new ArrayList<>(inbox);
    }

    /** The next request for path (e.g. "lock/lockbind") answers with this HTTP status and no body. */
    public synchronized void failNext(String path, int status) {
        failures.put(path, status);
    }

    private synchronized Integer failure(String path) {
        return failures.remove(path);
    }

    synchronized void sendSms(String mobile, String text) {
        data.smsInbox.computeIfAbsent(mobile, k -> new ArrayList<>()).add(text);
        System.out.println("[sms " + mobile + "] " + text);
    }

    /** Keeps a file and returns the address it is served at. */
    synchronized String store(byte[] bytes, String contentType, String extension) {
        String name = Data.randomHex(8) + extension;
        data.files.put(name, new Data.StoredFile(bytes, contentType));
        return url + "files/" + name;
    }

    // ------------------------------------------------------------------ HTTP

    /** One request: its parameters (query, form or multipart text), files and JSON body. */
    static class Req {
        String path;
        String token;
        String body = "";
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        Integer i(String name) {
            try {
                return Integer.valueOf(p(name));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        int i(String name, int def) {
            Integer value = i(name);
            return value == null ? def : value;
        }
    }

    /** An answer that is not JSON with status 200. */
    static class Resp {
        final int status;
        final String contentType;
        final byte[] bytes;

        Resp(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Resp text(int status, String text) {
            return new Resp(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = read(ex);
            Integer status = failure(req.path);
            Object answer = status != null ? new Resp(status, "text/plain", new byte[0]) : route(req);
            resp = answer instanceof Resp ? (Resp) answer
                    : new Resp(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.status, resp.bytes.length == 0 ? -1 : resp.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.bytes);
        }
    }

    private Object route(Req req) {
        String path = req.path;
        if (path.startsWith("api/")) {
            return merchantApi.handle(path.substring(4), req, false);
        } else if (path.startsWith("wyf/")) {
            return merchantApi.handle(path.substring(4), req, true);
        } else if (path.startsWith("lock/")) {
            return lockPlatform.handle(path.substring(5), req);
        } else if (path.equals("face/compare")) {
            return faceCompare.compare(req);
        } else if (path.startsWith("files/")) {
            synchronized (this) {
                Data.StoredFile file = data.files.get(path.substring(6));
                return file == null ? Resp.text(404, "no such file") : new Resp(200, file.contentType, file.bytes);
            }
        } else if (path.startsWith("download/smartlock-") && path.endsWith(".apk")) {
            String versionName = path.substring("download/smartlock-".length(), path.length() - 4);
            return new Resp(200, "application/vnd.android.package-archive", apk(versionName));
        } else if (path.equals("h5/index.html")) {
            return new Resp(200, "text/html; charset=utf-8", H5_PAGE.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("sms/inbox")) {
            return Resp.text(200, String.join("\n", sms(req.p("mobile"))));
        }
        return Resp.text(404, "not found: " + path);
    }

    /** The APK file of a version: a zip holding a text that names the version. */
    private static byte[] apk(String versionName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
            zip.write(("smartlock " + versionName).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        URI uri = ex.getRequestURI();
        req.path = uri.getPath().replaceFirst("^/+", "");
        req.token = ex.getRequestHeaders().getFirst("x-client-token");
        parseForm(uri.getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else {
            req.body = new String(body, StandardCharsets.UTF_8);
        }
        return req;
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.merge(name, value, (a, b) -> a + "," + b);
        }
    }

    /** Splits a multipart body at the boundary; parts with a file name go to files. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                req.files.put(name, content);
                req.params.put(name + ".filename", fileName);
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The H5 home page (WebActivity): what the person does there reaches the app through vtJsBridge. */
    private static final String H5_PAGE = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
            + "<title>智能锁</title></head>\n<body>\n<h2>智能锁</h2>\n"
            + "<p><input id=\"mobile\" placeholder=\"手机号\"> <button onclick=\"sendCode()\">获取验证码</button></p>\n"
            + "<p><input id=\"code\" placeholder=\"验证码\"> <button onclick=\"login()\">登录</button></p>\n"
            + "<p><button onclick=\"vtJsBridge.takePhoto()\">拍照</button> "
            + "<button onclick=\"vtJsBridge.scanCameraSN()\">扫描摄像头</button></p>\n"
            + "<p id=\"msg\"></p>\n<script>\n"
            + "function $(id){return document.getElementById(id);}\n"
            + "function sendCode(){fetch('../api/sms/sendLoginSmsCode/'+$('mobile').value).then(r=>r.json())"
            + ".then(r=>$('msg').innerText=r.description);}\n"
            + "function login(){fetch('../api/login',{method:'POST',headers:{'Content-Type':'application/x-www-form-urlencoded'},"
            + "body:'mobile='+$('mobile').value+'&validCode='+$('code').value}).then(r=>r.json()).then(r=>{$('msg').innerText=r.description;"
            + "if(r.status=='SUCCESS'){var u=r.t;vtJsBridge.setLoginInfo(u.accessToken,u.merchantId,u.mobile,Number(u.expiresIn),u.realName,u.identityCard);}});}\n"
            + "function fileUpload(url){$('msg').innerText=url;}\n"
            + "function scanCameraSNResult(sn){$('msg').innerText=sn;}\n"
            + "</script>\n</body></html>\n";
}
