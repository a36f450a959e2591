/*
 * tbTransform: the JNI library behind com.velrivik.CrcTransform.
 * caculateCRC16 is CRC-16/XMODEM (poly 0x1021, init 0, no reflection), the block check of the
 * YMODEM firmware transfer in com.velrivik.bl1175lib.UpgradeManager.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_velrivik_CrcTransform_caculateCRC16(JNIEnv *env, jclass cls, jbyteArray bytes) {
    jsize len = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    unsigned int crc = 0;
    for (jsize i = 0; i < len; i++) {
        crc ^= ((unsigned int) (unsigned char) data[i]) << 8;
        for (int bit = 0; bit < 8; bit++) {
            crc = (crc & 0x8000) ? ((crc << 1) ^ 0x1021) : (crc << 1);
        }
        crc &= 0xFFFF;
    }
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return (jint) crc;
}
