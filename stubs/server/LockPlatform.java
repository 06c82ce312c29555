package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Replacement server (stubs/server): the lock platform (lock/). Answers {code, msg, ...}: code
 * "0000" = done (the outcome is in result), 1001 bad parameters, 1002 no such lock, 1003 no such
 * person.
 */
class LockPlatform {
    private final SmartLockServer server;
    private final Data data;

    LockPlatform(SmartLockServer server) {
        this.server = server;
        this.data = server.data;
    }

    private static Map<String, Object> answer(String code, Object... keyValues) {
        Map<String, Object> answer = MerchantApi.map(keyValues);
        answer.put("code", code);
        switch (code) {
            case "0000":
                answer.put("msg", "成功");
                break;
            case "1001":
                answer.put("msg", "参数错误");
                break;
            case "1002":
                answer.put("msg", "锁具不存在");
                break;
            default:
                answer.put("msg", "人员不存在");
                break;
        }
        return answer;
    }

    Object handle(String path, SmartLockServer.Req r) {
        synchronized (server) {
            String transactionid = r.p("transactionid");
            Data.Lock lock = data.lock(r.p("lockno"));
            switch (path) {
                case "manager/lockbind":
                    // result 1 绑定成功, 2 锁具不存在或被禁用, 3 此人被禁用
                    if (lock == null || lock.status == 90) {
                        return answer("0000", "result", 2, "transactionid", transactionid);
                    }
                    Data.Member person = data.member(lock.serialNo, r.p("pno"));
                    if (person != null && person.status == 90) {
                        return answer("0000", "result", 3, "transactionid", transactionid);
                    }
                    lock.boundPno = r.p("pno");
                    lock.boundName = r.p("pname");
                    lock.boundMobile = r.p("mobile");
                    lock.doorNo = r.p("doorname").isEmpty() ? lock.doorNo : r.p("doorname");
                    lock.district = r.p("district").isEmpty() ? lock.district : r.p("district");
                    lock.city = r.p("city");
                    lock.lng = r.p("lng");
                    lock.lat = r.p("lat");
                    return answer("0000", "result", 1, "transactionid", transactionid);
                case "manager/lockUnbind":
                    if (lock == null) {
                        return answer("0000", "result", 2, "transactionid", transactionid);
                    }
                    lock.merchantId = null;
                    lock.boundPno = null;
                    lock.boundName = null;
                    lock.boundMobile = null;
                    return answer("0000", "result", 1, "transactionid", transactionid);
                case "manager/uploadverifylogs":
                    return verifyLog(r);
                case "manager/uploadlogs":
                    return uploadLogs(r);
                case "manager/querymemberavatar":
                case "idcardavatarquery": {
                    String portrait = data.portraits.get(r.p("pno").toUpperCase());
                    if (path.startsWith("idcard")) {
                        return portrait == null ? answer("1003") : answer("0000", "result", 1, "data", portrait);
                    }
                    return answer("0000", "result", portrait == null ? 2 : 1, "data", portrait);
                }
                default:
                    break;
            }
            if (lock == null) {
                return answer("1002");
            }
            return lockCommand(path, r, lock, transactionid);
        }
    }

    private Object lockCommand(String path, SmartLockServer.Req r, Data.Lock lock, String transactionid) {
        switch (path) {
            case "manager/lockquery":
                return answer("0000", "data", MerchantApi.map("id", lock.lockId, "lockno", lock.serialNo, "serialno", lock.serialNo,
                        "mac", lock.mac, "doorno", lock.doorNo, "district", lock.district, "city", lock.city,
                        "version", lock.version, "firewareversion", lock.firewareVersion, "bootversion", lock.bootVersion,
                        "status", lock.status, "vol", lock.vol, "authusers", data.members(lock.serialNo).size(),
                        "setuptime", lock.installTime == 0 ? "" : Data.time(lock.installTime), "serverip", lock.serverAddress,
                        "post", String.valueOf(lock.port), "servertype", lock.serverType, "secretkey", lock.secretKey));
            case "manager/updatelock":
                lock.mac = or(r.p("mac"), lock.mac);
                lock.doorNo = or(r.p("doorname"), lock.doorNo);
                lock.district = or(r.p("district"), lock.district);
                lock.city = or(r.p("city"), lock.city);
                lock.version = or(r.p("version"), lock.version);
                lock.firewareVersion = or(r.p("firewareversion"), lock.firewareVersion);
                lock.bootVersion = or(r.p("bootversion"), lock.bootVersion);
                lock.serverAddress = or(r.p("serverip"), lock.serverAddress);
                lock.port = r.i("port", lock.port);
                lock.serverType = r.i("servertype", lock.serverType);
                return answer("0000", "result", 1, "transactionid", transactionid);
            case "manager/changelockstatus": {
                Integer status = r.i("status");
                if (status == null || (status != 10 && status != 90)) {
                    return answer("1001");
                }
                lock.status = status;
                return answer("0000", "result", 1, "transactionid", transactionid);
            }
            case "manager/lockreset":
                // 恢复出厂: 门锁上的授权和商户的密码、指纹、IC卡都清除
                data.members.removeIf(m -> m.serialNo.equals(lock.serialNo));
                lock.pinCode = "";
                lock.fingerprintCode = "";
                lock.icCode = "";
                lock.authUsers = 0;
                lock.authUpdateTime = System.currentTimeMillis();
                return answer("0000", "result", 1, "transactionid", transactionid, "lockid", lock.lockId);
            case "manager/lockpasswordtemp":
                return tempPassword(r, lock, transactionid);
            case "manager/lockauthorize": {
                if (r.p("pno").isEmpty()) {
                    return answer("1001");
                }
                Data.Member m = data.memberOf(lock, r.p("pno"), r.p("pname"));
                m.mobile = r.p("mobile");
                Long begin = Data.parseTime(r.p("begintime"));
                Long end = Data.parseTime(r.p("endtime"));
                m.useStartTime = begin == null ? m.useStartTime : begin;
                m.useEndTime = end == null ? m.useEndTime : end;
                m.frequency = r.i("frequency", m.frequency);
                m.frequencyMode = r.i("frequencymode", m.frequencyMode);
                m.userType = r.i("usertype", m.userType);
                if (!r.p("dn").isEmpty()) {
                    m.idCode = Data.codes("", m.memberId, r.p("dn"), true);
                }
                return answer("0000", "result", 1, "transactionid", transactionid);
            }
            default:
                break;
        }
        // 以下是某个人在门锁上的授权
        Data.Member m = data.member(lock.serialNo, r.p("pno"));
        if (m == null && path.equals("manager/lockidcode") && !r.p("pno").isEmpty()) {
            m = data.memberOf(lock, r.p("pno"), r.p("pname"));
        }
        if (m == null) {
            return answer("1003");
        }
        switch (path) {
            case "manager/lockpassword": {
                // type 0 长期, 1..250 可用次数, 256 删除
                String password = r.p("password");
                Integer type = r.i("type");
                if (!password.matches("\\d{6}") || type == null || type < 0 || type > 256) {
                    return answer("1001");
                }
                String hex = Data.passwordHex(password);
                m.pinCode = type == 256 ? Data.codes(m.pinCode, m.memberId, hex, false)
                        : Data.codes(m.pinCode, m.memberId, hex + String.format("%02X", type) + "0000", true);
                data.changed(lock, m);
                // sendsms 1: the member is texted the password he was given
                if (type != 256 && r.i("sendsms", 0) == 1 && !m.mobile.isEmpty()) {
                    server.sendSms(m.mobile, "门锁" + lock.serialNo + "的" + (type == 0 ? "密码是" + password
                            : "临时密码是" + password + "，可使用" + type + "次"));
                }
                return answer("0000", "result", 1, "transactionid", transactionid, "pincode", m.pinCode);
            }
            case "manager/lockiccard": {
                // type 2 添加, 1 删除
                String card = r.p("cardno");
                Integer type = r.i("type");
                if (!card.matches("[0-9A-Fa-f]+") || type == null || (type != 1 && type != 2)) {
                    return answer("1001");
                }
                m.icCode = Data.codes(m.icCode, m.memberId, card, type == 2);
                data.changed(lock, m);
                return answer("0000", "result", 1, "transactionid", transactionid, "iccode", m.icCode);
            }
            case "manager/lockidcode": {
                String dn = r.p("dn");
                if (!dn.matches("[0-9A-Fa-f]+")) {
                    return answer("1001");
                }
                m.idCode = Data.codes("", m.memberId, dn, true);
                m.status = r.i("status", m.status) == 90 ? 90 : 10;
                m.authenticationTime = System.currentTimeMillis();
                data.changed(lock, m);
                return answer("0000", "result", 1, "transactionid", transactionid, "idcode", m.idCode);
            }
            default:
                return SmartLockServer.Resp.text(404, "not found: lock/" + path);
        }
    }

    /**
     * An offline password the lock can check itself: 8 digits from the lock's key, the validity
     * (ticksspan 0 hours / 1 days, tickscount of them) and the hour it was made.
     */
    private Object tempPassword(SmartLockServer.Req r, Data.Lock lock, String transactionid) {
        Integer span = r.i("ticksspan");
        Integer count = r.i("tickscount");
        if (span == null || count == null || count <= 0) {
            return answer("1001");
        }
        long hour = System.currentTimeMillis() / 3600000;
        String password;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((lock.secretKey + "|" + span + "|" + count + "|" + hour)
                    .getBytes(StandardCharsets.UTF_8));
            long value = 0;
            for (int i = 0; i < 6; i++) {
                value = (value << 8) | (digest[i] & 0xff);
            }
            password = String.format("%08d", value % 100000000L);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if (r.i("sendsms", 0) == 1 && !r.p("mobile").isEmpty()) {
            server.sendSms(r.p("mobile"), "门锁" + lock.serialNo + "的临时密码是" + password);
        }
        return answer("0000", "result", 1, "transactionid", transactionid, "password", password);
    }

    private Object verifyLog(SmartLockServer.Req r) {
        Data.Lock lock = data.lock(r.p("lockno"));
        if (lock == null) {
            return answer("1002");
        }
        Data.VerifyLog log = new Data.VerifyLog();
        log.id = data.nextId++;
        log.serialNo = lock.serialNo;
        log.pno = r.p("pno");
        log.status = r.i("status", 0);
        log.similarity = r.i("similarity", 0);
        log.photoUrl = r.p("photo").isEmpty() ? r.p("avatar") : r.p("photo");
        log.platformUrl = r.p("thumnate");
        Long time = Data.parseTime(r.p("verifytime"));
        log.queryTime = time == null ? System.currentTimeMillis() : time;
        log.recorderId = MerchantApi.toInt(r.p("member_id"));
        data.verifyLogs.add(log);
        return answer("0000", "result", 1);
    }

    /** data: the lock's logs as JSON, each {unlocklogid, userserial, unlockmode, time, lockstate, lockserialno, ...}. */
    private Object uploadLogs(SmartLockServer.Req r) {
        int count = 0;
        try {
            for (JsonElement element : JsonParser.parseString(r.p("data")).getAsJsonArray()) {
                JsonObject log = element.getAsJsonObject();
                Data.Lock lock = data.lock(log.get("lockserialno").getAsString());
                if (lock == null) {
                    return answer("1002");
                }
                Long time = Data.parseTime(log.get("time").getAsString());
                int userSerial = log.get("userserial").getAsInt();
                data.addRecord(lock, userSerial, log.get("unlockmode").getAsInt(),
                        String.valueOf(log.get("unlockmodeorder").getAsInt()), time == null ? 0 : time,
                        log.get("lockstate").getAsInt(), String.valueOf(log.get("unlocklogid").getAsInt()),
                        log.get("usertype").getAsInt());
                count++;
            }
        } catch (RuntimeException e) {
            return answer("1001");
        }
        return answer("0000", "result", count);
    }

    private static String or(String value, String old) {
        return value.isEmpty() ? old : value;
    }
}
