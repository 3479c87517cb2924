/*
 * jlogjni: the native half of com.nokia.flexi.logging.SyslogJNI, on the C library's syslog(3).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <syslog.h>

#include "com_nokia_flexi_logging_SyslogJNI.h"

/* java.text.MessageFormat and its static format(String, Object[]), resolved by initialiseJNI. */
static jclass messageFormatClass = NULL;
static jmethodID formatMethod = NULL;

/* openlog keeps the pointer it is given, so the ident is copied and kept until closelog. */
static char *openIdent = NULL;

JNIEXPORT jboolean JNICALL Java_com_nokia_flexi_logging_SyslogJNI_initialiseJNI(JNIEnv *env, jclass cls)
{
    jclass local = (*env)->FindClass(env, "java/text/MessageFormat");
    if (local == NULL) {
        return JNI_FALSE;
    }
    messageFormatClass = (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    if (messageFormatClass == NULL) {
        return JNI_FALSE;
    }
    formatMethod = (*env)->GetStaticMethodID(env, messageFormatClass, "format",
        "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;");
    return formatMethod != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_nokia_flexi_logging_SyslogJNI_openlog1(JNIEnv *env, jobject self,
    jstring ident, jint option, jint facility)
{
    char *copy = NULL;
    if (ident != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, ident, NULL);
        if (chars == NULL) {
            return;
        }
        copy = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, ident, chars);
    }
    openlog(copy, option, facility);
    free(openIdent);
    openIdent = copy;
}

JNIEXPORT void JNICALL Java_com_nokia_flexi_logging_SyslogJNI_syslog1(JNIEnv *env, jobject self,
    jint priority, jstring format, jobjectArray args)
{
    jstring text = format;
    if (args != NULL) {
        text = (jstring) (*env)->CallStaticObjectMethod(env, messageFormatClass, formatMethod, format, args);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
    }
    if (text == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    if (chars == NULL) {
        return;
    }
    syslog(priority, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_nokia_flexi_logging_SyslogJNI_closelog1(JNIEnv *env, jobject self)
{
    closelog();
    free(openIdent);
    openIdent = NULL;
}
