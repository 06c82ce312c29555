/*
 * Holds the server's state in memory: accounts, sessions, locks, members, unlock records and H5
 * rooms sit in plain maps and lists, and the one counter nextId numbers accounts, merchant ids,
 * members and records alike. Lookups such as account and memberOf make an entry on first use.
 * memberOf and changed keep a lock's authUsers and authUpdateTime in step with its members.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stubs/server): the state it keeps, in memory. Field names of the classes
 * below are the JSON names the app reads; transient fields stay on the server.
 */
class Data {
    static final SecureRandom RANDOM = new SecureRandom();

    /** A merchant or H5 user, logged in by SMS code. */
    static class Account {
        int id;
        String mobile;
        String merchantId;
        String realName = "";
        String identityCard = "";
    }

    static class Session {
        Account account;
        long expiresAt;
    }

    /** A lock: made at the factory (catalogue), installed by a merchant, bound to a person or room. */
    static class Lock {
        int lockId;
        String serialNo;
        String mac;
        int status = 10;
        Integer remainTimes;
        Integer authUsers;
        Long preDetectionTime;
        int vol = 100;
        String district = "";
        String doorNo = "";
        int frequency;
        int frequencyMode;
        int userTimes;
        String serverAddress;
        int port;
        String version = "";
        String firewareVersion = "";
        String bootVersion = "";
        String pinCode = "";
        String icCode = "";
        String fingerprintCode = "";
        transient String secretKey;
        transient int serverType = 1;
        transient String merchantId;
        transient long installTime;
        transient String city = "";
        transient String boundPno;
        transient String boundName;
        transient String boundMobile;
        transient String lng = "";
        transient String lat = "";
        transient long authUpdateTime;
    }

    /** A person authorised on one lock, with the codes the lock holds for him. */
    static class Member {
        int memberId;
        String realName = "";
        String identityCard = "";
        String mobile = "";
        String pinCode = "";
        String icCode = "";
        String fingerprintCode = "";
        String idCode = "";
        int isPinCode = 10;
        int isIcCode = 10;
        int isFingerprintCode = 10;
        int status = 10;
        long useStartTime;
        long useEndTime;
        long authenticationTime;
        long nextVerifyTime;
        int frequency;
        int frequencyMode;
        int userType = 20;
        int alertid;
        transient String serialNo;
        transient long updateTime;
    }

    /** One unlock log of a lock. */
    static class Record {
        int id;
        int type;
        String serialNo;
        int userId;
        int unlockMode;
        String unlockNo = "";
        long unlockTime;
        long uploadTime;
        int lockStatus;
        String realName = "";
        String mobile = "";
        String identityCard = "";
        String photoUrl;
        int verifyStatus;
        transient String loggerNo = "";
    }

    /** A face check of a person at a lock (uploadverifylogs). */
    static class VerifyLog {
        long id;
        Integer unlockRecordId;
        String serialNo;
        String photoUrl;
        Long queryTime;
        Integer recorderId;
        String platformUrl;
        transient String pno;
        transient int status;
        transient int similarity;
    }

    static class Notice {
        int id;
        String title;
        String content;
        long releaseTime;
    }

    /** A room of the H5 (WYF) side, with the lock bound to it. */
    static class Room {
        int roomId;
        String name;
        transient String serialNo;
    }

    /** A guest's check-in order for a room. */
    static class Checkin {
        int id;
        int roomId;
        long memberId;
        String name;
        String identityCard;
        long startTime;
        long endTime;
        boolean checkedIn;
    }

    /** A co-resident of a check-in (otheruser/room). */
    static class UserRoom {
        int userRoomId;
        int roomId;
        String name;
        String identityCard;
        String mobile;
    }

    static class AppVersion {
        int versionCode;
        String versionName;
        int updateType;
        String description;
        String url;
    }

    static class StoredFile {
        byte[] bytes;
        String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, String[]> smsCodes = new LinkedHashMap<>();
    final Map<String, List<String>> smsInbox = new LinkedHashMap<>();
    final Map<String, Lock> locks = new LinkedHashMap<>();
    final List<Member> members = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<VerifyLog> verifyLogs = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Checkin> checkins = new LinkedHashMap<>();
    final Map<Integer, UserRoom> userRooms = new LinkedHashMap<>();
    final Map<String, String> portraits = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    final Map<String, String[]> firmware = new LinkedHashMap<>();
    AppVersion app;
    int nextId = 1;

    /** The account of a mobile, made on first use. */
    Account account(String mobile) {
        Account account = accounts.get(mobile);
        if (account == null) {
            account = new Account();
            account.id = 1000000 + nextId++;
            account.mobile = mobile;
            account.merchantId = String.valueOf(nextId++);
            accounts.put(mobile, account);
        }
        return account;
    }

    Lock lock(String serialNo) {
        return serialNo == null ? null : locks.get(serialNo.toUpperCase());
    }

    Member member(String serialNo, String identityCard) {
        for (Member m : members) {
            if (m.serialNo.equals(serialNo) && m.identityCard.equals(identityCard)) {
                return m;
            }
        }
        return null;
    }

    List<Member> members(String serialNo) {
        List<Member> list = new ArrayList<>();
        for (Member m : members) {
            if (m.serialNo.equals(serialNo)) {
                list.add(m);
            }
        }
        return list;
    }

    /** The member of a lock with this identity card, made on first use. */
    Member memberOf(Lock lock, String identityCard, String name) {
        Member m = member(lock.serialNo, identityCard);
        if (m == null) {
            m = new Member();
            m.memberId = nextId++;
            m.serialNo = lock.serialNo;
            m.identityCard = identityCard;
            m.useStartTime = System.currentTimeMillis();
            m.useEndTime = m.useStartTime + 365L * 24 * 3600 * 1000;
            m.frequency = lock.frequency;
            m.frequencyMode = lock.frequencyMode;
            members.add(m);
        }
        if (name != null && !name.isEmpty()) {
            m.realName = name;
        }
        changed(lock, m);
        return m;
    }

    /** Keeps an unlock log unless the lock sent the same one before. */
    void addRecord(Lock lock, int userId, int unlockMode, String unlockNo, long time, int lockStatus, String loggerNo, int type) {
        for (Record old : records) {
            if (old.serialNo.equals(lock.serialNo) && old.unlockTime == time && old.userId == userId && old.loggerNo.equals(loggerNo)) {
                return;
            }
        }
        Record record = new Record();
        record.id = nextId++;
        record.type = type;
        record.serialNo = lock.serialNo;
        record.userId = userId;
        record.unlockMode = unlockMode;
        record.unlockNo = unlockNo;
        record.unlockTime = time;
        record.uploadTime = System.currentTimeMillis();
        record.lockStatus = lockStatus;
        record.loggerNo = loggerNo;
        for (Member m : members(lock.serialNo)) {
            if (m.memberId == userId) {
                record.realName = m.realName;
                record.mobile = m.mobile;
                record.identityCard = m.identityCard;
                for (VerifyLog log : verifyLogs) {
                    if (log.serialNo.equals(lock.serialNo) && log.pno.equalsIgnoreCase(m.identityCard)
                            && Math.abs(log.queryTime - time) <= 600000) {
                        record.photoUrl = log.photoUrl;
                        record.verifyStatus = log.status == 1 ? 1 : 2;
                    }
                }
            }
        }
        records.add(record);
    }

    /** A member's authorisation changed: the lock's authorisations get a new update time. */
    void changed(Lock lock, Member m) {
        long now = System.currentTimeMillis();
        m.updateTime = now;
        lock.authUpdateTime = now;
        lock.authUsers = members(lock.serialNo).size();
    }

    /**
     * Adds a code to a member's code list ("order,userId,CODE," entries) with the smallest free
     * order, or removes the entries holding the code.
     */
    static String codes(String list, int userId, String code, boolean add) {
        StringBuilder sb = new StringBuilder();
        List<Integer> orders = new ArrayList<>();
        for (String entry : entries(list)) {
            String[] f = entry.split(",");
            if (f[2].regionMatches(true, 0, code, 0, code.length())) {
                continue;
            }
            orders.add(Integer.parseInt(f[0]));
            sb.append(entry).append(',');
        }
        if (add) {
            int order = 1;
            while (orders.contains(order)) {
                order++;
            }
            sb.append(order).append(',').append(userId).append(',').append(code.toUpperCase()).append(',');
        }
        return sb.toString();
    }

    static List<String> entries(String list) {
        List<String> entries = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2}),(\\d+),([0-9A-Za-z]+),?").matcher(list == null ? "" : list);
        while (m.find()) {
            entries.add(m.group(1) + "," + m.group(2) + "," + m.group(3));
        }
        return entries;
    }

    /** The hex form of a 6-digit password as the lock holds it. */
    static String passwordHex(String password) {
        StringBuilder sb = new StringBuilder();
        for (byte b : password.getBytes(StandardCharsets.US_ASCII)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd", or ms; null when none of these. */
    static Long parseTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        text = text.trim();
        if (text.matches("\\d{10,}")) {
            long t = Long.parseLong(text);
            return t < 100000000000L ? t * 1000 : t;
        }
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(format);
                f.setLenient(false);
                return f.parse(text).getTime();
            } catch (java.text.ParseException ignored) {
            }
        }
        return null;
    }
}
