/*
 * Stand-in for the game's native side: implements every static native method that the library
 * declares. Each call is printed on one line and appended to the file that the environment
 * variable GAME_NATIVE_LOG names, where a test or the example can read it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void record(const char *format, ...) {
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    printf("native: %s\n", line);
    fflush(stdout);
    const char *path = getenv("GAME_NATIVE_LOG");
    FILE *log = path != NULL ? fopen(path, "a") : NULL;
    if (log != NULL) {
        fprintf(log, "%s\n", line);
        fclose(log);
    }
}

/* The string's UTF-8 text in a buffer of the caller's; "null" for a null string. */
static const char *text(JNIEnv *env, jstring string, char *buffer, size_t size) {
    if (string == NULL) {
        snprintf(buffer, size, "null");
        return buffer;
    }
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return buffer;
}

JNIEXPORT void JNICALL Java_com_telvinix_appodeal_AppodealWrapper_showRewardedVideoResult(
        JNIEnv *env, jclass cls, jstring id, jint code) {
    char idText[256];
    record("AppodealWrapper.showRewardedVideoResult id=\"%s\" code=%d", text(env, id, idText, sizeof idText), code);
}

JNIEXPORT void JNICALL Java_com_telvinix_facebook_FacebookWrapper_onFacebookSuccessSharing(
        JNIEnv *env, jclass cls, jint requestId, jstring id) {
    char idText[256];
    record("FacebookWrapper.onFacebookSuccessSharing requestId=%d id=\"%s\"", requestId, text(env, id, idText, sizeof idText));
}

JNIEXPORT void JNICALL Java_com_telvinix_facebook_FacebookWrapper_onFacebookFailSharing(
        JNIEnv *env, jclass cls, jint errorCode, jint requestId, jstring id) {
    char idText[256];
    record("FacebookWrapper.onFacebookFailSharing errorCode=%d requestId=%d id=\"%s\"", errorCode, requestId,
            text(env, id, idText, sizeof idText));
}

JNIEXPORT void JNICALL Java_com_telvinix_purchase_manager_AndroidPurchase_onProductInfoResponse(
        JNIEnv *env, jclass cls, jstring purchaseId, jstring info) {
    char idText[256], infoText[512];
    record("AndroidPurchase.onProductInfoResponse purchaseId=\"%s\" info=%s", text(env, purchaseId, idText, sizeof idText),
            text(env, info, infoText, sizeof infoText));
}

JNIEXPORT void JNICALL Java_com_telvinix_purchase_manager_AndroidPurchase_onPurchaseRestored(
        JNIEnv *env, jclass cls, jstring purchaseId) {
    char idText[256];
    record("AndroidPurchase.onPurchaseRestored purchaseId=\"%s\"", text(env, purchaseId, idText, sizeof idText));
}

JNIEXPORT void JNICALL Java_com_telvinix_purchase_manager_AndroidPurchase_onPurchaseSuccess(
        JNIEnv *env, jclass cls, jstring purchaseId) {
    char idText[256];
    record("AndroidPurchase.onPurchaseSuccess purchaseId=\"%s\"", text(env, purchaseId, idText, sizeof idText));
}

JNIEXPORT void JNICALL Java_com_telvinix_purchase_manager_AndroidPurchase_onPurchaseFail(
        JNIEnv *env, jclass cls, jstring purchaseId, jint errorCode) {
    char idText[256];
    record("AndroidPurchase.onPurchaseFail purchaseId=\"%s\" errorCode=%d", text(env, purchaseId, idText, sizeof idText),
            errorCode);
}

JNIEXPORT void JNICALL Java_com_telvinix_offers_manager_AndroidOffers_offerInstalledResult(
        JNIEnv *env, jclass cls, jstring itemId, jdouble amount) {
    char idText[256];
    record("AndroidOffers.offerInstalledResult itemId=\"%s\" amount=%.2f", text(env, itemId, idText, sizeof idText), amount);
}
