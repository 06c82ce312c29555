package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stubs/server): the merchant backend (api/) and the WYF backend (wyf/). Each
 * answer is the envelope {status, description, text, serverTime, t}; a request without a known
 * session token gets status TOKEN_INVALID.
 */
class MerchantApi {
    private static final long SESSION_SECONDS = 7 * 24 * 3600;
    private static final long CODE_MILLIS = 5 * 60 * 1000;

    private final SmartLockServer server;
    private final Data data;

    MerchantApi(SmartLockServer server) {
        this.server = server;
        this.data = server.data;
    }

    static Map<String, Object> ok(Object t) {
        Map<String, Object> answer = envelope("SUCCESS", "成功");
        answer.put("t", t);
        return answer;
    }

    static Map<String, Object> fail(String description) {
        return envelope("FAIL", description);
    }

    private static Map<String, Object> envelope(String status, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("description", description);
        answer.put("text", description);
        answer.put("serverTime", System.currentTimeMillis());
        return answer;
    }

    Object handle(String path, SmartLockServer.Req r, boolean wyf) {
        synchronized (server) {
            // 不需要登录的接口
            if (path.equals("home/getSystemTime")) {
                return ok(System.currentTimeMillis());
            } else if (path.startsWith("sms/sendLoginSmsCode/")) {
                return sendCode(path.substring("sms/sendLoginSmsCode/".length()));
            } else if (path.equals("login")) {
                return login(r.p("mobile"), r.p("validCode"));
            } else if (path.equals("update/getLatestAPP")) {
                return ok(data.app);
            } else if (path.equals("update/getLatestFirmware")) {
                String[] firmware = data.firmware.get(r.p("hardVer"));
                return ok(firmware == null ? null : map("softVersion", firmware[0], "file", firmware[1]));
            }
            Data.Session session = r.token == null ? null : data.sessions.get(r.token);
            if (session == null || session.expiresAt < System.currentTimeMillis()) {
                return envelope("TOKEN_INVALID", "登录失效，请重新登录");
            }
            Data.Account account = session.account;
            return wyf ? wyf(path, r) : merchant(path, r, account);
        }
    }

    // ------------------------------------------------------------------ login

    private Object sendCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            return fail("手机号格式错误");
        }
        String code = String.format("%06d", Data.RANDOM.nextInt(1000000));
        data.smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_MILLIS)});
        server.sendSms(mobile, "您的验证码是" + code + "，5分钟内有效。");
        return ok(null);
    }

    /** Whether the code is the one last sent to the mobile and still valid; used codes are gone. */
    private boolean checkCode(String mobile, String code) {
        String[] sent = data.smsCodes.get(mobile);
        boolean valid = sent != null && sent[0].equals(code) && Long.parseLong(sent[1]) > System.currentTimeMillis();
        if (valid) {
            data.smsCodes.remove(mobile);
        }
        return valid;
    }

    private Object login(String mobile, String code) {
        if (!checkCode(mobile, code)) {
            return fail("验证码错误或已过期");
        }
        Data.Account account = data.account(mobile);
        Data.Session session = new Data.Session();
        session.account = account;
        session.expiresAt = System.currentTimeMillis() + SESSION_SECONDS * 1000;
        String token = Data.randomHex(16);
        data.sessions.put(token, session);
        return ok(map("id", account.id, "accessToken", token, "merchantId", account.merchantId, "mobile", account.mobile,
                "expiresIn", String.valueOf(SESSION_SECONDS), "realName", account.realName, "identityCard", account.identityCard));
    }

    // ------------------------------------------------------------------ api/

    private Object merchant(String path, SmartLockServer.Req r, Data.Account account) {
        Data.Lock lock = data.lock(r.p("serialNo"));
        boolean own = lock != null && account.merchantId.equals(lock.merchantId);
        switch (path) {
            case "merchant/modifyMobile": {
                String mobile = r.p("mobile");
                if (!checkCode(mobile, r.p("validCode"))) {
                    return fail("验证码错误或已过期");
                }
                if (data.accounts.containsKey(mobile)) {
                    return fail("该手机号已被使用");
                }
                data.accounts.remove(account.mobile);
                account.mobile = mobile;
                data.accounts.put(mobile, account);
                return ok(null);
            }
            case "home/banner":
                return ok(map("smartLocks", banner(account), "lastNoticeReleaseTime",
                        data.notices.isEmpty() ? null : data.notices.get(0).releaseTime));
            case "home/smartlock/page":
                return ok(page(account, r));
            case "smartlock/checkBind":
                if (lock == null) {
                    return fail("门锁不存在");
                }
                return lock.merchantId == null ? ok(null) : fail("门锁已绑定");
            case "smartlock/initInstall":
                if (lock == null) {
                    return fail("门锁不存在");
                }
                if (lock.merchantId != null && !own) {
                    return fail("门锁已被其他商户绑定");
                }
                lock.merchantId = account.merchantId;
                lock.installTime = System.currentTimeMillis();
                return ok(map("serialNo", lock.serialNo, "installTime", lock.installTime));
            case "notice/search":
                return ok(rows(data.notices, r));
            case "member/querySmartlockByIdentityCode":
                for (int i = data.members.size() - 1; i >= 0; i--) {
                    Data.Member m = data.members.get(i);
                    Data.Lock of = data.lock(m.serialNo);
                    if (m.identityCard.equalsIgnoreCase(r.p("identityCard")) && account.merchantId.equals(of.merchantId)) {
                        return ok(map("id", m.memberId, "serialNo", of.serialNo, "district", of.district, "doorNo", of.doorNo));
                    }
                }
                return fail("未查询到该住户");
            case "unlockrecord/multivalid/photo/search":
                return ok(map("rows", photos(r.i("recordId", 0), account)));
            default:
                break;
        }
        // 以下接口针对本商户的一把门锁
        if (!own) {
            return fail("门锁不存在");
        }
        switch (path) {
            case "smartlock/banner":
                return ok(map("banner", show(lock)));
            case "smartlock/getInitInfo":
                return ok(map("mac", lock.mac, "secretKey", lock.secretKey, "serverIp", lock.serverAddress,
                        "post", String.valueOf(lock.port), "serverType", lock.serverType));
            case "smartlock/changeAddress": {
                String[] parts = r.p("address").split("\\s+", 2);
                lock.district = parts[0];
                lock.doorNo = parts.length > 1 ? parts[1] : "";
                return ok(null);
            }
            case "smartlock/changeFrequency": {
                Integer mode = r.i("frequencyMode");
                Integer frequency = r.i("frequency");
                if (mode == null || frequency == null || frequency < 0 || !(mode == 0 || mode == 10 || mode == 20 || mode == 30)) {
                    return fail("参数错误");
                }
                lock.frequency = frequency;
                lock.frequencyMode = mode;
                lock.authUpdateTime = System.currentTimeMillis();
                return ok(null);
            }
            case "merchant/smartlock/changeInfo":
                lock.pinCode = r.p("pinCode");
                lock.fingerprintCode = r.p("fingerprintCode");
                lock.icCode = r.p("icCode");
                return ok(null);
            case "smartlock/allModifyValidAuthor": {
                Long since = Data.parseTime(r.p("updateTime"));
                List<Data.Member> list = new ArrayList<>();
                for (Data.Member m : data.members(lock.serialNo)) {
                    if (since == null || m.updateTime > since) {
                        list.add(m);
                    }
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Data.Member m : list) {
                    rows.add(map("userId", m.memberId, "isPinCode", m.isPinCode, "pinCode", m.pinCode,
                            "isFingerprintCode", m.isFingerprintCode, "fingerprintCode", m.fingerprintCode,
                            "isIcCode", m.isIcCode, "icCode", m.icCode, "idCode", m.idCode, "status", m.status,
                            "useStartTime", m.useStartTime, "useEndTime", m.useEndTime,
                            "authenticationTime", m.authenticationTime, "nextVerifyTime", m.nextVerifyTime,
                            "frequency", m.frequency, "frequencyMode", m.frequencyMode, "userType", m.userType));
                }
                return ok(map("list", rows, "updateTime", lock.authUpdateTime));
            }
            case "unlockrecord/search":
                return ok(rows(search(lock, r), r));
            case "unlockrecord/multivalid/search":
                return ok(rows(pairs(search(lock, r)), r));
            case "unlockrecord/upload":
                return upload(lock, r);
            case "member/search": {
                List<Data.Member> list = new ArrayList<>();
                for (Data.Member m : data.members(lock.serialNo)) {
                    if (contains(r.p("key"), m.realName, m.identityCard, m.mobile)) {
                        list.add(m);
                    }
                }
                return ok(rows(list, r));
            }
            case "member/getAuthor": {
                Data.Member m = data.member(lock.serialNo, r.p("identityCard"));
                return m == null ? fail("该住户未授权此门锁") : ok(m);
            }
            case "member/smartlock/changeInfo": {
                for (Data.Member m : data.members(lock.serialNo)) {
                    if (m.memberId == r.i("memberId", -1)) {
                        m.pinCode = r.p("pinCode");
                        m.fingerprintCode = r.p("fingerprintCode");
                        m.icCode = r.p("icCode");
                        m.idCode = r.p("idCode");
                        data.changed(lock, m);
                        return ok(null);
                    }
                }
                return fail("成员不存在");
            }
            default:
                return SmartLockServer.Resp.text(404, "not found: api/" + path);
        }
    }

    private Map<String, Object> banner(Data.Account account) {
        int[] vol = new int[5];
        int total = 0;
        int used = 0;
        int disabled = 0;
        for (Data.Lock lock : data.locks.values()) {
            if (account.merchantId.equals(lock.merchantId)) {
                total++;
                used += lock.status == 20 ? 1 : 0;
                disabled += lock.status == 90 ? 1 : 0;
                vol[Math.max(0, Math.min(4, lock.vol / 20))]++;
            }
        }
        return map("totalQuantity", total, "usedQuantity", used, "disableQuantity", disabled,
                "vol0", vol[0], "vol1", vol[1], "vol2", vol[2], "vol3", vol[3], "vol4", vol[4]);
    }

    /**
     * The merchant's locks: key searches serial number and address, orderType sorts by door number
     * (10/11), battery (20/21) or next detection (30/31), ascending/descending.
     */
    private Map<String, Object> page(Data.Account account, SmartLockServer.Req r) {
        List<Data.Lock> list = new ArrayList<>();
        for (Data.Lock lock : data.locks.values()) {
            if (account.merchantId.equals(lock.merchantId) && contains(r.p("key"), lock.serialNo, lock.district, lock.doorNo)
                    && (r.p("state").isEmpty() || r.p("state").equals(String.valueOf(lock.status)))) {
                list.add(show(lock));
            }
        }
        int order = r.i("orderType", 0);
        Comparator<Data.Lock> comparator = Comparator.comparingInt(l -> l.lockId);
        if (order / 10 == 1) {
            comparator = Comparator.comparing(l -> l.doorNo);
        } else if (order / 10 == 2) {
            comparator = Comparator.comparingInt(l -> l.vol);
        } else if (order / 10 == 3) {
            comparator = Comparator.comparingLong(l -> l.preDetectionTime == null ? Long.MAX_VALUE : l.preDetectionTime);
        }
        list.sort(order % 10 == 1 ? comparator.reversed() : comparator);
        return rows(list, r);
    }

    /** The lock with the counts computed now. */
    private Data.Lock show(Data.Lock lock) {
        lock.authUsers = data.members(lock.serialNo).size();
        lock.userTimes = lock.frequencyMode == 0 ? 0 : lock.frequency;
        if (lock.frequencyMode == 0) {
            lock.remainTimes = null;
            lock.preDetectionTime = null;
        } else {
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            int field = lock.frequencyMode == 10 ? Calendar.DAY_OF_MONTH : lock.frequencyMode == 20 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;
            if (field == Calendar.WEEK_OF_YEAR) {
                start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
            } else if (field == Calendar.MONTH) {
                start.set(Calendar.DAY_OF_MONTH, 1);
            }
            int used = 0;
            for (Data.Record record : data.records) {
                used += record.serialNo.equals(lock.serialNo) && record.unlockTime >= start.getTimeInMillis() ? 1 : 0;
            }
            lock.remainTimes = Math.max(0, lock.frequency - used);
            start.add(field, 1);
            lock.preDetectionTime = start.getTimeInMillis();
        }
        return lock;
    }

    /**
     * Records of a lock from startDate to endDate; the search text (sent as status or key) matches
     * the person's name, mobile or ID number, or the lock state.
     */
    private List<Data.Record> search(Data.Lock lock, SmartLockServer.Req r) {
        Long start = Data.parseTime(r.p("startDate"));
        Long end = Data.parseTime(r.p("endDate"));
        String text = (r.p("status") + " " + r.p("key")).trim();
        List<Data.Record> list = new ArrayList<>();
        for (Data.Record record : data.records) {
            if (record.serialNo.equals(lock.serialNo) && (start == null || record.unlockTime >= start)
                    && (end == null || record.unlockTime <= end)
                    && contains(text, record.realName, record.mobile, record.identityCard, String.valueOf(record.lockStatus))) {
                list.add(record);
            }
        }
        list.sort((a, b) -> Long.compare(b.unlockTime, a.unlockTime));
        return list;
    }

    /** Two unlocks of the same lock by two people within a minute make one two-person record. */
    private List<Map<String, Object>> pairs(List<Data.Record> records) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            Data.Record first = records.get(i);
            Map<String, Object> row = map("id", first.id, "type", first.type, "serialNo", first.serialNo, "lockStatus", first.lockStatus,
                    "memo", "", "uploadTime", first.uploadTime);
            person(row, "", first);
            if (i + 1 < records.size() && records.get(i + 1).userId != first.userId
                    && first.unlockTime - records.get(i + 1).unlockTime <= 60000) {
                person(row, "2", records.get(++i));
            }
            list.add(row);
        }
        return list;
    }

    private static void person(Map<String, Object> row, String suffix, Data.Record record) {
        row.put("userId" + suffix, record.userId);
        row.put("unlockMode" + suffix, record.unlockMode);
        row.put("unlockNo" + suffix, record.unlockNo);
        row.put("unlockTime" + suffix, record.unlockTime);
        row.put("unlockRecordId" + suffix, record.id);
        row.put("realName" + suffix, record.realName);
        row.put("mobile" + suffix, record.mobile);
        row.put("identityCard" + suffix, record.identityCard);
        row.put("photoUrl" + suffix, record.photoUrl);
        row.put("verifyStatus" + suffix, record.verifyStatus);
    }

    /** The face checks at the record's lock by its people within ten minutes of the unlock. */
    private List<Data.VerifyLog> photos(int recordId, Data.Account account) {
        List<Data.VerifyLog> list = new ArrayList<>();
        for (Data.Record record : data.records) {
            Data.Lock lock = data.lock(record.serialNo);
            if (record.id == recordId && account.merchantId.equals(lock.merchantId)) {
                for (Data.VerifyLog log : data.verifyLogs) {
                    if (log.serialNo.equals(record.serialNo) && Math.abs(log.queryTime - record.unlockTime) <= 600000) {
                        list.add(log);
                    }
                }
            }
        }
        return list;
    }

    /** Stores the lock's logs (form field uploadJson or a JSON body), one record per log. */
    private Object upload(Data.Lock lock, SmartLockServer.Req r) {
        String json = r.body.trim().startsWith("[") ? r.body : r.p("uploadJson");
        JsonArray logs;
        try {
            logs = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("记录格式错误");
        }
        for (JsonElement element : logs) {
            JsonObject log = element.getAsJsonObject();
            Long time = Data.parseTime(text(log, "unlockTime"));
            data.addRecord(lock, toInt(text(log, "userId")), toInt(text(log, "unlockMode")), text(log, "unlockNo"),
                    time == null ? System.currentTimeMillis() : time, toInt(text(log, "lockStatus")), text(log, "loggerNo"),
                    toInt(text(log, "type")));
        }
        return ok(map("banner", show(lock)));
    }

    // ------------------------------------------------------------------ wyf/

    private Object wyf(String path, SmartLockServer.Req r) {
        switch (path) {
            case "room/lockbind": {
                Data.Room room = data.rooms.get(r.i("roomId", -1));
                Data.Lock lock = data.lock(r.p("serialNo"));
                if (room == null) {
                    return fail("房间不存在");
                }
                if (lock == null) {
                    return fail("门锁不存在");
                }
                for (Data.Room other : data.rooms.values()) {
                    if (other != room && lock.serialNo.equals(other.serialNo)) {
                        return fail("门锁已绑定其他房间");
                    }
                }
                room.serialNo = lock.serialNo;
                return ok(null);
            }
            case "file/upload2": {
                byte[] file = r.files.get("file");
                if (file == null || file.length == 0) {
                    return fail("文件为空");
                }
                String name = r.p("file.filename");
                String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
                return ok(server.store(file, extension.equalsIgnoreCase(".png") ? "image/png" : "image/jpeg", extension));
            }
            case "checkin/handleCheckin":
                return checkin(r);
            case "otheruser/room/getLockAuthorInfo":
            case "otheruser/room/setDnCode":
            case "otheruser/room/setICCard":
                return otherUser(path, r);
            default:
                return SmartLockServer.Resp.text(404, "not found: wyf/" + path);
        }
    }

    /**
     * A guest checks in: his ID card must be the order's and his face must have passed; he becomes
     * a member of the room's lock with his ID card's DN as his ID code. In a room without a lock
     * (isAuth 1) only his identity is checked.
     */
    private Object checkin(SmartLockServer.Req r) {
        Data.Checkin checkin = data.checkins.get(r.i("id", -1));
        if (checkin == null || !String.valueOf(checkin.memberId).equals(r.p("memberId"))) {
            return fail("入住单不存在");
        }
        if (!checkin.identityCard.equalsIgnoreCase(r.p("identityCard"))) {
            return fail("身份证与入住人不一致");
        }
        if (r.i("verifyStatus", 0) != 1 || r.i("similarity", 0) < r.i("baseLine", 0)) {
            return fail("人脸认证未通过");
        }
        Data.Room room = data.rooms.get(checkin.roomId);
        Data.Lock lock = data.lock(room.serialNo);
        if (lock == null && r.i("isAuth", 0) == 1) {
            checkin.checkedIn = true;
            return ok(map());
        }
        if (lock == null) {
            return fail("房间未绑定门锁");
        }
        Data.Member m = data.memberOf(lock, checkin.identityCard, r.p("name"));
        m.useStartTime = checkin.startTime;
        m.useEndTime = checkin.endTime;
        m.authenticationTime = System.currentTimeMillis();
        m.nextVerifyTime = checkin.endTime;
        if (!r.p("dnCode").isEmpty()) {
            m.idCode = Data.codes(m.idCode, m.memberId, r.p("dnCode"), true);
        }
        if (!r.p("idCardAvatar").isEmpty()) {
            data.portraits.put(checkin.identityCard.toUpperCase(), r.p("idCardAvatar"));
        }
        data.changed(lock, m);
        checkin.checkedIn = true;
        return ok(map("lockAuthorInfo", author(m)));
    }

    /** A co-resident (userRoomId) of a room: his authorisation, ID code (DN) or IC card. */
    private Object otherUser(String path, SmartLockServer.Req r) {
        Data.UserRoom userRoom = data.userRooms.get(r.i("userRoomId", -1));
        if (userRoom == null) {
            return fail("同住人不存在");
        }
        Data.Lock lock = data.lock(data.rooms.get(userRoom.roomId).serialNo);
        if (lock == null) {
            return fail("房间未绑定门锁");
        }
        Data.Member m = data.memberOf(lock, userRoom.identityCard, userRoom.name);
        if (path.endsWith("setDnCode")) {
            m.idCode = Data.codes("", m.memberId, r.p("dnCode"), true);
            m.authenticationTime = System.currentTimeMillis();
        } else if (path.endsWith("setICCard")) {
            if (r.p("iccard").isEmpty()) {
                return fail("IC卡号为空");
            }
            m.icCode = Data.codes(m.icCode, m.memberId, r.p("iccard"), true);
        } else {
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(author(m));
            return ok(map("data", list, "updatetime", Data.time(lock.authUpdateTime)));
        }
        data.changed(lock, m);
        return ok(null);
    }

    private static Map<String, Object> author(Data.Member m) {
        return map("userid", m.memberId, "ispincode", m.isPinCode, "isfingerprintcode", m.isFingerprintCode,
                "isiccode", m.isIcCode, "pincode", m.pinCode, "fingerprintcode", m.fingerprintCode, "iccode", m.icCode,
                "idcode", m.idCode, "status", m.status, "usestarttime", Data.time(m.useStartTime),
                "useendtime", Data.time(m.useEndTime), "authenticationtime", Data.time(m.authenticationTime),
                "nextverifytime", Data.time(m.nextVerifyTime == 0 ? m.useEndTime : m.nextVerifyTime),
                "frequency", m.frequency, "frequencymode", m.frequencyMode, "usertype", m.userType, "alertid", m.alertid);
    }

    // ------------------------------------------------------------------ helpers

    /** {total, rows} of the page offset/limit. */
    static Map<String, Object> rows(List<?> list, SmartLockServer.Req r) {
        int offset = Math.max(0, r.i("offset", 0));
        int limit = Math.max(0, r.i("limit", list.size()));
        List<?> rows = offset >= list.size() ? new ArrayList<>() : list.subList(offset, Math.min(list.size(), offset + limit));
        return map("total", list.size(), "rows", new ArrayList<>(rows));
    }

    static boolean contains(String text, String... values) {
        if (text == null || text.isEmpty()) {
            return true;
        }
        for (String value : values) {
            if (value != null && value.toLowerCase().contains(text.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
