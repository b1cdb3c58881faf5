/*
 * Starts a Cordova web container, asks a remote endpoint for app info, and chooses which bundled
 * web page to load from the response's isReleased flag. A network error, a nonzero code or a JSON
 * error each starts another attempt through loadIndexModule, and count caps the attempts at ten
 * before a dialog closes the activity. If the app is released and the response carries a package
 * URL, the user is offered an update, and accepting queues a DownloadManager job into the public
 * Downloads directory. appInfo is set only by a successful response and is read later by
 * downloadPackage, so a download depends on that response arriving first.
 */
package com.qualevik.jieqianhua189;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.stat.StatService;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class MainActivity extends CordovaActivity {
    /**
     * Number of requests queued so far. It is incremented after each queued request and never
     * reset, so the limit of ten covers the whole life of the activity.
     */
    public int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // When started with cdvStartInBackground true, the task moves to the back but page loading
        // still goes on.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        StatService.trackCustomEvent(this, "onCreate", "");
        // 本地 www 资源目录
        String wwwDirectory = "file:///android_asset/www/";
        //测试页面
        String fakeIndexModule = wwwDirectory + "wwwfake/index.html";
        //正式页面，区分渠道的页面
        String channelIndexModule = wwwDirectory + "wwwchannel/index.html";
        //正式页面
        String offlineIndexModule = wwwDirectory + "wwwoff/index.html";
        //请求url
        String url = "https://api.lender.example/app/get?appId=" + getString(R.string.app_id) + "&build=" + getString(R.string.build);
        // Kept in a field so onDestroy can stop it, which stops queued requests from being
        // dispatched after the activity is destroyed.
        requestQueue = Volley.newRequestQueue(this);
        loadIndexModule(requestQueue, url, offlineIndexModule, fakeIndexModule, channelIndexModule);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    public void loadIndexModule(final RequestQueue requestQueue, final String url, final String offlineIndexModule, final String fakeIndexModule, final String channelIndexModule) {
        // Trace: calls one to ten each queue a request, taking count from 0 to 10, and the
        // eleventh call sees 10 and shows the dialog instead. Retries start from Volley callbacks,
        // not from nested calls on the stack.
        if (this.count >= 10) {
            // 判断是否停止尝试加载首页模块
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您的网络不稳定，请稍后再试")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    })
                    .show();
        } else {
            // 没有超过尝试加载上限，依然继续重试
            // 请求应用信息
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Any code other than 0 counts as a failure and uses up one attempt.
                        if (response.getInt("code") == 0) {
                            // 接口返回正常结果
                            MainActivity.this.appInfo = response.getJSONObject("data");
                            // A value of 1 loads the offline page, 0 loads the test page, and any
                            // other integer loads the channel page. A missing or non-integer field
                            // throws JSONException and starts a retry.
                            if (MainActivity.this.appInfo.getInt("isReleased") == 1) {
                                // 正式模块，脱机包加载
                                MainActivity.this.loadUrl(offlineIndexModule);
                                // getString returns the text "null" for a JSON null, which is why
                                // that literal is checked below.
                                String androidPackageUrl = MainActivity.this.appInfo.getString("androidPackageUrl");
                                // 判断是否有新版本安装包
                                if (!"null".equals(androidPackageUrl) && !androidPackageUrl.isEmpty()) {
                                    // The offline page is already loading, and the dialog appears
                                    // on top of it.
                                    MainActivity.this.showNoticeDialog();
                                }
                            } else if (MainActivity.this.appInfo.getInt("isReleased") == 0) {
                                // 测试页面
                                MainActivity.this.loadUrl(fakeIndexModule);
                            }else {
                                // 正式模块，区分渠道的页面
                                MainActivity.this.loadUrl(channelIndexModule);
                            }

                        } else {
                            // 接口返回错误结果
                            MainActivity.this.loadIndexModule(requestQueue, url, offlineIndexModule, fakeIndexModule, channelIndexModule);
                        }
                    } catch (JSONException e) {
                        // 异常时回调
                        MainActivity.this.loadIndexModule(requestQueue, url, offlineIndexModule, fakeIndexModule, channelIndexModule);
                    }
                }
            }, new Response.ErrorListener() {
                // 接口请求错误时回调
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Errors start a new attempt at once, with no delay between tries.
                    MainActivity.this.loadIndexModule(requestQueue, url, offlineIndexModule, fakeIndexModule, channelIndexModule);
                }
            });
            requestQueue.add(jsObjRequest);
            // Incremented on the main thread right after queuing, before any callback can run, so
            // the next attempt sees the new count.
            this.count++;
        }
    }
    /**
     * Declining only closes the dialog and nothing is recorded, so every launch that gets a
     * package URL prompts again.
     */
    public void showNoticeDialog() {
        // 更新提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更新提示");
        builder.setMessage("发现新版本啦，快快获取更新吧！");
        // 更新
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // 开始下载安装包
                MainActivity.this.downloadPackage();
            }
        });
        // 稍后更新
        builder.setNegativeButton("以后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }
    /**
     * Holds the data object from the last successful response; it is null until one arrives.
     */
    public JSONObject appInfo;
    private RequestQueue requestQueue;
    /**
     * Static, so it holds the destination of the most recent download across all instances.
     */
    public static Uri fileUri;
    /**
     * 下载新版本安装包
     */
    public void downloadPackage() {
        try {
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Example: id "abc" and build "12" give "abc.12.apk".
            final String fileName = appInfo.getString("id") + "." + appInfo.getString("build") + ".apk";
            final String fileUriStr = downloadDir + "/" + fileName;
            // Rejects a name whose canonical path leaves Downloads, such as an id that contains
            // "../".
            if (!isInsideDirectory(downloadDir, new File(fileUriStr))) {
                Toast toast = Toast.makeText(getApplicationContext(), "下载失败，请稍后再试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                toast.show();
                return;
            }
            fileUri = Uri.parse("file://" + fileUriStr);
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // A JSONException from any of these getString calls goes to the catch below, which
            // shows the failure toast and queues nothing.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appInfo.getString("androidPackageUrl")));
            request.setTitle(appInfo.getString("name"));
            request.setDescription("正在下载...");
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(fileUri);
            dm.enqueue(request);
            Toast toast = Toast.makeText(getApplicationContext(), "正在下载新版本...", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
            toast.show();
        } catch (JSONException e) {
            Toast toast = Toast.makeText(getApplicationContext(), "下载失败，请稍后再试", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
            toast.show();
        }
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // The separator is appended so that a sibling such as "Download2" does not pass the
            // prefix test against "Download".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated as being outside the directory.
            return false;
        }
    }
}
