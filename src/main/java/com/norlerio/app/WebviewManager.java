/*
 * Loads a game page from the CDN into a WebView, resolving its hosts through a DNS-over-HTTPS
 * lookup and caching game files on disk. preCacheHttpDns starts one asynchronous lookup per host
 * in listAllHost. parseHttpDnsResult stores each IPv4 address in httpDns and, once every host has
 * one, runs initWebviewGame on the UI thread, while a failed lookup leads to onHttpDnsFail.
 * initWebviewGame installs a WebViewClient whose interceptor serves HTTPS GETs from the disk cache
 * or from files bundled in assets, or else fetches them through the resolved IP and stores
 * selected file types. Page scripts talk back through sendData, and runJS sends code the other
 * way.
 */
package com.norlerio.app;

import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlerio.symm2.gp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class WebviewManager {
    MainActivity act;
    private WebView webView;
    AssetManager assetManager;
    static String TAG="WebviewMgr";
    static String apiDomain="api.game.example";
    static String cdnDomain ="cdn.game.example";
    // DNS-over-HTTPS resolver; the host name to resolve is appended.
    static String httpDnsUrl ="https://8.8.8.8/resolve?name=";

    /**
     * Prefix of every URL the cache handles; it ends in a slash, and the substring arithmetic in
     * getLocalResponse and getWebResourceResponse keeps that slash at the start of each path key.
     */
    static String cdnPath ="https://"+cdnDomain+"/qqyy/apk/";

    /**
     * Host name to IPv4 address, filled by parseHttpDnsResult on network threads and read by the
     * request interceptor; a host with no entry is fetched by the WebView itself.
     */
    Map<String, String> httpDns = new HashMap<String, String>();
    /**
     * Hosts that must all resolve before the game page is loaded; the constructor adds the CDN and
     * API hosts.
     */
    List<String> listAllHost=new ArrayList<>();
    /**
     * Directory of cached files, each named by the key Utils.getLayaPathCrc gives for its path,
     * with no extension.
     */
    String webviewCacheDir ="";
    /**
     * Folder inside the APK assets holding pre-shipped cache files under the same key names, so
     * they can be copied instead of downloaded.
     */
    String assetsCacheDir="cache/https.__"+cdnDomain+"_qqyy_apk/";
    /**
     * Suffixes, compared against the URL text from its last dot to the end, of downloads that
     * isNeedCache lets the interceptor store on disk.
     */
    List<String> needCacheFileType= Arrays.asList(".atlas",".json",".jpg",".jpeg",".png",".mp3");
    /**
     * Names under assetsCacheDir, read once in initWebviewGame; isLocalCacheExist needs it set,
     * which holds because the interceptor is installed only after that read.
     */
    List<String> listAssetsCache;
    /**
     * Count of failed lookups in the current round of preCacheHttpDns.
     */
    int httpDnsFailNum=0;
    /**
     * Creates the cache directory up front so later writes into it find the folder, and registers
     * the two hosts that the lookup round must resolve.
     */
    public WebviewManager(MainActivity a,String inDir){
        act=a;
        webviewCacheDir=inDir+"/webview/";
        File f=new File(webviewCacheDir);
        if(!f.exists())
        {
            f.mkdirs();
        }
        Log.d(TAG,"webviewCacheDir:"+webviewCacheDir);
        assetManager=act.getAssets();
        listAllHost.add(cdnDomain);
        listAllHost.add(apiDomain);
    }

    /**
     * Sets up the WebView and loads the game's index page; parseHttpDnsResult calls it on the UI
     * thread once every host has an address. If the assets list cannot be read it returns before
     * webView is assigned, so runJS and onBackButtonPressed stay no-ops.
     */
    public void initWebviewGame() {
        act.setContentView(R.layout.activity_webview);
        try {
            listAssetsCache=Arrays.asList(assetManager.list(assetsCacheDir));
        } catch (IOException e) {
            Log.d(TAG,"get assets cache list fail");
            return;
        }

        webView = act.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // The WebView's own HTTP cache is bypassed; repeat loads are served by getLocalResponse
        // from webviewCacheDir instead.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        //WebViewClient control
        WebViewClient client = new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Requests with a method other than GET go to the default handling untouched.
                if (request == null || request.getUrl() == null || !request.getMethod().equalsIgnoreCase("get")) {
                    return super.shouldInterceptRequest(view, request);
                }
                String scheme = request.getUrl().getScheme().trim();
                String url = request.getUrl().toString();
                Map<String, String> requestHeaders = request.getRequestHeaders();
                // 拦截https请求
                if (scheme.equalsIgnoreCase("https")) {

                    // Order matters: a file already on disk or in assets is served with no network
                    // use, only a miss is fetched through the resolved IP, and a null from that
                    // fetch falls back to normal loading.
                    WebResourceResponse response= getLocalResponse(url, scheme);
                    if (response != null) {
                        return response;
                    }
                    return getWebResourceResponse(url,scheme,requestHeaders);
                }
                // Requests that are not HTTPS are left to the WebView.
                return null;
            }
        };
        webView.setWebViewClient(client);

        webView.loadUrl(cdnPath+"index.html?gph5=1");

        // Exposes this object's @JavascriptInterface methods, here sendData, to page scripts under
        // the name AndroidFunction.
        webView.addJavascriptInterface(this,"AndroidFunction");
    }

    /**
     * Keeps only the media type of a Content-Type header: "text/html; charset=utf-8" gives
     * "text/html", and null stays null.
     */
    private String getMime(String contentType) {
        if (contentType == null) {
            return null;
        }
        return contentType.split(";")[0];//获取mimeType
    }

    /**
     * Serves a URL under cdnPath from the cache, or returns null so the caller goes on to the
     * network. The key is the URL text after the CDN folder with its leading slash, so cdnPath
     * followed by res/a.png gives "/res/a.png", whose CRC names the file; getWebResourceResponse
     * derives the key the same way, so a file it stores is found here.
     */
    private WebResourceResponse getLocalResponse(String url, String scheme) {
        if(!url.contains(cdnPath))
        {
            return null;
        }
        try {
            String path=url.substring(cdnPath.length()-1);
            String crc = Utils.getLayaPathCrc(path.getBytes(StandardCharsets.UTF_8));
            if (isLocalCacheExist(crc)) {
                String localCache = webviewCacheDir + crc;
                InputStream cache = new FileInputStream(localCache);
                // The MIME type is picked by suffix; other suffixes, such as .mp3, are served with
                // an empty type.
                String mime="";
                if(path.endsWith(".atlas")){mime="text/plain";}
                else if(path.endsWith(".jpg")||path.contains(".jpeg")){mime="image/jpeg";}
                else if(path.endsWith(".png")){mime="image/png";}
                else if(path.endsWith(".js")){mime="application/javascript";}
                else if(path.endsWith(".json")){mime="application/json";}
                Log.d(TAG, "found url:" + path+" from cache");
                return new WebResourceResponse(mime, "", cache);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches a URL by connecting to the address in httpDns instead of the host name, and returns
     * null when the host has no address or an I/O error occurs. The Host header carries the
     * original name, and the verifier checks the server certificate against that header rather
     * than the IP now in the URL.
     */
    private WebResourceResponse getWebResourceResponse(String url,String scheme,Map<String, String> requestHeaders) {
        try {
            URL oldUrl = new URL(url);
            String ip = httpDns.get(oldUrl.getHost());
            if (ip != null) {
                // Replaces the first occurrence of the host name with its IP, keeping the scheme,
                // path and query.
                String newUrl = url.replaceFirst(oldUrl.getHost(), ip);
                // Query strings are cut off only for the two log lines.
                String urlPath=url;
                if(urlPath.contains("?")){
                    urlPath=urlPath.substring(0,urlPath.indexOf("?"));
                }
                Log.d(TAG, "httpdns url:" + urlPath);
                String newUrlPath=newUrl;
                if(newUrlPath.contains("?")){
                    newUrlPath=newUrlPath.substring(0,newUrlPath.indexOf("?"));
                }
                Log.d(TAG, "httpdns newUrl:" + newUrlPath);
                URL ipUrl = new URL(newUrl);
                final HttpURLConnection httpsURLConnection = (HttpURLConnection) ipUrl.openConnection();
                if (requestHeaders != null) {
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        httpsURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // Set after the copied WebView headers so it overrides any Host value among them;
                // the verifier below reads it back.
                httpsURLConnection.setRequestProperty("Host", oldUrl.getHost());
                httpsURLConnection.setConnectTimeout(10 * 1000);
                httpsURLConnection.setReadTimeout(20 * 1000);
                if (httpsURLConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) httpsURLConnection).setSSLSocketFactory(new WebviewTlsSniSocketFactory((HttpsURLConnection) httpsURLConnection));
                    ((HttpsURLConnection) httpsURLConnection).setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            String host = httpsURLConnection.getRequestProperty("Host");
                            if (null == host) {
                               host = httpsURLConnection.getURL().getHost();
                            }
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                        }
                    });
                }
                // getContentType opens the connection, and HttpURLConnection rejects request
                // properties once connected, so the headers, socket factory and verifier must all
                // be set before this line.
                String mime=getMime(httpsURLConnection.getContentType());
                int status=httpsURLConnection.getResponseCode();
                String statusMsg=httpsURLConnection.getResponseMessage();
                Set<String> keys=httpsURLConnection.getHeaderFields().keySet();

                // A 200 for a cacheable type is written to disk first and then served from the
                // file, so the WebView gets the same bytes that later loads will read.
                if(status==200 && isNeedCache(url))
                {
                    String modifiedPath=url.substring(cdnPath.length()-1);
                    String crc = Utils.getLayaPathCrc(modifiedPath.getBytes(StandardCharsets.UTF_8));
                    // Writing under a .temp name and renaming afterwards means getLocalResponse
                    // never finds a partly written file under the final name.
                    String localCache = webviewCacheDir + crc + ".temp";
                    File localCacheFile = new File(localCache);
                    FileOutputStream fileStream = new FileOutputStream(localCacheFile);
                    byte[] buffer = new byte[1024];
                    InputStream inputStream = httpsURLConnection.getInputStream();
                    int count;
                    while ((count = inputStream.read(buffer)) > 0) {
                        fileStream.write(buffer, 0, count);
                    }
                    fileStream.flush();
                    boolean result = localCacheFile.renameTo(new File(localCache.replace(".temp", "")));
                    if (!result) {
                        Log.w(TAG, "rename file failed, " + localCache);
                    }
                    inputStream.close();
                    fileStream.close();
                    Log.d(TAG, "res cached: " + modifiedPath);
                    // If the rename did not take place this finds no file and returns null, and
                    // the WebView loads the URL itself.
                    return getLocalResponse(url, scheme);
                }
                // Other responses, including statuses other than 200, are streamed straight
                // through with their status, reason phrase and headers copied.
                WebResourceResponse server = new WebResourceResponse(mime, "", httpsURLConnection.getInputStream());
                server.setStatusCodeAndReasonPhrase(status, statusMsg);
                Map<String, String> responseHeaders = new HashMap<>();
                for(String key:keys){
                    String headValue=httpsURLConnection.getHeaderField(key);
                    responseHeaders.put(key, headValue);
                }
                server.setResponseHeaders(responseHeaders);
                return server;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decides by the text after the last dot: ".../qqyy/apk/a.png" qualifies, while
     * ".../qqyy/apk/a.png?v=2" yields ".png?v=2" and does not, and a URL outside the CDN's qqyy
     * folder never qualifies.
     */
    private boolean isNeedCache(String path){
        if(path.contains(cdnDomain+"/qqyy"))
        {
            int last=path.lastIndexOf('.');
            if(last==-1){
                return false;
            }
            String fileType=path.substring(last);
            if(needCacheFileType.contains(fileType))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Looks up a cache key on disk and, on a miss, copies a bundled asset of that name into
     * webviewCacheDir; after one successful copy, later lookups find the file on disk.
     */
    private boolean isLocalCacheExist(String filePath) {
        File cacheFile = new File(webviewCacheDir+filePath);
        if (cacheFile.exists()) {
            return true;
        } else {
            if (listAssetsCache.contains(filePath)) {
                if (copyAssetsSingleFile(webviewCacheDir, filePath)) {
                    if (cacheFile.exists()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies the asset at assetsCacheDir plus filename into filepath under the same name,
     * returning false if the folder cannot be made or the copy throws.
     */
    private boolean copyAssetsSingleFile(String filepath, String filename) {
        File file = new File(filepath);
        if (!file.exists()) { // 如果文件夹不存在，则创建新的文件夹
            if (!file.mkdirs()) {
                Log.e("--Method--", "copyAssetsSingleFile: cannot create directory.");
                return false;
            }
        }
        InputStream myInput;
        try {
            myInput = assetManager.open(assetsCacheDir+ filename);
            File desFile = new File(file, filename);
            FileOutputStream myOutput = new FileOutputStream(desFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.flush();
            myOutput.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy must not keep the name that isLocalCacheExist serves.
            new File(file, filename).delete();
        }
        return false;
    }


    /**
     * Starts one asynchronous lookup per host and returns at once; results arrive through
     * parseHttpDnsResult or onHttpDnsFail.
     */
    public void preCacheHttpDns( ){
        // Resetting here lets the first failure of this round show the dialog.
        httpDnsFailNum=0;
        for(int i= 0;i<listAllHost.size();i++){
            String h=listAllHost.get(i);
            httpdnsGetIpByHost(h);
        }
    }

    /**
     * Each lookup reports at most one failure. The game needs every host, so the retry dialog
     * appears at the first failure, once, and this manager is then dropped from the activity.
     * Lookups answer on network threads, hence synchronized.
     */
    public synchronized void onHttpDnsFail(){
        httpDnsFailNum++;
        // With both hosts failing, the count reaches 1 and then 2, and only the call that makes it
        // 1 posts the dialog.
        if(httpDnsFailNum==1){
            act.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    act.showRetryDlg();
                    act.webviewMgr=null;
                }});
        }
    }
    /**
     * Queries the DNS-over-HTTPS resolver for one host with a new OkHttp client per call; the
     * callbacks run on OkHttp's threads, which is why the methods they reach are synchronized.
     */
    public void httpdnsGetIpByHost(final String host){
        String url=httpDnsUrl+host;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"httpdns get ip fail:"+e.getMessage());
                JSONObject param=new JSONObject();
                param.put("reason",e.getMessage());
                AnalyticsHelper.Instance().logEvent("httpdns_fail",param);
                onHttpDnsFail();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String str = response.body().string().replaceAll("[\\t\\n\\r]", "");
                        Log.e(TAG,"httpdns get ip success:"+str);
                        parseHttpDnsResult(host,str);
                    }catch (IOException e){
                        // A failure to read the body counts as a failed lookup but, unlike the
                        // other two failure paths, is not sent to analytics.
                        onHttpDnsFail();
                    }
                } else {
                    Log.e(TAG,"httpdns get ip fail, code=" + response.code()+ ", msg=" + response.message());
                    JSONObject param=new JSONObject();
                    param.put("reason","code=" + response.code()+ ", msg=" + response.message());
                    AnalyticsHelper.Instance().logEvent("httpdns_fail",param);
                    onHttpDnsFail();
                }
                response.close();
            }
        });
    }

    /**
     * A Status other than 0, or no answer of type 1, counts as a failure for this host. Only the
     * first answer of type 1 is kept.
     */
    public synchronized void parseHttpDnsResult(String host,String str){
        // In the DNS JSON format, Status 0 means the query succeeded and answer type 1 is an IPv4
        // address record.
        JSONObject data = (JSONObject) JSONObject.parse(str);
        if(data==null||data.getIntValue("Status")!=0){
            onHttpDnsFail();
            return;
        }
        JSONArray answers = data.getJSONArray("Answer");
        for (int k = 0; answers != null && k < answers.size(); k++) {
            JSONObject answer = answers.getJSONObject(k);
            if (answer.getIntValue("type") == 1) {
                String ip = answer.getString("data");
                httpDns.put(host, ip);
                break;
            }
        }
        if(!httpDns.containsKey(host)){
            onHttpDnsFail();
            return;
        }
        // The game starts only when the map holds an address for each host: with the CDN host
        // resolved and the API answer pending, the sizes are 1 and 2 and nothing happens, and the
        // second success makes them equal and posts initWebviewGame.
        if(httpDns.size()==listAllHost.size()){
            act.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    initWebviewGame();
                }});
        }
    }

    /**
     * Runs on a WebView JavaScript thread. The org.json parse only validates: text that is not a
     * JSON object throws, and the message is dropped with a stack trace without reaching msgMgr.
     */
    @JavascriptInterface
    public void sendData(final String json) {//由js调用，校验json数据后转交消息管理器
        try {
            Log.d("JSBridge", "java: sendData = " + json);
            new org.json.JSONObject(json);
            //主线程更新游戏界面，不然报错Only original thread can touch its views
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.msgMgr.onReceiveMsg(json);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * May be called from any thread; the script is posted to the UI thread and its result ignored,
     * and calls made before initWebviewGame assigns webView are dropped.
     */
    public void runJS(String jsStr) {
        if (webView == null) {
            return;
        }
        //主线程更新游戏界面，不然报错Only original thread can touch its views
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    /**
     * Does nothing until the WebView exists; after that the back press is passed to the page as a
     * backButtonPressed call through MessageManager.
     */
    public void onBackButtonPressed(){
        if(webView==null){return;}
        MessageManager.instance.callJs("backButtonPressed","");
    }
}
