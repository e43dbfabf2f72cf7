/*
 * Stand-in for the native game library (libgame.so). The game itself is not part of this project;
 * this library implements only the two natives that org.cocos2dx.qdhssg.game declares, and reports
 * what each received through android.util.Log, as the game's log would show it.
 */
#include <jni.h>
#include <stdio.h>

static void log_line(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "NativeGame"),
			(*env)->NewStringUTF(env, text));
}

static const char *chars(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLoginRet(JNIEnv *env, jclass cls,
		jstring uid, jstring code, jstring sign, jstring timestamp)
{
	const char *u = chars(env, uid), *c = chars(env, code), *s = chars(env, sign), *t = chars(env, timestamp);
	char text[2048];
	snprintf(text, sizeof text, "nativeLoginRet uid=%s code=%s sign=%s timestamp=%s", u, c, s, t);
	release(env, uid, u);
	release(env, code, c);
	release(env, sign, s);
	release(env, timestamp, t);
	log_line(env, text);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLogoutRet(JNIEnv *env, jclass cls)
{
	log_line(env, "nativeLogoutRet");
}
