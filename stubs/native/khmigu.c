/*
 * Stand-in for the native key library "khmigu" that com.cmcc.migusso.auth.http.KeyHandlerNative
 * loads. The real library keeps the sign-in SDK's key store and secrets; this one keeps nothing:
 * every function answers empty (no secret, no token, no key), so the code's own checks of
 * missing values take their course.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_initNative(JNIEnv *env, jclass c, jstring imei) {
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_deleteUserInfoNative(JNIEnv *env, jclass c, jstring passid) {
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getTokenNative(JNIEnv *env, jclass c, jstring passid, jstring uname,
		jstring appid, jlong sqn) {
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_generateKeyHTTPNative(JNIEnv *env, jclass c, jstring passid, jstring uname,
		jstring imsi, jstring appid, jlong sqn, jstring nonce, jlong time, jstring token, jstring endmark) {
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_generateKeyWap(JNIEnv *env, jclass c, jstring passid, jstring uname,
		jstring appid, jlong sqn, jstring nonce, jlong time, jstring token, jstring endmark) {
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_generateKeyHTTPSms(JNIEnv *env, jclass c, jstring passid, jstring uname,
		jstring appid, jlong sqn, jstring nonce, jlong time, jstring token, jstring endmark) {
	return JNI_FALSE;
}

static jstring empty(JNIEnv *env) {
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecret1(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecret2(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecret3(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecret4(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecret5(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecret6(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecret7(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecret8(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecret9(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecretA(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecretB(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecretC(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getSecretD(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getPaySecret1(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getPaySecret2(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getPaySecretE(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getPaySecretG1(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getPaySecretG2(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getPaySecretG3(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getPaySecretG4(JNIEnv *env, jclass c) {
	return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getPaySecretG5(JNIEnv *env, jclass c) {
	return empty(env);
}
