/*
 * Bridges the game's JavaScript layer to Android services: login data kept in preferences, Play
 * Games sign-in, store and web links, clipboard, review prompt, push token, install referrer and a
 * device report. JS commands arrive as JSON objects in handle, which switches on "cmd" and runs
 * one method. Most methods answer by passing a JSONObject to MessageManager.instance.callJs under
 * a reply name, often later from a Play services callback rather than on return. Login state lives
 * in two places: the in-memory openid/openkey/displayName filled by the Play Games chain, and a
 * JSON string in the "data" preferences file read and written by getLocalData/saveLocalData.
 * Visibility events reach JS only after initNativeEnv has run.
 */
package com.norlerio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.norlerio.base.IHandler;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

import layaair.game.browser.ConchJNI;

/**
 * Stateful helper whose Context is cast to Activity and to MainActivity for review, Play Games,
 * the reload dialog and exitGame, so it must be built with the MainActivity instance.
 */
public class LoginManager implements IHandler {
    /**
     * Used for preferences, system services, intent resolution and the Play services clients
     * below.
     */
    Context ctx;

    /**
     * These four fields hold the Play Games identity for the current process only; they are not
     * written to preferences, unlike the openid saved by keepOpenId.
     */
    String openid; //用户id
    String openkey; // 验证字段
    String photo; // 头像地址
    String displayName; //显示的名字

    /**
     * The same key names are used both inside the stored localData JSON and in the objects JS
     * sends with keepLogin.
     */
    static String KEY_OPENID = "openid";
    static String KEY_OPENKEY="openkey";
    static String KEY_PFNO="pfno";
    static String KEY_ZONE="zone";
    static String KEY_LOCALDATA="localData";
    static String KEY_AUTH_TYPE="authType";

    /**
     * Only "gp" takes the branch in toPlayStore that pins the intent to the Play Store app; any
     * other value opens googleUrl with whatever handler resolves it.
     */
    String pf = "gp";

    public LoginManager(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Dismisses the splash first, then replies "login" with the stored data, which is an empty
     * object when nothing has been kept yet.
     */
    public void login() {
        if(MainActivity.mSplashDialog!=null){
            MainActivity.mSplashDialog.dismissSplash();
            // Clearing the static reference makes the dismissal happen once, whichever of login or
            // gpgsLogin runs first.
            MainActivity.mSplashDialog = null;
        }
        JSONObject localData = getLocalData();
        Log.e(TAG, "getOpenId:" + localData.toJSONString());
        MessageManager.instance.callJs("login", localData);
        // The Crashlytics key is set only when an openid was saved earlier by keepOpenId.
        if (localData.containsKey(KEY_OPENID) ) {
            FirebaseCrashlytics.getInstance().setCustomKey(KEY_OPENID, localData.getString(KEY_OPENID));
        }
    }

    /**
     * Read-modify-write of the stored JSON, so keys written by other calls, such as authType, are
     * kept while these four are replaced.
     */
    public void keepOpenId(JSONObject data) {
        JSONObject localData = getLocalData();
        localData.put(KEY_OPENID, data.getString(KEY_OPENID));
        localData.put(KEY_OPENKEY, data.getString(KEY_OPENKEY));
        localData.put(KEY_PFNO, data.getString(KEY_PFNO));
        localData.put(KEY_ZONE, data.getString(KEY_ZONE));
        saveLocalData(localData);
        Log.e(TAG, "keepOpenId:" + localData.toJSONString());

        FirebaseCrashlytics.getInstance().setCustomKey(KEY_OPENID, data.getString(KEY_OPENID));
    }

    /**
     * Same read-modify-write as keepOpenId, touching only the authType key.
     */
    public void keepAuthType(String type){
        JSONObject localData = getLocalData();
        localData.put(KEY_AUTH_TYPE, type);
        saveLocalData(localData);
        Log.e(TAG, "keepAuthType:" + type);
    }

    public void gameTrace(String content) {
        Log.e("Login", "Login:" + content);
    }

    /**
     * Tries the store link first and falls back to otherUrl when nothing can open it; when neither
     * resolves, nothing is opened and JS is not told.
     */
    public void toPlayStore(String googleUrl,String otherUrl) {
        try {

            if (pf.equals("gp") ){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(googleUrl));//跳转到商店页面
                // Pinning the package makes resolveActivity return null when the Play Store app is
                // absent, which is what sends control to the web fallback.
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Checking resolveActivity before startActivity keeps the common no-handler case
                // out of the ActivityNotFoundException catch.
                if(intent.resolveActivity(ctx.getPackageManager())!=null){
                    ctx.startActivity(intent);
                }else{
                    //跳转到商店网页
                    Intent openWeb = new Intent(Intent.ACTION_VIEW);
                    openWeb.setData(Uri.parse(otherUrl));
                    if (openWeb.resolveActivity(ctx.getPackageManager()) != null) {
                        ctx.startActivity(openWeb);
                    }
                }
            } else {
                // Outside "gp" the store URL is not tied to a package, so any app that handles it,
                // including a browser, may open it.
                Intent openWeb = new Intent(Intent.ACTION_VIEW);
                openWeb.setData(Uri.parse(googleUrl));//跳转到商店页面
                if (openWeb.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(openWeb);
                } else{
                    //跳转到商店网页
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(otherUrl));
                    if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                        ctx.startActivity(intent);
                    }
                }
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.e("Login", "GoogleMarket Intent not found");
        }
    }

    /**
     * 获取当前应用metadata中指定名称的值
     */
    private String getMetaData(String metaDataName) {
        // Returns the named application meta-data string, or null when it is missing or empty, or
        // when the lookup throws.
        PackageManager pm;
        try {
            pm = ctx.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting exception is
            // caught below and turns into a null return.
            Bundle metaData = appInfo.metaData;
            String channelCode = metaData.getString(metaDataName);
            if (!TextUtils.isEmpty(channelCode)) {
                return channelCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Returns the manifest versionName, or an empty string when the package lookup fails.
     */
    public String getAppVersionName() {
        String appVersionName = "";
        try {
            PackageManager pm = ctx.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            appVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        Log.e(TAG, "appVersionName:" + appVersionName);
        return appVersionName;
    }

    /**
     * Each call re-reads and re-parses the stored string, so callers get a new object they may
     * change and pass to saveLocalData.
     */
    private JSONObject getLocalData() {
        SharedPreferences setPref = ctx.getSharedPreferences("data", Activity.MODE_PRIVATE);
        // The "{}" default means a first run yields an empty object instead of null.
        String dataStr = setPref.getString(KEY_LOCALDATA, "{}");
        JSONObject data = JSON.parseObject(dataStr);
        Log.d(TAG, "getLocalData:" + data.toJSONString());
        return data;
    }

    /**
     * commit writes synchronously, so a getLocalData right after a save sees the new values.
     */
    private void saveLocalData(JSONObject data) {
        SharedPreferences setPref = ctx.getSharedPreferences("data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = setPref.edit();
        editor.putString(KEY_LOCALDATA, data.toJSONString());
        editor.commit();
    }

    /**
     * Keeps at most one reload dialog open; it is reset only by the confirm button, which is the
     * only way out because the dialog cannot be cancelled.
     */
    boolean isShowingAlert = false;
    private void reloadJS(String tips){
        AlertDialog.Builder normalDialog =  new AlertDialog.Builder(ctx);
        if(isShowingAlert){
            return;
        }
        normalDialog.setTitle("提示");
        normalDialog.setCancelable(false);
        normalDialog.setMessage(tips);
        normalDialog.setIcon(android.R.drawable.ic_dialog_info);
        // Confirm clears the flag, asks the JS side to reload, then restores the translucent bar
        // styling.
        normalDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //reload js
                isShowingAlert = false;
                ConchJNI.RunJS("reloadJS(true);");
                ((MainActivity)ctx).setNavigationBarStatusBarTranslucent();
            }
        });

        normalDialog.show();
        isShowingAlert = true;
    }

    /**
     * Two chained tasks: request a ReviewInfo, then launch the flow with it. JS gets no reply
     * either way; a failed request is only logged.
     */
    private void showReview() {
        ReviewManager manager = ReviewManagerFactory.create(ctx);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow((Activity)ctx,reviewInfo);
                // Completion of the flow says nothing about whether a review was made, so it is
                // only logged.
                flow.addOnCompleteListener(task2 -> {
                    Log.e(TAG, "the review flow finished");
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            }else{
                Log.e(TAG, "review requestReviewFlow fail");
            }
        });
    }

    /**
     * Opens the URL in whatever app handles it; when none does, it is only logged and JS gets no
     * reply.
     */
    public void openWebPage(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));//跳转到网页

            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
            } else{
                Log.e(TAG, "no browser found");
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.e(TAG, "no browser found");
        }
    }

    //剪切板
    private void setClipboard(String data) {
        // Replaces the primary clip with plain text under the label "OcrText".
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("OcrText", data);
        clipboard.setPrimaryClip(clip);
    }
    //剪切板
    private void getClipboard() {
        // Replies "getClipboard" with {"data": text}, giving an empty string when there is no
        // clip, no item, or a first item without text.
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData sData = clipboard.getPrimaryClip();
        CharSequence temp = "";
        if (sData != null && sData.getItemCount() > 0) {
            temp = sData.getItemAt(0).getText();
        }
        // 剪切板内容不是文本时 getText 返回 null
        if (temp == null) {
            temp = "";
        }
        JSONObject res = new JSONObject();
        res.put("data", temp.toString());
        MessageManager.instance.callJs("getClipboard",res);
    }

    //当js初始化好了再调用原生代码
    boolean jsInited = false;


    /**
     * Setting jsInited first lets onShow and onHide start forwarding events even if building the
     * report below fails.
     */
    public void initNativeEnv(){
        jsInited = true;

        //屏幕信息
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics realMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // Width and height in pixels of the default display, as reported by getMetrics.
        display.getMetrics(realMetrics);


        int screenWidth = realMetrics.widthPixels;
        int screenHeight = realMetrics.heightPixels;

        String deviceModel = android.os.Build.MODEL;
        String osVer = android.os.Build.VERSION.RELEASE;
        boolean canToStore = true;

        // The CHANNEL meta-data must look like "<pf>_<number>"; for example "gp_3" gives pf "gp"
        // and pfno 3.
        String channel = getMetaData("CHANNEL");
        String[] channels = channel.split("_");
        String channelPf = channels[0];
        int channelId = Integer.parseInt(channels[1]);
        Log.e(TAG, "app channel:" + channelId);

        String country = Utils.getDeviceCountryCode(ctx);
        Log.e(TAG, "device country:" + country);


        String hardware = Themis.getHardWare();
        int ncpu = Themis.getNumberOfCPUCores();
        int cpuf = Themis.getCPUMaxFreqKHz(); //最大频率

        long mem = Themis.getAvailMemory(ctx);
        long maxMem = Themis.getMaxMemory(ctx);

        Log.e(TAG, "device cpu core num " + ncpu);
        Log.e(TAG, "device cpu core freq " + cpuf);
        Log.e(TAG, "device mem " + mem);
        Log.e(TAG, "device hardware " + hardware);


        Locale sysDefaultLocale = Locale.getDefault();
        // Only logged; JS receives the BCP 47 tag from toLanguageTag, e.g. "zh-CN" rather than
        // "zh_CN".
        String oldApiLang = sysDefaultLocale.getLanguage() + "_" + sysDefaultLocale.getCountry();
        Log.e(TAG, "lang(old api):" + oldApiLang );
        String lang  = sysDefaultLocale.toLanguageTag();
        Log.e(TAG, "lang(new api):" + lang );

        FirebaseCrashlytics.getInstance().setCustomKey("country", country);
        FirebaseCrashlytics.getInstance().setCustomKey("lang", lang);

        try {

            JSONObject hw = new JSONObject();
            hw.put("cpu", hardware);
            hw.put("coreNum", ncpu);
            // kHz to GHz with two decimals: 2841600 kHz * 100 / 1000 / 1000 = 284.16, rounded to
            // 284, divided by 100 gives 2.84.
            hw.put("maxFreq", Math.round(cpuf * 100.0 / 1000.0 / 1000.0) / 100.0);
            // Bytes to GiB with two decimals: 3221225472 * 100 / 1024 / 1024 / 1024 = 300, so 3.0;
            // maxMem below uses the same conversion.
            hw.put("mem", Math.round(mem * 100.0 / 1024 / 1024 / 1024) / 100.0);
            hw.put("maxMem", Math.round(maxMem * 100.0 / 1024 / 1024 / 1024) / 100.0);
            hw.put("brand", Build.BRAND);
            hw.put("osVer", osVer);
            hw.put("model", deviceModel);
            hw.put("width", screenWidth);
            hw.put("height", screenHeight);

            JSONObject result = new JSONObject();
            result.put("model", deviceModel);
            result.put("screenWidth", screenWidth);
            result.put("screenHeight", screenHeight);
            result.put("canToStore", canToStore);
            result.put("pf", channelPf);
            result.put("pfno", channelId);
            // appId, jiaguVer, supportAd, canToStore and gpgsLogin are fixed values in this
            // report.
            result.put("appId", "frd1000004");
            result.put("jiaguVer", 1);
            result.put("supportAd", true);
            result.put("appVer", getAppVersionName());
            //结合OS来的语言
            result.put("lang",  lang);
            result.put("country",  country);
            result.put("deviceId",  Utils.getDeviceId(ctx));
            result.put("gpgsLogin",  true);
            // Including the stored data here gives JS any kept login without a separate login
            // command.
            result.put("localData", getLocalData()); //本地存储
            result.put("hardware", hw);



            // Any exception while building the report is swallowed, in which case JS receives no
            // initNativeEnv reply.
            MessageManager.instance.callJs("initNativeEnv", result);
        }
        catch (Exception ex){

        }
    }

    /**
     * Dispatches on the "cmd" string; an unknown command does nothing, and a JSONException from
     * reading fields is swallowed with no reply.
     */
    @Override
    public void handle(JSONObject data) {
        try {
            String cmd = data.getString("cmd");
            switch (cmd) {
                case "login":
                    login();
                    break;
                case "keepLogin":
                    // keepLogin carries its fields in a nested "data" object, not at the top
                    // level.
                    keepOpenId(data.getJSONObject("data"));
                    break;
                case "trace":
                    gameTrace(data.getString("data"));
                    break;
                case "goStore":
                    toPlayStore(data.getString("appUrl"),data.getString("webUrl"));
                    break;
                case "initNativeEnv":
                    initNativeEnv();
                    break;
                case "reloadJS":
                    reloadJS(data.getString("tips"));
                    break;
                case "showReview":
                    showReview();
                    break;
                case "keepAuthType":
                    keepAuthType(data.getString("authType"));
                    break;
                case "gpgsLogin":
                    // signIn true runs interactive sign-in; false only checks the existing
                    // authentication state.
                    gpgsLogin(data.getBoolean("signIn"));
                    break;
                case "gpgsLogout":
                    gpgsLogout();
                    break;
                case "setClipboardData":
                    setClipboard(data.getString("data"));
                    break;
                case "getClipboardData":
                    getClipboard();
                    break;
                case "getFCMToken":
                    getFCMToken();
                    break;
                case "logEvent":
                    // Event name and params are passed straight to AnalyticsHelper.
                    AnalyticsHelper.Instance().logEvent(data.getString("eventName"), data.getJSONObject("params"));
                    break;
                case "openWebPage":
                    openWebPage(data.getString("url"));
                    break;
                case "getInstallReferrer":
                    getInstallReferrer();
                    break;

                case "exitGame":
                    ((MainActivity)ctx).exitApp();
                    break;
                case "reportLogin":
                    reportLogin(data);
                    break;
            }

        } catch (JSONException ex) {

        }
    }

    /**
     * Tags Crashlytics with the uid sent by JS; no reply is sent.
     */
    public void reportLogin(JSONObject data) {

        FirebaseCrashlytics.getInstance().setCustomKey("uid", data.getString("uid"));
    }

    /**
     * Forwards the paused time to JS; before initNativeEnv the event is dropped.
     */
    public void onShow(long pausedTime) {
        if (!jsInited) return;

        JSONObject result = new JSONObject();
        result.put("pausedTime", pausedTime);
        MessageManager.instance.callJs("onShow", result);
    }

    public void onHide() {
        if (!jsInited) return;

        MessageManager.instance.callJs("onHide", "");
    }


    public static final int RC_SIGN_IN = 1000;


    /**
     * Reads openid and displayName set by the player step and openkey set by the server-access
     * step, so it runs only at the end of that chain.
     */
    public void onGpgsLoginSuccess() {
        JSONObject response = new JSONObject();
        response.put("code", 0);
        response.put(KEY_OPENID, this.openid);
        response.put(KEY_OPENKEY, this.openkey);
        response.put("name", this.displayName);


        MessageManager.instance.callJs("gpgsLogin", response);

        FirebaseCrashlytics.getInstance().setCustomKey(KEY_OPENID, this.openid);
    }

    /**
     * Replies code 1; msg is "fail" for the auth or player steps and "serverAuthToken" for the
     * server-access step.
     */
    public void onGpgsLoginFail(String msg) {
        JSONObject response = new JSONObject();
        response.put("code", 1);
        response.put("msg", msg);
        MessageManager.instance.callJs("gpgsLogin", response);
    }

    private void onGpgsLogoutSuccess() {

        JSONObject response = new JSONObject();
        MessageManager.instance.callJs("gpgsLogout", response);
    }

    /**
     * Clears only the in-memory identity and always replies with an empty object; no Play Games
     * sign-out is requested.
     */
    private void gpgsLogout() {
        this.openid = null;
        this.openkey = null;
        this.displayName = null;
        onGpgsLogoutSuccess();
    }

    private void getGpgsServerAuthToken(){
        // The false argument means a refresh token is not forced; on success the returned server
        // auth code becomes openkey.
        PlayGames.getGamesSignInClient((Activity) ctx).requestServerSideAccess("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false)
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        this.openkey = task.getResult();
                        Log.e(TAG, "gpgs get serverAuthToken success:" + this.openkey );
                        onGpgsLoginSuccess();
                    } else {
                        Log.e(TAG, "gpgs get serverAuthToken fail");
                        onGpgsLoginFail("serverAuthToken");
                    }
                });
    }

    /**
     * Chain of three tasks: authentication, current player, then server access. Only the last
     * success replies code 0; a failure at any step replies code 1.
     */
    private void gpgsLogin(boolean signIn) {
        if(MainActivity.mSplashDialog!=null){
            MainActivity.mSplashDialog.dismissSplash();
            MainActivity.mSplashDialog = null;
        }

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient((Activity) ctx);

        // With signIn, the outcome of the sign-in itself is awaited.
        Task<AuthenticationResult> isAuthenticated;
        // The interactive path waits for the sign-in result itself, while the other path reports
        // the current state without prompting.
        if(signIn){
            isAuthenticated = gamesSignInClient.signIn();
        } else {
            isAuthenticated = gamesSignInClient.isAuthenticated();
        }
        isAuthenticated.addOnCompleteListener(isAuthenticatedTask -> {
            // Both a successful task and an authenticated result are needed; a successful task
            // with isAuthenticated false counts as failure.
            if(isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated() ){
                //已经连接 的游戏客户端

                PlayersClient playersClient = PlayGames.getPlayersClient((Activity) this.ctx);
                Task<Player> player= playersClient.getCurrentPlayer();
                player.addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        onGpgsLoginFail("fail");
                        return;
                    }
                    // openid is the Play Games player ID; it must be set before
                    // getGpgsServerAuthToken, whose success reply includes it.
                    this.openid = task.getResult().getPlayerId();
                    this.displayName = task.getResult().getDisplayName();

                    Log.e(TAG, "gpgs get playerId success, playid=" + this.openid + ", name=" + this.displayName);
                    getGpgsServerAuthToken();
                });
            } else {
                //连接失败

                //出错
                Log.e(TAG, "gpgs isAuthenticated false");
                onGpgsLoginFail("fail");
            }
        } );
    }

    /**
     * Replies "getFCMToken" with {"token": ...} on success; a failed fetch is only logged, so JS
     * gets no reply.
     */
    private void getFCMToken(){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d(TAG, "FCM token:" + token);

                        JSONObject res = new JSONObject();
                        res.put("token", token);
                        MessageManager.instance.callJs("getFCMToken",res);
                    }
                });
    }

    /**
     * Opens a referrer connection and reads the details once in the setup callback.
     */
    private void getInstallReferrer(){
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(ctx).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    // Only the OK path sends a reply to JS. The other responses are only logged.
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            // Click and install-begin times are Unix timestamps in seconds.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();

                            JSONObject data = new JSONObject();
                            data.put("referrerUrl", referrerUrl);
                            data.put("referrerClickTime", referrerClickTime);
                            data.put("appInstallTime", appInstallTime);
                            // Only the OK response replies to JS; any failure while reading is
                            // logged and sends nothing.
                            MessageManager.instance.callJs("getInstallReferrer", data);
                            Log.e(TAG, "getInstallReferrer " + data.toJSONString() );
                        } catch (Exception e) {
                            Log.e(TAG, "getInstallReferrer fail", e);
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.e(TAG, "InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                        // API not available on the current Play Store app
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.e(TAG, "InstallReferrerResponse.SERVICE_UNAVAILABLE");
                        // Connection couldn't be established
                        break;
                }
                // Every outcome ends the connection, because a referrer connection is only needed
                // for this single read.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A later disconnect is only logged; there is no reconnect.
                Log.e(TAG, "onInstallReferrerServiceDisconnected");
            }
        });
    }

    /**
     * Shared tag for this class's log output; gameTrace and toPlayStore use the "Login" tag
     * instead.
     */
    static String TAG = "LoginManager";
}
