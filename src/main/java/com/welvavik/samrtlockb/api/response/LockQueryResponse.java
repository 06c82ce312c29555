/*
 * Wraps one lock record in a nested DataBean that callers fill and read only through plain getters
 * and setters, with no parsing, validation or derived values anywhere. The outer class adds just
 * the data reference to BaseResponse. Times, versions and identifiers are all kept as raw strings,
 * flags and counters as primitive ints, and the position as two doubles, so any conversion or
 * range check is left to the code that reads them.
 */
package com.welvavik.samrtlockb.api.response;

public class LockQueryResponse extends BaseResponse {
    /**
     * Null until setData is called, so callers must check it before reading any lock field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so a DataBean can be created and passed around without an enclosing
     * LockQueryResponse instance.
     */
    public static class DataBean {
        /**
         * Primitive int fields read 0 until set, so an unset value cannot be told apart from a
         * real 0.
         */
        private int id;
        private String lockno;
        private int isiccode;
        private int ispincode;
        private int isfingerprintcode;
        /**
         * Time fields are plain strings: no format is enforced and comparing two of them compares
         * text, not moments.
         */
        private String predetectiontime;
        private String nextdetectiontime;
        private String bootversion;
        private String firewareversion;
        private String doorno;
        private int vol;
        private int signal;
        private int usestatus;
        private int status;
        /**
         * Declared as Object, so whatever value is stored is kept as is and callers must check its
         * type before casting.
         */
        private Object statusexplain;
        private String companycode;
        private String district;
        /**
         * Doubles default to 0.0, so an unset position reads as 0.0, 0.0 rather than as missing.
         */
        private double lng;
        private double lat;
        private int remaintimes;
        private int authusers;
        private String setuptime;
        private String createname;
        private String createtime;
        private String iotno;
        private String ioticcid;
        private String iotversion;
        private String secretkey;
        private String lastopentime;
        private String lastauthtime;
        private int online;
        private int companyid;
        private String mac;
        private String serialno;
        private String factory;
        private int servertype;
        private String shortname;
        private String version;
        private String post;
        private String serverip;
        private String city;

        /**
         * Accessor pairs follow in an order unrelated to the field order; each one only stores or
         * returns its field, with no checks.
         */
        public String getIoticcid() {
            return ioticcid;
        }

        public void setIoticcid(String ioticcid) {
            this.ioticcid = ioticcid;
        }

        public String getIotversion() {
            return iotversion;
        }

        public void setIotversion(String iotversion) {
            this.iotversion = iotversion;
        }

        public String getSecretkey() {
            return secretkey;
        }

        public void setSecretkey(String secretkey) {
            this.secretkey = secretkey;
        }

        public int getIspincode() {
            return ispincode;
        }

        public void setIspincode(int ispincode) {
            this.ispincode = ispincode;
        }

        public int getServertype() {
            return servertype;
        }

        public void setServertype(int servertype) {
            this.servertype = servertype;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getPredetectiontime() {
            return predetectiontime;
        }

        public void setPredetectiontime(String predetectiontime) {
            this.predetectiontime = predetectiontime;
        }

        public String getLastauthtime() {
            return lastauthtime;
        }

        public void setLastauthtime(String lastauthtime) {
            this.lastauthtime = lastauthtime;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getSerialno() {
            return serialno;
        }

        public void setSerialno(String serialno) {
            this.serialno = serialno;
        }

        public int getIsfingerprintcode() {
            return isfingerprintcode;
        }

        public void setIsfingerprintcode(int isfingerprintcode) {
            this.isfingerprintcode = isfingerprintcode;
        }

        public int getVol() {
            return vol;
        }

        public void setVol(int vol) {
            this.vol = vol;
        }

        public int getCompanyid() {
            return companyid;
        }

        public void setCompanyid(int companyid) {
            this.companyid = companyid;
        }

        public String getCompanycode() {
            return companycode;
        }

        public void setCompanycode(String companycode) {
            this.companycode = companycode;
        }

        public String getPost() {
            return post;
        }

        public void setPost(String post) {
            this.post = post;
        }

        public String getServerip() {
            return serverip;
        }

        public void setServerip(String serverip) {
            this.serverip = serverip;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDoorno() {
            return doorno;
        }

        public void setDoorno(String doorno) {
            this.doorno = doorno;
        }

        public int getSignal() {
            return signal;
        }

        public void setSignal(int signal) {
            this.signal = signal;
        }

        /**
         * Returns 0.0 when setLat was never called.
         */
        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public String getNextdetectiontime() {
            return nextdetectiontime;
        }

        public void setNextdetectiontime(String nextdetectiontime) {
            this.nextdetectiontime = nextdetectiontime;
        }

        public String getFactory() {
            return factory;
        }

        public void setFactory(String factory) {
            this.factory = factory;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getSetuptime() {
            return setuptime;
        }

        public void setSetuptime(String setuptime) {
            this.setuptime = setuptime;
        }

        public int getIsiccode() {
            return isiccode;
        }

        public void setIsiccode(int isiccode) {
            this.isiccode = isiccode;
        }

        public int getRemaintimes() {
            return remaintimes;
        }

        public void setRemaintimes(int remaintimes) {
            this.remaintimes = remaintimes;
        }

        public int getAuthusers() {
            return authusers;
        }

        public void setAuthusers(int authusers) {
            this.authusers = authusers;
        }

        public String getBootversion() {
            return bootversion;
        }

        public void setBootversion(String bootversion) {
            this.bootversion = bootversion;
        }

        public int getUsestatus() {
            return usestatus;
        }

        public void setUsestatus(int usestatus) {
            this.usestatus = usestatus;
        }

        /**
         * No conversion is done; the stored Object comes back unchanged, including null.
         */
        public Object getStatusexplain() {
            return statusexplain;
        }

        public void setStatusexplain(Object statusexplain) {
            this.statusexplain = statusexplain;
        }

        public String getShortname() {
            return shortname;
        }

        public void setShortname(String shortname) {
            this.shortname = shortname;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getCreatename() {
            return createname;
        }

        public void setCreatename(String createname) {
            this.createname = createname;
        }

        public String getIotno() {
            return iotno;
        }

        public void setIotno(String iotno) {
            this.iotno = iotno;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public String getLockno() {
            return lockno;
        }

        public void setLockno(String lockno) {
            this.lockno = lockno;
        }

        public String getLastopentime() {
            return lastopentime;
        }

        public void setLastopentime(String lastopentime) {
            this.lastopentime = lastopentime;
        }

        public String getFirewareversion() {
            return firewareversion;
        }

        public void setFirewareversion(String firewareversion) {
            this.firewareversion = firewareversion;
        }

        /**
         * Separate from usestatus; the two ints are set and read independently and nothing here
         * keeps them consistent.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
