/*
 * Hosts the game. On launch it shows a splash, records whether this is a first run, probes a CDN,
 * builds the login, ad, purchase and message managers, starts the ad SDK, and boots the Laya
 * engine against an entry URL chosen by client environment. A one-second polling loop logs an
 * analytics event if game scripts take too long to load. The version config is fetched over HTTP
 * and pushed into the engine as JavaScript, and the second failure falls back to a webview
 * manager. Foreground and background callbacks pause or resume the engine, and the app restarts
 * after more than ten minutes away.
 */
package com.norlerio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.norlerio.symm2.gp.R;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.security.Security;
import java.util.concurrent.TimeUnit;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;
import layaair.game.conch.LayaConch5;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends Activity {

    public static final int AR_CHECK_UPDATE = 1;
    static String TAG = "MainActivity";
    /**
     * Static handles let other classes reach the splash and the live activity, and onCreate sets
     * both. checkGameJSLoaded treats a null splash as the end of loading and stops polling.
     */
    public static SplashDialog mSplashDialog;
    public static MainActivity mMainActivity;

    /**
     * Both are created in initEngine, and the engine is only called through lifecycle methods once
     * isLoad is true.
     */
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    /**
     * Set at the end of initEngine. onDestroy, onEnterForeground and onEnterBackground all check
     * it, so none of them touches mPlugin before the engine exists.
     */
    public boolean isLoad = false;
    boolean isExit = false;
    /**
     * When true, onCreate shows the environment picker instead of booting straight away, the
     * consent flow is forced to the GDPR geography, and the chosen URL is shown in a toast.
     */
    private Boolean bIsTest = false;

    /**
     * Selects the game entry URL in initEngine. ENV_RELEASE has no branch of its own and falls
     * through to the default global URL.
     */
    private ClientEnv clientEnv = ClientEnv.ENV_RELEASE;
    /**
     * Counts version-config failures across retries. A value above zero when a load succeeds means
     * a retry got through, and reaching two switches to the webview game.
     */
    private int failNum = 0;
    /**
     * Epoch seconds at the last move to the background. A value of 0 means the app has not been
     * hidden yet, and onEnterForeground uses this to skip the restart check.
     */
    long onHideTimeStamp = 0;
    boolean isBackground = false;
    /**
     * Compared against whole seconds elapsed since startTime, so with one-second polling the event
     * fires on roughly the twentieth check after initEngine.
     */
    private int GAME_JS_LOADED_TIMEOUT = 20; //游戏js成功加载超时时间（秒）
    // 用户登录管理
    private LoginManager loginMgr;
    // 广告管理
    private AdManager adMgr;
    // admax广告
    private MaxAdManager maxAdMgr;
    // 内购管理
    private IAPManager iapManager;
    // 跨语言调用，消息管理
    public MessageManager msgMgr;
    // 加载开始时间
    private long startTime;
    // webview版本管理
    public WebviewManager webviewMgr;
    // 加载版本配置的url
    private String verUrl;
    // 是否是新用户
    boolean isNewUser = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The system sets this flag when an existing task is brought forward. Finishing this new
        // copy keeps only one game activity and one engine running.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // A value of 0 disables caching of failed DNS lookups, so a name that failed on a bad
        // network is looked up again on the next request.
        Security.setProperty("networkaddress.cache.negative.ttl", String.valueOf(0));
        // The static reference is set this early because the LocalStorage calls below read it.
        mMainActivity = this;
        // Window features must be requested before setContentView, which happens later in
        // initEngine.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setNavigationBarStatusBarTranslucent();

        // 供JSBridge调用当前activity
        JSBridge.mMainActivity = this;
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();
        // A first run is one where neither the opened flag nor saved game data exists. The flag is
        // then written so later launches count as returning users. The result selects the "New"
        // variants of analytics event names.
        isNewUser = !LocalStorage.getBoolean(MainActivity.mMainActivity, "app_opened", false) &&
                LocalStorage.getString(MainActivity.mMainActivity, "localData", null) == null;
        Log.d(TAG, "isNewUser " + isNewUser);
        LocalStorage.setBoolean(mMainActivity, "app_opened", true);
        // Starts an independent probe request whose outcome is only logged and does not affect
        // startup.
        testCloudFront();
        // The managers must exist before initSdk, because its init callback calls maxAdMgr.
        initMgr();
        initSdk();

        // In test mode the picker calls initEngine itself once a choice is made.
        if( bIsTest )
        {
            showNormalDialog();
        }else
        {
            // 初始化laya游戏引擎
            initEngine();
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode. Below Android P only the
     * visibility flags are set. From P onward the window also lays out into the short-edge cutout
     * so the game covers the notch area. It is reapplied on resume and on focus gain.
     */
    public void setNavigationBarStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            DisplayCutoutHelper.setLayoutInDisplayCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

            // The modified attributes must be set back on the window for the cutout mode to take
            // effect.
            getWindow().setAttributes(layoutParams);

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Debug environment picker. The tapped index maps to a ClientEnv, and "skip" or any other
     * index leaves clientEnv at its ENV_RELEASE default. The dialog cannot be cancelled, so a
     * choice is required before the engine starts.
     */
    private void showNormalDialog(){
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("请选择客户端环境:");
        normalDialog.setCancelable(false);
        normalDialog.setItems(new String[]{"客户端Debug", "客户端Alpha", "客户端香港cdn", "客户端大陆cdn", "模拟Webview", "跳过选择"
                }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        clientEnv = ClientEnv.ENV_DEBUG;
                        Toast.makeText(mMainActivity, "您选择了debug环境", Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        clientEnv = ClientEnv.ENV_ALPHA;
                        Toast.makeText(mMainActivity, "您选择了alpha环境", Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        clientEnv = ClientEnv.ENV_HK;
                        Toast.makeText(mMainActivity, "您选择了香港CDN", Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        clientEnv = ClientEnv.ENV_MAINLAND;
                        Toast.makeText(mMainActivity, "您选择了大陆CDN", Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        // Selects the webview entry URL in initEngine. Per the toast, that URL
                        // keeps the Laya engine from starting so the webview path can be
                        // exercised.
                        clientEnv = ClientEnv.ENV_WEBVIEW;
                        Toast.makeText(mMainActivity, "您选择了测试webview集成，通过启动时传入错误url导致游戏无法用laya引擎初始化", Toast.LENGTH_LONG).show();
                        break;
                    case 5:
                    default:
                        Toast.makeText(mMainActivity, "您跳过了选择，将根据IP自动选择CDN", Toast.LENGTH_LONG).show();
                        break;
                }
                // Engine start waits for the user's choice.
                initEngine();
            }
        });
        normalDialog.show();
    }

    /**
     * Enables the ad SDK's terms and privacy consent flow with a policy URI, selects MAX mediation
     * and initializes the SDK. When initialization completes, maxAdMgr is notified, so initMgr
     * must have built it beforehand.
     */
    public void initSdk()
    {
        AppLovinSdkSettings settings=new AppLovinSdkSettings(this);
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://cdn-global.example/policy/privacy_en.html"));
        if( bIsTest )
        {
            settings.getTermsAndPrivacyPolicyFlowSettings().setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR);
        }
        AppLovinSdk sdk=AppLovinSdk.getInstance(settings, this);
        sdk.setMediationProvider("max");
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                maxAdMgr.onSdkInitSuccess();
            }
        });

    }

    /**
     * Each manager receives this activity. The ad, MAX ad, login and purchase managers are
     * registered with msgMgr so that messages can be routed to them.
     */
    public void initMgr(){
        //----登录----
        loginMgr = new LoginManager(this);
        //----IAP----
        iapManager = new IAPManager(this);
        //----广告----
        adMgr = new AdManager(this);
        //----Max广告----
        maxAdMgr = new MaxAdManager(this);
        // 通信管理器
        msgMgr = new MessageManager();
        //广告管理注册到消息管理注册
        msgMgr.registerHandler(adMgr);
        msgMgr.registerHandler(maxAdMgr);
        //注册登录到消息管理器
        msgMgr.registerHandler(loginMgr);
        //注册IAPManager到消息管理器
        msgMgr.registerHandler(iapManager);
    }

    /**
     * Attaches the runtime proxy to a new GameEngine and sets options, including gameUrl, before
     * game_plugin_init. It then places the engine's view as the content, records startTime, starts
     * the load-timeout polling, and finally marks isLoad.
     */
    public void initEngine() {
        //初始化代理，实现了IPluginRuntimeProxy
        mProxy = new RuntimeProxy(this);
        //创建游戏视图引擎插件实体
        mPlugin = new GameEngine(this);
        //设置游戏服务对象代理
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        //游戏启动参数设置
        mPlugin.game_plugin_set_option("localize", "false");

        String gameUrl;
        // Debug and alpha point at test servers and warn with a toast. ENV_RELEASE, and any other
        // value without a branch, uses the global CDN entry.
        if (clientEnv == ClientEnv.ENV_DEBUG) {
            Toast.makeText(this, "请注意，这是测试包，不能发布！", Toast.LENGTH_LONG).show();
            gameUrl = "http://203.0.113.25/bsalon/h5/debug/runtime.json";
        } else if( clientEnv == ClientEnv.ENV_ALPHA ){
            Toast.makeText(this, "请注意，这是测试包，不能发布！", Toast.LENGTH_LONG).show();
            gameUrl = "http://203.0.113.25/bsalon/h5/alpha_apk/runtime.json";
        } else if( clientEnv == ClientEnv.ENV_MAINLAND )
        {
            gameUrl = "https://cdn-mainland.example/qqyy/apk/runtime.json";
        } else if( clientEnv == ClientEnv.ENV_HK )
        {
            gameUrl = "https://cdn-hk.example/qqyy/apk/runtime.json";
        } else if( clientEnv == ClientEnv.ENV_WEBVIEW ){
            gameUrl = "https://cdn-hk.example/qqyy/fake_entry/runtime.json";
        }else{
            gameUrl = "https://cdn-global.example/qqyy/apk/runtime.json";
        }
        if( bIsTest ) {
            Toast.makeText(this, gameUrl, Toast.LENGTH_LONG).show();
        }
        Log.e(TAG, "gameUrl:" + gameUrl);
        //设置游戏入口url
        mPlugin.game_plugin_set_option("gameUrl", gameUrl);
        //初始化游戏插件
        mPlugin.game_plugin_init(5);
        //获取游戏视图对象
        View gameView = (View) mPlugin.game_plugin_get_view();
        setContentView(gameView);
        // Stored in whole seconds to match the arithmetic in checkGameJSLoaded.
        startTime = System.currentTimeMillis() / 1000;
        //延迟检测js是否加载完成，超时则触发事件
        delayCheckGameJSLoaded();
        isLoad = true;
    }

    //检查是否有网络
    public boolean isOpenNetwork(Context context){
        //得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, no active network, or no capabilities all count as
        // offline. Only the INTERNET capability is checked, not whether the connection has been
        // validated.
        if( manager == null ) {
            return false;
        }
        Network netInfo=manager.getActiveNetwork();
        if( netInfo == null )
        {
            return false;
        }

        NetworkCapabilities nws=manager.getNetworkCapabilities(netInfo);
        if( nws==null )
        {
            return false;
        }

        if (nws.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return true;
        }
        return false;
    }

    //弹出系统设置
    public void settingNetwork(final Context context,final int p_nType){
        // Offers to open the wireless settings, and NO finishes the host activity. p_nType is
        // passed as the request code, which onActivityResult only forwards to the superclass.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Network connect failed, please check!")
                .setMessage("Open Setting?");
        //设置按钮
        builder.setPositiveButton("YES",new android.content.DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent= null;
                try {
                    //判断手机系统的版本  即API大于10 就是3.0或以上版本
                    if(Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD_MR1){
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    }else{
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    startActivityForResultSafely((Activity)context,intent, p_nType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("NO",new android.content.DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Outside taps cannot close the dialog, so the user must choose YES or NO.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "application onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "application onResume");
        super.onResume();
        // Immersive mode is reapplied because the bars can reappear after returning from another
        // screen.
        setNavigationBarStatusBarTranslucent();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "application onDestroy");
        super.onDestroy();
        // onDestroy also runs after the early finish in onCreate, before any engine exists. isLoad
        // prevents a call on a null mPlugin in that case.
        if (this.isLoad) {
            mPlugin.game_plugin_onDestory();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e(TAG, "application onWindowFocusChanged:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if( hasFocus ){
            setNavigationBarStatusBarTranslucent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back goes to the webview manager only after the webview fallback has created it. Before
        // that, the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webviewMgr != null) {
            webviewMgr.onBackButtonPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //切到前台
    public void onEnterForeground() {
        isBackground = false;
        long now = System.currentTimeMillis() / 1000;
        long diff = now - onHideTimeStamp;
        Log.e(TAG, "application go foreground:" + onHideTimeStamp + "," + now);

        // 超过10分钟，重启app
        if (onHideTimeStamp > 0 && now > onHideTimeStamp && diff > 10 * 60) {
            Log.e(TAG, "app now restart");
            restartApp();
        } else {
            if (loginMgr != null) {
                Log.e(TAG, "main activity onShow");
                // On a first show with no prior hide, onHideTimeStamp is 0, so diff equals the
                // current epoch seconds.
                loginMgr.onShow(diff);
            }
            if (this.isLoad) {
                mPlugin.game_plugin_onResume();
            }
        }
    }

    //切到后台
    public void onEnterBackground() {

        // Stamps the hide time in whole seconds for the restart check, then notifies login and
        // pauses the engine if it has been loaded.
        isBackground = true;
        onHideTimeStamp = System.currentTimeMillis() / 1000;
        Log.e(TAG, "application go background:" + onHideTimeStamp);
        if (loginMgr != null) {
            Log.e(TAG, "main activity onHide");
            loginMgr.onHide();
        }
        if (this.isLoad) {
            mPlugin.game_plugin_onPause();
        }
    }

    //延迟检测游戏js是否加载完成
    public void delayCheckGameJSLoaded()
    {
        // Schedules a single check one second later on the calling thread's looper. Each check
        // that is still under the timeout schedules the next one.
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                checkGameJSLoaded();
            }
        }, 1000);
    }

    public void checkGameJSLoaded()
    {
        // A null splash ends polling. Otherwise polling continues until the timeout, logs one
        // event, and stops. Example: startTime 100 and a check at 120 gives 20 >= 20, so the event
        // is logged.
        if( mSplashDialog == null )
        {
            return;
        }
        long endTime = System.currentTimeMillis() / 1000;
        if ((endTime - startTime) >= GAME_JS_LOADED_TIMEOUT) {
            AnalyticsHelper.Instance().logEvent("game_js_load_over_10sec", null);
        }else{
            delayCheckGameJSLoaded();
        }
    }

    public void exitApp() {
        finish();
    }

    //app重新启动
    public void restartApp() {
        // Relaunches the package's launch activity in a fresh task, then exits the process so
        // static state such as the managers and the engine is rebuilt on the next start.
        final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivitySafely(this, intent);
        System.exit(0);
    }

    //加载版本配置
    public void delayLoadVerCfg()
    {
        // Retries after three seconds using the last URL stored by loadVerCfg.
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                loadVerCfg(verUrl);
            }
        }, 3000);
    }


    public void onLoadVerCfgFail() {
        // Network callbacks arrive on an OkHttp worker thread, so the counter and UI work are
        // moved to the main thread. failNum 1 schedules a delayed retry, and failNum 2 or more
        // shows the webview game.
        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                failNum ++;
                if (failNum >= 2) {
                    showWebviewGame();
                } else {
                    delayLoadVerCfg();
                }
            }
        });
    }

    //初始化版本配置加载
    public void loadVerCfg(String verUrl) {
        // The URL is stored so that retries from the delay and from the dialog reuse it. With no
        // internet capability no request is made: the retry dialog is shown and failNum is left
        // unchanged.
        this.verUrl = verUrl;
        if (!isOpenNetwork(this)) {
            AnalyticsHelper.Instance().logEvent("load_ver_cfg_no_network", null);
            showRetryDlg();
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(20, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        Request request = new Request.Builder().url(verUrl).build();
        final long reqStartTimer = System.currentTimeMillis();
        Call call = client.newCall(request);
        // enqueue runs the request asynchronously, and both callbacks below run off the main
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败的一些处理
                Log.e(TAG, "get ver config from cdn fail:" + e.getMessage());
                // The failure count is handed to the main thread first. Analytics then receives
                // the reason and the elapsed milliseconds.
                onLoadVerCfgFail();
                JSONObject eventArgs = new JSONObject();
                eventArgs.put("reason", e.getMessage());
                eventArgs.put("usetime", System.currentTimeMillis() - reqStartTimer);
                String eventName = isNewUser ? "GetVerCfgErrorNew" : "GetVerCfgError";
                AnalyticsHelper.Instance().logEvent(eventName, eventArgs);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {//请求成功
                    Log.e(TAG, "get ver config from cdn successful");
                    try {
                        String configContent = response.body().string();
                        // Tabs and line breaks are stripped, then the text is escaped for a
                        // single-quoted JS literal so that quotes or backslashes in the config
                        // cannot end the string early.
                        configContent = configContent.replaceAll("[\\t\\n\\r]", "");
                        // Passes the config to the page's loadAppByVerCfg function inside the
                        // engine.
                        ConchJNI.RunJS("window.loadAppByVerCfg('" + escapeJsString(configContent) + "');");
                        if( failNum>0) {
                            AnalyticsHelper.Instance().logEvent("GetVerCfgRtyOk", null);
                        }
                    } catch (IOException e1) {
                        // A body read error counts as a failure but sends no analytics event.
                        onLoadVerCfgFail();
                    }
                } else {
                    // A non-success status follows the same counting and event path as a transport
                    // failure, with the code and message as the reason.
                    int code = response.code(); //请求码，成功为200
                    String msg = response.message();
                    Log.e(TAG, "get ver config from cdn fail, code=" + code + ", msg=" + msg);
                    onLoadVerCfgFail();
                    JSONObject eventArgs = new JSONObject();
                    eventArgs.put("reason", "code=" + code + ", msg=" + msg);
                    eventArgs.put("usetime", System.currentTimeMillis() - reqStartTimer);
                    String eventName = isNewUser ? "GetVerCfgErrorNew" : "GetVerCfgError";
                    AnalyticsHelper.Instance().logEvent(eventName, eventArgs);
                }
                // Reached in both branches, including after a caught body read error.
                response.close();
            }
        });
    }

    //下载资源重试
    public void showRetryDlg() {
        // Modal dialog. Retry calls loadVerCfg again, which reopens this dialog if the device is
        // still offline. The settings button opens system settings and immediately shows the
        // dialog again so it is waiting when the user returns.
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage(getString(R.string.load_failed));
        d.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                loadVerCfg(verUrl);
            }
        });
        d.setNegativeButton(getString(R.string.network_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Utils.toSystemSetting(mMainActivity);
                showRetryDlg();
            }
        });
        d.setCancelable(false);
        d.show();
    }

    // 测试cloudfront是否有用
    private void testCloudFront()
    {
        // Probes a fixed config file on the HK CDN. Success is only logged, and failure sends a
        // CdnHKError event with the reason and elapsed milliseconds. The result is not stored.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(20, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        Request request = new Request.Builder().url("https://cdn-hk.example/qqyy/apk/ver_config.json").build();
        final long reqStartTimer = System.currentTimeMillis();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败的一些处理
                Log.e(TAG, "cloud front test fail:" + e.getMessage());
                JSONObject eventArgs = new JSONObject();
                eventArgs.put("reason", e.getMessage());
                eventArgs.put("usetime", System.currentTimeMillis() - reqStartTimer);
                AnalyticsHelper.Instance().logEvent("CdnHKError", eventArgs);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {//请求成功
                    Log.e(TAG, "cloud front test successful");
                } else {
                    int code = response.code(); //请求码，成功为200
                    String msg = response.message();
                    Log.e(TAG, "cloud front test fail, code=" + code + ", msg=" + msg);
                    JSONObject eventArgs = new JSONObject();
                    eventArgs.put("reason", "code=" + code + ", msg=" + msg);
                    eventArgs.put("usetime", System.currentTimeMillis() - reqStartTimer);
                    AnalyticsHelper.Instance().logEvent("CdnHKError", eventArgs);
                }
                response.close();
            }
        });
    }

    //初始化webview模式
    public void showWebviewGame() {
        // Takes its cache directory from the engine that initEngine created. Once webviewMgr is
        // set, Back presses are routed to it.
        LayaConch5 gameEngineDelegate = (LayaConch5) (GameEngine.getInstance().mLayaGameEngine);
        webviewMgr = new WebviewManager(this, gameEngineDelegate.getAppCacheDir());
        //预先后台更新本地缓存
        webviewMgr.preCacheHttpDns();
        String eventName = isNewUser ? "use_webview_new" : "use_webview";
        AnalyticsHelper.Instance().logEvent(eventName, null);
    }

    // 将文本转义为可放入单引号JS字符串字面量的内容
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    // 记录调用后启动activity，intent为空时不启动
    private static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        // requestCode comes back to the activity's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    // 记录调用后启动activity，intent为空时不启动
    public static void startActivitySafely(MainActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/norlerio/app/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Sources for the game entry URL. ENV_RELEASE is the default and uses the global CDN because
     * it has no branch of its own in initEngine.
     */
    public enum ClientEnv {
        ENV_DEBUG,
        ENV_ALPHA,
        ENV_RELEASE,
        ENV_MAINLAND,
        ENV_HK,
        ENV_WEBVIEW
    }
}
