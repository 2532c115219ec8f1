/*
 * Stand-in for the e-book module's native library "native-lib" (DTDecryptUtil.decrypt2), which is
 * not part of this code base and whose file format cannot be had. Built by the pom with the
 * machine's gcc into target/native/libnative-lib.so. decrypt2 gets a file whose first four bytes
 * are 3f 3f 00 03 and answers, plainly, with the bytes that follow that header.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_dorlavio_dtedu_util_DTDecryptUtil_00024Companion_decrypt2(JNIEnv *env, jobject self, jbyteArray in)
{
    (void) self;
    if (in == NULL) return NULL;
    jsize len = (*env)->GetArrayLength(env, in);
    jsize outLen = len > 4 ? len - 4 : 0;
    jbyteArray out = (*env)->NewByteArray(env, outLen);
    if (out == NULL || outLen == 0) return out;
    jbyte *bytes = (*env)->GetByteArrayElements(env, in, NULL);
    if (bytes == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, out, 0, outLen, bytes + 4);
    (*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);
    return out;
}
