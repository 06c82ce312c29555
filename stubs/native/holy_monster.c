/*
 * Stand-in for the ID-card decode library libholy-monster.so that
 * com.drarito.IdReader.utils.ReadCardUtils loads (a device stand-in, not the maker's library).
 * It holds exactly the natives ReadCardUtils declares:
 *  - startReading (BLE and NFC): hands the listener the card buffer in the layout that
 *    ReadCardUtils.parseCardInfo reads, built from the ID card a person presents: the Java
 *    properties file named by the system property smartlock.idcard. No property or no file:
 *    no card, and the listener gets RESULT_CARD_DISCONNECT (-1). Over BLE the lock's reader must
 *    be connected (BleController.isConnect), else RESULT_DEVICE_NOFIND (-3).
 *  - sendCmd: writes the command through the BleController and returns the reply it reads.
 *  - getDeviceId: the id the serial reader sends through the SppController.
 *  - dataTeaEncrypt / dataTeaDeEncrypt: TEA (32 rounds, big-endian words, the key below) over
 *    8-byte blocks; encryption pads with zero bytes to a whole block, decryption leaves a trailing
 *    part block as it is.
 * The server address, port and device info that a decode server would get are not used.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RESULT_SUCCESS 0
#define RESULT_CARD_DISCONNECT (-1)
#define RESULT_DEVICE_NOFIND (-3)

/* card buffer: UCS-2LE text block from offset 9, DN at 1296, Base64 portrait from 1328 */
#define DN_OFFSET 1296
#define PORTRAIT_OFFSET 1328

static const unsigned char TEA_KEY[16] = {
    0x48, 0x6f, 0x6c, 0x79, 0x2d, 0x4d, 0x6f, 0x6e, 0x73, 0x74, 0x65, 0x72, 0x2d, 0x54, 0x45, 0x41
};

static void report(JNIEnv *env, jobject listener, jint result, jbyteArray data) {
    jclass cls = (*env)->GetObjectClass(env, listener);
    jmethodID onGetData = (*env)->GetMethodID(env, cls, "onGetData", "(I[B)V");
    if (onGetData != NULL) {
        (*env)->CallVoidMethod(env, listener, onGetData, result, data);
    }
}

/* The card's properties (a java.util.Properties read as UTF-8), or NULL when no card is presented. */
static jobject load_card(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "smartlock.idcard"));
    if (path == NULL) {
        return NULL;
    }
    jclass fisClass = (*env)->FindClass(env, "java/io/FileInputStream");
    jobject in = (*env)->NewObject(env, fisClass, (*env)->GetMethodID(env, fisClass, "<init>", "(Ljava/lang/String;)V"), path);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass readerClass = (*env)->FindClass(env, "java/io/InputStreamReader");
    jobject reader = (*env)->NewObject(env, readerClass,
            (*env)->GetMethodID(env, readerClass, "<init>", "(Ljava/io/InputStream;Ljava/lang/String;)V"),
            in, (*env)->NewStringUTF(env, "UTF-8"));
    jclass propsClass = (*env)->FindClass(env, "java/util/Properties");
    jobject props = (*env)->NewObject(env, propsClass, (*env)->GetMethodID(env, propsClass, "<init>", "()V"));
    (*env)->CallVoidMethod(env, props, (*env)->GetMethodID(env, propsClass, "load", "(Ljava/io/Reader;)V"), reader);
    jboolean failed = (*env)->ExceptionCheck(env);
    (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, fisClass, "close", "()V"));
    (*env)->ExceptionClear(env);
    return failed ? NULL : props;
}

static jstring card_value(JNIEnv *env, jobject props, const char *key) {
    jclass propsClass = (*env)->GetObjectClass(env, props);
    jmethodID getProperty = (*env)->GetMethodID(env, propsClass, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, props, getProperty, (*env)->NewStringUTF(env, key));
}

/* A text field: UCS-2 little-endian, padded with spaces to its length in bytes (no key: blank). */
static void put_text(JNIEnv *env, unsigned char *buf, int offset, int length, jobject props, const char *key) {
    jstring value = key == NULL ? NULL : card_value(env, props, key);
    jsize n = value == NULL ? 0 : (*env)->GetStringLength(env, value);
    const jchar *chars = value == NULL ? NULL : (*env)->GetStringChars(env, value, NULL);
    for (int i = 0; i < length / 2; i++) {
        jchar c = i < n ? chars[i] : ' ';
        buf[offset + 2 * i] = (unsigned char) (c & 0xff);
        buf[offset + 2 * i + 1] = (unsigned char) (c >> 8);
    }
    if (chars != NULL) {
        (*env)->ReleaseStringChars(env, value, chars);
    }
}

static int hex_digit(int c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* DN: 64 hex digits as 32 bytes; what does not parse stays zero. */
static void put_dn(JNIEnv *env, unsigned char *buf, jobject props) {
    jstring value = card_value(env, props, "dn");
    if (value == NULL) {
        return;
    }
    const char *hex = (*env)->GetStringUTFChars(env, value, NULL);
    for (int i = 0; i < 32 && hex[2 * i] != 0 && hex[2 * i + 1] != 0; i++) {
        int hi = hex_digit(hex[2 * i]), lo = hex_digit(hex[2 * i + 1]);
        if (hi < 0 || lo < 0) {
            break;
        }
        buf[DN_OFFSET + i] = (unsigned char) (hi << 4 | lo);
    }
    (*env)->ReleaseStringUTFChars(env, value, hex);
}

/* The portrait image file's bytes, or NULL. */
static unsigned char *read_portrait(JNIEnv *env, jobject props, long *size) {
    jstring value = card_value(env, props, "portrait");
    if (value == NULL) {
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, value, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, value, path);
    if (f == NULL) {
        return NULL;
    }
    unsigned char *bytes = NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0) {
        bytes = malloc((size_t) *size);
        if (bytes != NULL && fread(bytes, 1, (size_t) *size, f) != (size_t) *size) {
            free(bytes);
            bytes = NULL;
        }
    }
    fclose(f);
    return bytes;
}

static long base64(const unsigned char *src, long n, unsigned char *out) {
    static const char *ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    long o = 0;
    for (long i = 0; i < n; i += 3) {
        unsigned long v = (unsigned long) src[i] << 16;
        if (i + 1 < n) v |= (unsigned long) src[i + 1] << 8;
        if (i + 2 < n) v |= src[i + 2];
        out[o++] = ALPHABET[(v >> 18) & 63];
        out[o++] = ALPHABET[(v >> 12) & 63];
        out[o++] = i + 1 < n ? ALPHABET[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? ALPHABET[v & 63] : '=';
    }
    return o;
}

/* Reads the presented card into the buffer and hands it to the listener. */
static void read_card(JNIEnv *env, jobject listener) {
    jobject props = load_card(env);
    if (props == NULL) {
        report(env, listener, RESULT_CARD_DISCONNECT, NULL);
        return;
    }
    long portraitSize = 0;
    unsigned char *portrait = read_portrait(env, props, &portraitSize);
    long length = PORTRAIT_OFFSET + (portrait == NULL ? 0 : (portraitSize + 2) / 3 * 4);
    unsigned char *buf = calloc((size_t) length, 1);
    if (buf == NULL) {
        free(portrait);
        report(env, listener, RESULT_CARD_DISCONNECT, NULL);
        return;
    }
    put_text(env, buf, 9, 30, props, "name");
    put_text(env, buf, 39, 2, props, "gender");
    put_text(env, buf, 41, 4, props, "ethnic");
    put_text(env, buf, 45, 16, props, "birthday");
    put_text(env, buf, 61, 70, props, "address");
    put_text(env, buf, 131, 36, props, "number");
    put_text(env, buf, 167, 30, props, "issuing");
    put_text(env, buf, 197, 16, props, "issuingDate");
    put_text(env, buf, 213, 16, props, "expiryDate");
    /* a resident ID card leaves the permit fields (pass id, sign count, papers type) blank */
    put_text(env, buf, 229, 18, props, NULL);
    put_text(env, buf, 247, 4, props, NULL);
    put_text(env, buf, 257, 2, props, NULL);
    put_dn(env, buf, props);
    if (portrait != NULL) {
        base64(portrait, portraitSize, buf + PORTRAIT_OFFSET);
        free(portrait);
    }
    jbyteArray data = (*env)->NewByteArray(env, (jsize) length);
    (*env)->SetByteArrayRegion(env, data, 0, (jsize) length, (const jbyte *) buf);
    free(buf);
    report(env, listener, RESULT_SUCCESS, data);
}

static jboolean call_boolean(JNIEnv *env, jobject obj, const char *name) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()Z");
    jboolean r = (*env)->CallBooleanMethod(env, obj, m);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    return r;
}

static jint call_io(JNIEnv *env, jobject obj, const char *name, jbyteArray buf) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "([B)I");
    jint r = (*env)->CallIntMethod(env, obj, m, buf);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return r;
}

static jbyteArray copy_of(JNIEnv *env, jbyteArray buf, jint n) {
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, bytes);
    (*env)->ReleaseByteArrayElements(env, buf, bytes, JNI_ABORT);
    return out;
}

/* ID card through the lock's BLE reader */
JNIEXPORT void JNICALL
Java_com_drarito_IdReader_utils_ReadCardUtils_startReading__Ljava_lang_String_2ILjava_lang_String_2Lcom_drarito_IdReader_controller_BleController_2ILcom_drarito_IdReader_OnGetDataListener_2(
        JNIEnv *env, jobject self, jstring serverAddress, jint serverPort, jstring deviceInfo,
        jobject bleController, jint devMode, jobject listener) {
    if (bleController == NULL || !call_boolean(env, bleController, "isConnect")) {
        report(env, listener, RESULT_DEVICE_NOFIND, NULL);
        return;
    }
    read_card(env, listener);
}

/* ID card on the phone's NFC reader */
JNIEXPORT void JNICALL
Java_com_drarito_IdReader_utils_ReadCardUtils_startReading__Ljava_lang_String_2ILjava_lang_String_2Lcom_drarito_IdReader_controller_NfcController_2Lcom_drarito_IdReader_OnGetDataListener_2(
        JNIEnv *env, jobject self, jstring serverAddress, jint serverPort, jstring deviceInfo,
        jobject nfcController, jobject listener) {
    read_card(env, listener);
}

JNIEXPORT jbyteArray JNICALL
Java_com_drarito_IdReader_utils_ReadCardUtils_sendCmd(JNIEnv *env, jobject self, jbyteArray data, jobject bleController) {
    if (data == NULL || bleController == NULL || call_io(env, bleController, "write", data) <= 0) {
        return NULL;
    }
    jbyteArray buf = (*env)->NewByteArray(env, 4096);
    jint n = call_io(env, bleController, "read", buf);
    return n > 0 ? copy_of(env, buf, n) : NULL;
}

JNIEXPORT void JNICALL
Java_com_drarito_IdReader_utils_ReadCardUtils_getDeviceId(JNIEnv *env, jobject self, jobject sppController, jobject listener) {
    if (sppController == NULL || (!call_boolean(env, sppController, "hasOpen") && !call_boolean(env, sppController, "open"))) {
        report(env, listener, RESULT_DEVICE_NOFIND, NULL);
        return;
    }
    jbyteArray buf = (*env)->NewByteArray(env, 256);
    jint n = call_io(env, sppController, "read", buf);
    if (n > 0) {
        report(env, listener, RESULT_SUCCESS, copy_of(env, buf, n));
    } else {
        report(env, listener, RESULT_DEVICE_NOFIND, NULL);
    }
}

static unsigned int word_at(const unsigned char *p) {
    return (unsigned int) p[0] << 24 | (unsigned int) p[1] << 16 | (unsigned int) p[2] << 8 | p[3];
}

static void put_word(unsigned char *p, unsigned int v) {
    p[0] = (unsigned char) (v >> 24);
    p[1] = (unsigned char) (v >> 16);
    p[2] = (unsigned char) (v >> 8);
    p[3] = (unsigned char) v;
}

static void tea_block(unsigned char *block, int encrypt) {
    unsigned int v0 = word_at(block), v1 = word_at(block + 4);
    unsigned int k0 = word_at(TEA_KEY), k1 = word_at(TEA_KEY + 4), k2 = word_at(TEA_KEY + 8), k3 = word_at(TEA_KEY + 12);
    const unsigned int delta = 0x9E3779B9u;
    unsigned int sum = encrypt ? 0 : delta * 32;
    for (int i = 0; i < 32; i++) {
        if (encrypt) {
            sum += delta;
            v0 += ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >> 5) + k1);
            v1 += ((v0 << 4) + k2) ^ (v0 + sum) ^ ((v0 >> 5) + k3);
        } else {
            v1 -= ((v0 << 4) + k2) ^ (v0 + sum) ^ ((v0 >> 5) + k3);
            v0 -= ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >> 5) + k1);
            sum -= delta;
        }
    }
    put_word(block, v0);
    put_word(block + 4, v1);
}

static jbyteArray tea(JNIEnv *env, jbyteArray src, int encrypt) {
    if (src == NULL) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, src);
    jsize length = encrypt ? (n + 7) / 8 * 8 : n;
    unsigned char *buf = calloc((size_t) length + 1, 1);
    (*env)->GetByteArrayRegion(env, src, 0, n, (jbyte *) buf);
    for (jsize i = 0; i + 8 <= length; i += 8) {
        tea_block(buf + i, encrypt);
    }
    jbyteArray out = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, out, 0, length, (const jbyte *) buf);
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_drarito_IdReader_utils_ReadCardUtils_dataTeaEncrypt(JNIEnv *env, jclass cls, jbyteArray src) {
    return tea(env, src, 1);
}

JNIEXPORT jbyteArray JNICALL
Java_com_drarito_IdReader_utils_ReadCardUtils_dataTeaDeEncrypt(JNIEnv *env, jclass cls, jbyteArray src) {
    return tea(env, src, 0);
}
