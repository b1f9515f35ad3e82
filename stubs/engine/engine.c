/*
 * Stand-in for the game engine's native library (libssasr). It is not the engine: each native
 * method of DemoRenderer, DemoGLSurfaceView, DDStore and NoahWrapper prints its name and arguments
 * on System.out, and nativeProjectRun returns 0 (keep running).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[256];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
}

#define R(name) Java_com_calvotor_ssasr_DemoRenderer_##name
#define V(name) Java_com_calvotor_ssasr_DemoGLSurfaceView_##name
#define S(name) Java_com_calvotor_ssasr_DDStore_##name
#define N(name) Java_com_calvotor_ssasr_NoahWrapper_##name

JNIEXPORT void JNICALL R(nativeExit)(JNIEnv *e, jobject o) { say(e, "engine: nativeExit()"); }
JNIEXPORT void JNICALL R(nativeHttpConnectionFailure)(JNIEnv *e, jobject o, jint id, jint code)
{ say(e, "engine: nativeHttpConnectionFailure(%d, %d)", id, code); }
JNIEXPORT void JNICALL R(nativeHttpConnectionSuccess)(JNIEnv *e, jobject o, jint id, jint status, jbyteArray data, jint length)
{ say(e, "engine: nativeHttpConnectionSuccess(%d, %d, %d)", id, status, length); }
JNIEXPORT void JNICALL R(nativePause)(JNIEnv *e, jobject o) { say(e, "engine: nativePause()"); }
JNIEXPORT void JNICALL R(nativeResume)(JNIEnv *e, jobject o) { say(e, "engine: nativeResume()"); }
JNIEXPORT void JNICALL R(nativeProjectInit)(JNIEnv *e, jobject o, jint maxMemory, jint totalMemory)
{ say(e, "engine: nativeProjectInit(%d, %d)", maxMemory, totalMemory); }
JNIEXPORT jint JNICALL R(nativeProjectRun)(JNIEnv *e, jobject o, jint runState)
{ say(e, "engine: nativeProjectRun(%d)", runState); return 0; }
JNIEXPORT void JNICALL R(nativeSaveState)(JNIEnv *e, jobject o) { say(e, "engine: nativeSaveState()"); }
JNIEXPORT void JNICALL R(nativeSetScreenSize)(JNIEnv *e, jobject o, jint w, jint h, jint x, jint y)
{ say(e, "engine: nativeSetScreenSize(%d, %d, %d, %d)", w, h, x, y); }

JNIEXPORT void JNICALL V(nativeProjectOneTimeInit)(JNIEnv *e, jclass c) { say(e, "engine: nativeProjectOneTimeInit()"); }
JNIEXPORT void JNICALL V(nativeProjectKey)(JNIEnv *e, jclass c, jint button, jint status)
{ say(e, "engine: nativeProjectKey(%d, %d)", button, status); }
JNIEXPORT void JNICALL V(nativeProjectTrackball)(JNIEnv *e, jclass c, jfloat x, jfloat y)
{ say(e, "engine: nativeProjectTrackball(%.2f, %.2f)", x, y); }
JNIEXPORT void JNICALL V(nativeProjectSetAcceleration)(JNIEnv *e, jclass c, jfloat x, jfloat y, jfloat z)
{ say(e, "engine: nativeProjectSetAcceleration(%.2f, %.2f, %.2f)", x, y, z); }
JNIEXPORT void JNICALL V(nativeTouchHandlePoint)(JNIEnv *e, jclass c, jint status, jint x, jint y, jint time)
{ say(e, "engine: nativeTouchHandlePoint(%d, %d, %d, %d)", status, x, y, time); }
JNIEXPORT void JNICALL V(nativeTapjoyUpdatePoints)(JNIEnv *e, jclass c, jint points)
{ say(e, "engine: nativeTapjoyUpdatePoints(%d)", points); }

JNIEXPORT void JNICALL S(nativeStatusUpdate)(JNIEnv *e, jobject o, jint status) { say(e, "engine: nativeStatusUpdate(%d)", status); }
JNIEXPORT void JNICALL S(nativeProcessComplete)(JNIEnv *e, jobject o) { say(e, "engine: nativeProcessComplete()"); }
JNIEXPORT void JNICALL S(nativeRestored)(JNIEnv *e, jobject o) { say(e, "engine: nativeRestored()"); }
JNIEXPORT void JNICALL S(nativeItemUnlocked)(JNIEnv *e, jobject o, jint category, jint id)
{ say(e, "engine: nativeItemUnlocked(%d, %d)", category, id); }
JNIEXPORT void JNICALL S(nativeError)(JNIEnv *e, jobject o, jint id, jint flags) { say(e, "engine: nativeError(%d, %d)", id, flags); }

JNIEXPORT void JNICALL N(nativeNoahSetup)(JNIEnv *e, jobject o) { say(e, "engine: nativeNoahSetup()"); }
JNIEXPORT void JNICALL N(nativeNoahAddPoints)(JNIEnv *e, jobject o, jint points) { say(e, "engine: nativeNoahAddPoints(%d)", points); }
