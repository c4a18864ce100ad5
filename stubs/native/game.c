/*
 * Stand-in for the native game engine (libgame). It implements every native method that the Java
 * code declares. Each call is handed to com.sylarix.engine.Engine (stubs/java), which records it
 * and gives the engine's answer; a String the engine answers is never null and a table never
 * missing. The build date and time are the compiler's (__DATE__, __TIME__).
 */
#include <jni.h>
#include <stdarg.h>

#if defined(__aarch64__)
#define BUILD_ABI "arm64-v8a"
#elif defined(__x86_64__)
#define BUILD_ABI "x86_64"
#else
#define BUILD_ABI "unknown"
#endif

static jobject call(JNIEnv *e, const char *name, int n, ...)
{
    jclass engine = (*e)->FindClass(e, "com/sylarix/engine/Engine");
    if (engine == NULL)
        return NULL;
    jmethodID m = (*e)->GetStaticMethodID(e, engine, "call", "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
    jobjectArray args = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/Object"), NULL);
    va_list ap;
    va_start(ap, n);
    for (int i = 0; i < n; i++)
        (*e)->SetObjectArrayElement(e, args, i, va_arg(ap, jobject));
    va_end(ap);
    jstring jname = (*e)->NewStringUTF(e, name);
    jobject r = (*e)->CallStaticObjectMethod(e, engine, m, jname, args);
    (*e)->DeleteLocalRef(e, jname);
    (*e)->DeleteLocalRef(e, args);
    (*e)->DeleteLocalRef(e, engine);
    return r;
}

static jobject box(JNIEnv *e, const char *cls, const char *sig, ...)
{
    jclass c = (*e)->FindClass(e, cls);
    jmethodID m = (*e)->GetStaticMethodID(e, c, "valueOf", sig);
    va_list ap;
    va_start(ap, sig);
    jobject r = (*e)->CallStaticObjectMethodV(e, c, m, ap);
    va_end(ap);
    return r;
}

static jobject bz(JNIEnv *e, jboolean v) { return box(e, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v); }
static jobject bi(JNIEnv *e, jint v) { return box(e, "java/lang/Integer", "(I)Ljava/lang/Integer;", v); }
static jobject bj(JNIEnv *e, jlong v) { return box(e, "java/lang/Long", "(J)Ljava/lang/Long;", v); }
static jobject bf(JNIEnv *e, jfloat v) { return box(e, "java/lang/Float", "(F)Ljava/lang/Float;", (jdouble)v); }

static jboolean uz(JNIEnv *e, jobject o)
{
    if (o == NULL || (*e)->ExceptionCheck(e))
        return JNI_FALSE;
    jclass c = (*e)->FindClass(e, "java/lang/Boolean");
    return (*e)->CallBooleanMethod(e, o, (*e)->GetMethodID(e, c, "booleanValue", "()Z"));
}

static jint ui(JNIEnv *e, jobject o)
{
    if (o == NULL || (*e)->ExceptionCheck(e))
        return 0;
    jclass c = (*e)->FindClass(e, "java/lang/Number");
    return (*e)->CallIntMethod(e, o, (*e)->GetMethodID(e, c, "intValue", "()I"));
}

static jstring ustr(JNIEnv *e, jobject o)
{
    if ((*e)->ExceptionCheck(e))
        return NULL;
    return o != NULL ? (jstring)o : (*e)->NewStringUTF(e, "");
}

static jobject utable(JNIEnv *e, jobject o)
{
    if (o != NULL || (*e)->ExceptionCheck(e))
        return o;
    jclass c = (*e)->FindClass(e, "java/util/Hashtable");
    return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
}

JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeLoadAdTrackingPlugin(JNIEnv *e, jclass c, jstring a0) {
    call(e, "NativeInvoker.nativeLoadAdTrackingPlugin", 1, a0);
}
JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeLoadAllPlugins(JNIEnv *e, jclass c) {
    call(e, "NativeInvoker.nativeLoadAllPlugins", 0);
}
JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeOnPayResult(JNIEnv *e, jclass c, jstring a0, jint a1, jstring a2) {
    call(e, "NativeInvoker.nativeOnPayResult", 3, a0, bi(e,a1), a2);
}
JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeOnUserResult(JNIEnv *e, jclass c, jstring a0, jint a1, jstring a2) {
    call(e, "NativeInvoker.nativeOnUserResult", 3, a0, bi(e,a1), a2);
}
JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeOnShareResult(JNIEnv *e, jclass c, jstring a0, jint a1, jstring a2) {
    call(e, "NativeInvoker.nativeOnShareResult", 3, a0, bi(e,a1), a2);
}
JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeOnSocialResult(JNIEnv *e, jclass c, jstring a0, jint a1, jstring a2) {
    call(e, "NativeInvoker.nativeOnSocialResult", 3, a0, bi(e,a1), a2);
}
JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeOnAdsResult(JNIEnv *e, jclass c, jstring a0, jint a1, jstring a2) {
    call(e, "NativeInvoker.nativeOnAdsResult", 3, a0, bi(e,a1), a2);
}
JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeOnPushResult(JNIEnv *e, jclass c, jstring a0, jint a1, jstring a2) {
    call(e, "NativeInvoker.nativeOnPushResult", 3, a0, bi(e,a1), a2);
}
JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeOnRECResult(JNIEnv *e, jclass c, jstring a0, jint a1, jstring a2) {
    call(e, "NativeInvoker.nativeOnRECResult", 3, a0, bi(e,a1), a2);
}
JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeOnCustomResult(JNIEnv *e, jclass c, jstring a0, jint a1, jstring a2) {
    call(e, "NativeInvoker.nativeOnCustomResult", 3, a0, bi(e,a1), a2);
}
JNIEXPORT jstring JNICALL Java_com_elravik_framework_NativeInvoker_nativeGetFrameworkVersion(JNIEnv *e, jclass c) {
    return ustr(e, call(e, "NativeInvoker.nativeGetFrameworkVersion", 0));
}
JNIEXPORT jobject JNICALL Java_com_elravik_framework_NativeInvoker_nativeGetInformation(JNIEnv *e, jclass c, jstring a0) {
    return utable(e, call(e, "NativeInvoker.nativeGetInformation", 1, a0));
}
JNIEXPORT jobject JNICALL Java_com_elravik_framework_NativeInvoker_nativeGetAdsInformation(JNIEnv *e, jclass c, jstring a0) {
    return utable(e, call(e, "NativeInvoker.nativeGetAdsInformation", 1, a0));
}
JNIEXPORT void JNICALL Java_com_elravik_framework_NativeInvoker_nativeOutputLog(JNIEnv *e, jclass c, jint a0, jstring a1, jstring a2) {
    call(e, "NativeInvoker.nativeOutputLog", 3, bi(e,a0), a1, a2);
}
JNIEXPORT jobject JNICALL Java_com_elravik_framework_NativeInvoker_nativeGetLoginInfo(JNIEnv *e, jclass c) {
    return utable(e, call(e, "NativeInvoker.nativeGetLoginInfo", 0));
}
JNIEXPORT jboolean JNICALL Java_com_elravik_framework_NativeInvoker_nativeGetStatisticsStatus(JNIEnv *e, jclass c) {
    return uz(e, call(e, "NativeInvoker.nativeGetStatisticsStatus", 0));
}
JNIEXPORT jboolean JNICALL Java_com_sylarix_township_AnyChannel_nativeIsLogin(JNIEnv *e, jclass c) {
    return uz(e, call(e, "AnyChannel.nativeIsLogin", 0));
}
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeLogin(JNIEnv *e, jclass c) {
    call(e, "AnyChannel.nativeLogin", 0);
}
JNIEXPORT jstring JNICALL Java_com_sylarix_township_AnyChannel_nativeGetChannelId(JNIEnv *e, jclass c) {
    return ustr(e, call(e, "AnyChannel.nativeGetChannelId", 0));
}
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeDestroy(JNIEnv *e, jclass c) {
    call(e, "AnyChannel.nativeDestroy", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativePause(JNIEnv *e, jclass c) {
    call(e, "AnyChannel.nativePause", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeStartSession(JNIEnv *e, jclass c) {
    call(e, "AnyChannel.nativeStartSession", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_township_AnyChannel_nativeStopSession(JNIEnv *e, jclass c) {
    call(e, "AnyChannel.nativeStopSession", 0);
}
JNIEXPORT jstring JNICALL Java_com_sylarix_township_lib_EngineWrapper_nativeGetText(JNIEnv *e, jclass c, jstring a0) {
    return ustr(e, call(e, "EngineWrapper.nativeGetText", 1, a0));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Log_nativeLog(JNIEnv *e, jclass c, jint a0, jstring a1, jlong a2, jstring a3) {
    call(e, "Log.nativeLog", 4, bi(e,a0), a1, bj(e,a2), a3);
}
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsDebugBuild(JNIEnv *e, jclass c) {
    return uz(e, call(e, "Sylarix.nativeIsDebugBuild", 0));
}
JNIEXPORT jint JNICALL Java_com_sylarix_lib_Sylarix_nativeGetIapSum(JNIEnv *e, jclass c) {
    return ui(e, call(e, "Sylarix.nativeGetIapSum", 0));
}
JNIEXPORT jint JNICALL Java_com_sylarix_lib_Sylarix_nativeGetDaysEnteredGame(JNIEnv *e, jclass c) {
    return ui(e, call(e, "Sylarix.nativeGetDaysEnteredGame", 0));
}
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsSupportBuild(JNIEnv *e, jclass c) {
    return uz(e, call(e, "Sylarix.nativeIsSupportBuild", 0));
}
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsMaybeCheater(JNIEnv *e, jclass c) {
    return uz(e, call(e, "Sylarix.nativeIsMaybeCheater", 0));
}
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsEmulator(JNIEnv *e, jclass c) {
    return uz(e, call(e, "Sylarix.nativeIsEmulator", 0));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeDetectEmulator(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeDetectEmulator", 0);
}
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeIsChineseJurisdiction(JNIEnv *e, jclass c) {
    return uz(e, call(e, "Sylarix.nativeIsChineseJurisdiction", 0));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeSetAnchorPoint(JNIEnv *e, jclass c, jint a0, jint a1, jboolean a2) {
    call(e, "Sylarix.nativeSetAnchorPoint", 3, bi(e,a0), bi(e,a1), bz(e,a2));
}
JNIEXPORT jstring JNICALL Java_com_sylarix_lib_Sylarix_nativeGetUserInfo(JNIEnv *e, jclass c) {
    return ustr(e, call(e, "Sylarix.nativeGetUserInfo", 0));
}
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeGameInfoIsLoaded(JNIEnv *e, jclass c) {
    return uz(e, call(e, "Sylarix.nativeGameInfoIsLoaded", 0));
}
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_Sylarix_nativeGetConstBool(JNIEnv *e, jclass c, jstring a0, jboolean a1) {
    return uz(e, call(e, "Sylarix.nativeGetConstBool", 2, a0, bz(e,a1)));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeLoadingViewWasHidden(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeLoadingViewWasHidden", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeInitBreakpad(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeInitBreakpad", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeInit(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeInit", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeCreateBrekpadDMP(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeCreateBrekpadDMP", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeEndSession(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeEndSession", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeScale(JNIEnv *e, jclass c, jfloat a0) {
    call(e, "Sylarix.nativeScale", 1, bf(e,a0));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeScaleBegin(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeScaleBegin", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeScaleEnd(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeScaleEnd", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeCancelMouse(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeCancelMouse", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeResize(JNIEnv *e, jclass c, jint a0, jint a1) {
    call(e, "Sylarix.nativeResize", 2, bi(e,a0), bi(e,a1));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeTouch(JNIEnv *e, jclass c, jint a0, jint a1, jint a2) {
    call(e, "Sylarix.nativeTouch", 3, bi(e,a0), bi(e,a1), bi(e,a2));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeResume(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeResume", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativePause(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativePause", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeOnLowMemory(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeOnLowMemory", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeRotationChange(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeRotationChange", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeRender(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeRender", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeTextFieldOnEnter(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeTextFieldOnEnter", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeTextFieldChanged(JNIEnv *e, jclass c, jstring a0) {
    call(e, "Sylarix.nativeTextFieldChanged", 1, a0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeDisableInput(JNIEnv *e, jclass c, jboolean a0) {
    call(e, "Sylarix.nativeDisableInput", 1, bz(e,a0));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeKeyDown(JNIEnv *e, jclass c, jint a0) {
    call(e, "Sylarix.nativeKeyDown", 1, bi(e,a0));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_Sylarix_nativeMainThreadQueueExecute(JNIEnv *e, jclass c) {
    call(e, "Sylarix.nativeMainThreadQueueExecute", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixBilling_nativeOnDataResponse(JNIEnv *e, jclass c, jobjectArray a0) {
    call(e, "SylarixBilling.nativeOnDataResponse", 1, a0);
}
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_SylarixBilling_nativeOnPurchaseResponse(JNIEnv *e, jclass c, jboolean a0, jobject a1) {
    return uz(e, call(e, "SylarixBilling.nativeOnPurchaseResponse", 2, bz(e,a0), a1));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeStatusCallback(JNIEnv *e, jclass c, jboolean a0) {
    call(e, "SylarixFacebook.nativeStatusCallback", 1, bz(e,a0));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeRequestCityLikesCallback(JNIEnv *e, jclass c, jint a0, jint a1, jboolean a2, jstring a3) {
    call(e, "SylarixFacebook.nativeRequestCityLikesCallback", 4, bi(e,a0), bi(e,a1), bz(e,a2), a3);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeGetAllLikesCallback(JNIEnv *e, jclass c, jboolean a0, jstring a1) {
    call(e, "SylarixFacebook.nativeGetAllLikesCallback", 2, bz(e,a0), a1);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeRequestLikesOpenGraphIdCallback(JNIEnv *e, jclass c, jint a0, jboolean a1) {
    call(e, "SylarixFacebook.nativeRequestLikesOpenGraphIdCallback", 2, bi(e,a0), bz(e,a1));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeRequestMyLikedCitiesCallback(JNIEnv *e, jclass c, jint a0, jint a1, jboolean a2, jstring a3) {
    call(e, "SylarixFacebook.nativeRequestMyLikedCitiesCallback", 4, bi(e,a0), bi(e,a1), bz(e,a2), a3);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeRequestUserCallback(JNIEnv *e, jclass c, jboolean a0) {
    call(e, "SylarixFacebook.nativeRequestUserCallback", 1, bz(e,a0));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeRequestFriendsCallback(JNIEnv *e, jclass c, jboolean a0, jboolean a1, jboolean a2, jstring a3) {
    call(e, "SylarixFacebook.nativeRequestFriendsCallback", 4, bz(e,a0), bz(e,a1), bz(e,a2), a3);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeTrackPurchaseGoogle(JNIEnv *e, jclass c, jstring a0, jstring a1) {
    call(e, "SylarixFacebook.nativeTrackPurchaseGoogle", 2, a0, a1);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixFacebook_nativeLikeCityCallback(JNIEnv *e, jclass c, jstring a0, jstring a1, jint a2) {
    call(e, "SylarixFacebook.nativeLikeCityCallback", 3, a0, a1, bi(e,a2));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixMarketing_nativeOnWebFragmentHided(JNIEnv *e, jclass c, jstring a0) {
    call(e, "SylarixMarketing.nativeOnWebFragmentHided", 1, a0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixMarketing_nativeOnGetRespondentList(JNIEnv *e, jclass c, jstring a0) {
    call(e, "SylarixMarketing.nativeOnGetRespondentList", 1, a0);
}
JNIEXPORT jstring JNICALL Java_com_sylarix_lib_SylarixMarketing_nativeBuildDate(JNIEnv *e, jclass c) {
    call(e, "SylarixMarketing.nativeBuildDate", 0);
    return (*e)->NewStringUTF(e, __DATE__);
}
JNIEXPORT jstring JNICALL Java_com_sylarix_lib_SylarixMarketing_nativeBuildTime(JNIEnv *e, jclass c) {
    call(e, "SylarixMarketing.nativeBuildTime", 0);
    return (*e)->NewStringUTF(e, __TIME__);
}
JNIEXPORT jstring JNICALL Java_com_sylarix_lib_SylarixMarketing_nativeBuildAbi(JNIEnv *e, jclass c) {
    call(e, "SylarixMarketing.nativeBuildAbi", 0);
    return (*e)->NewStringUTF(e, BUILD_ABI);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixNotifications_nativeProcessNotification(JNIEnv *e, jclass c, jstring a0, jboolean a1) {
    call(e, "SylarixNotifications.nativeProcessNotification", 2, a0, bz(e,a1));
}
JNIEXPORT jstring JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeCurrentLocation(JNIEnv *e, jclass c) {
    return ustr(e, call(e, "SylarixVideoAd.nativeCurrentLocation", 0));
}
JNIEXPORT jstring JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeGetVastTag(JNIEnv *e, jclass c, jstring a0) {
    return ustr(e, call(e, "SylarixVideoAd.nativeGetVastTag", 1, a0));
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeHideOverlay(JNIEnv *e, jclass c) {
    call(e, "SylarixVideoAd.nativeHideOverlay", 0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnInitService(JNIEnv *e, jclass c, jstring a0) {
    call(e, "SylarixVideoAd.nativeOnInitService", 1, a0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdCancelled(JNIEnv *e, jclass c, jstring a0) {
    call(e, "SylarixVideoAd.nativeOnVideoAdCancelled", 1, a0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdClicked(JNIEnv *e, jclass c, jstring a0) {
    call(e, "SylarixVideoAd.nativeOnVideoAdClicked", 1, a0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdFailed(JNIEnv *e, jclass c, jstring a0) {
    call(e, "SylarixVideoAd.nativeOnVideoAdFailed", 1, a0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdFinishPlay(JNIEnv *e, jclass c, jstring a0) {
    call(e, "SylarixVideoAd.nativeOnVideoAdFinishPlay", 1, a0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdReward(JNIEnv *e, jclass c, jstring a0) {
    call(e, "SylarixVideoAd.nativeOnVideoAdReward", 1, a0);
}
JNIEXPORT void JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeOnVideoAdWatch(JNIEnv *e, jclass c, jstring a0) {
    call(e, "SylarixVideoAd.nativeOnVideoAdWatch", 1, a0);
}
JNIEXPORT jboolean JNICALL Java_com_sylarix_lib_SylarixVideoAd_nativeShouldInitializeServiceOnStart(JNIEnv *e, jclass c, jstring a0) {
    return uz(e, call(e, "SylarixVideoAd.nativeShouldInitializeServiceOnStart", 1, a0));
}
