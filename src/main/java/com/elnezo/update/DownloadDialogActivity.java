/*
 * Downloads an update APK described by the update_info extra into the directory from the
 * update_path extra, shows progress, then installs it only if its MD5 matches the expected value.
 * Connectivity broadcasts become NetworkConnEvent posts on EventBus; onEventMainThread cancels and
 * restarts the download when the network returns, or cancels it when the network drops. The close
 * button is hidden while a download runs and shown again after a failure or a failed check.
 * Closing or pressing back finishes the activity and calls quitGame(). The EventBus and receiver
 * registrations made in onCreate are undone in onDestroy.
 */
package com.elnezo.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownloadDialogActivity extends Activity {

    /**
     * Static, and overwritten in each initData() from the update_path extra.
     */
    public static String UPDATE_PATH;// 更新文件存放路径
    public static final String SDCard = "" + Environment.getExternalStorageDirectory();// SD卡位置

    private ImageButton ib_closebutton;// 关闭按钮
    private ProgressBar pb_download_progress;// 进度条
    private TextView tv_download_title;// 游戏名称
    private TextView tv_download_percent;// 下载百分比
    private TextView tv_download_size;// 文件大小
    private TextView tv_download_error;// 下载错误提示
    private HttpUtils httpUtils;
    private UpdateInfo info;
    private HttpHandler<File> httphandler;
    // 网络变化时通知下载
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts are sticky, so registering delivers the current state at
            // once; skipping that first delivery avoids cancelling and restarting the download
            // that onCreate has just begun.
            if (!isInitialStickyBroadcast()) {
                EventBus.getDefault().post(new NetworkConnEvent(Utils.isNetworkAvailable(context)));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayout(this, "dialog_update_download"));
        httpUtils = new HttpUtils();
        EventBus.getDefault().register(this);
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initView();
        // initView must run before initData, because initData starts the download whose callbacks
        // update those views.
        initData();
        initListener();
    }

    // 初始化页面
    private void initView() {
        ib_closebutton = (ImageButton) findViewById(Utils.getId(this, "ib_closebutton"));
        tv_download_title = (TextView) findViewById(Utils.getId(this, "tv_download_title"));
        tv_download_size = (TextView) findViewById(Utils.getId(this, "tv_download_size"));
        tv_download_percent = (TextView) findViewById(Utils.getId(this, "tv_download_percent"));
        pb_download_progress = (ProgressBar) findViewById(Utils.getId(this, "pb_download_progress"));
        tv_download_error = (TextView) findViewById(Utils.getId(this, "tv_download_error"));
    }

    // 事件监听 关闭
    private void initListener() {

        ib_closebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Game2345SDK.quitGame();
            }
        });
    }

    /**
     * 读取更新信息并开始下载
     */
    private void initData() {
        Intent intent = getIntent();
        info = (UpdateInfo) intent.getSerializableExtra("update_info");
        UPDATE_PATH = intent.getStringExtra("update_path");

        // Without update info there is nothing to fetch, so the activity closes and httphandler
        // stays null.
        if (info == null) {
            this.finish();
            return;
        }
        download();
    }

    private void download() {
        // The target is UPDATE_PATH/filename.apk, the same path that install() and the failure
        // handler check. The handle is kept so that network changes and onDestroy can cancel it.
        httphandler = httpUtils.download(info.url, UPDATE_PATH + "/" + info.filename + ".apk", true, false, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                super.onStart();
                ib_closebutton.setVisibility(View.GONE);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (!isUploading) {
                    // Truncated percentage from the byte counts: 2,500,000 of 10,000,000 gives 25.
                    int progress = (int) ((current * 1.0 / total) * 100);
                    tv_download_size.setText(Utils.formatFileSizeToString(current) + "/" + info.fileLength);
                    tv_download_percent.setText(progress + "%");
                    pb_download_progress.setProgress(progress);
                    tv_download_error.setText("");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                downloadFinished(info);
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                ib_closebutton.setVisibility(View.VISIBLE);
                if (!Utils.isNetworkAvailable(getApplicationContext())) {
                    tv_download_error.setText("网络连接异常");
                } else {
                    tv_download_error.setText("下载失败");
                    File file = new File(UPDATE_PATH, info.filename + ".apk");
                    if (file.exists()) {// 本地获取，md5值不一致就删除安装包
                        // A file left after a failure is kept only when its MD5 already equals the
                        // expected one; otherwise it is deleted.
                        if (!Utils.getLocalFileMd5(file.getAbsolutePath()).equals(info.fileMd5)) {
                            file.delete();
                        }
                    }
                }

            }

        });
    }

    /**
     * 下载完成 安装
     */
    protected void downloadFinished(UpdateInfo info) {
        // 记录下升级游戏的包名
        new PreferebceManager(getApplicationContext()).setGamePackageName(info.packageName);
        // The package name is saved before installing, so it is recorded even when the checksum
        // check below fails.
        install(info);
    }

    /**
     * 安装或升级
     */
    public void install(UpdateInfo info) {
        // Does nothing for missing info or a missing file name, and also nothing when the file is
        // absent.
        if (info == null || TextUtils.isEmpty(info.filename)) {
            return;
        }
        File file = new File(UPDATE_PATH, info.filename + ".apk");
        if (file.exists()) {// 本地获取
            Log.e("md5", "本地md5:" + Utils.getLocalFileMd5(file.getAbsolutePath()));
            Log.e("md5", "服务器md5:" + info.fileMd5);
            Log.e("md5", "url:" + info.url);
            Log.e("md5", "filename:" + info.filename);
            Log.e("md5", "fileLength:" + info.fileLength);
            // Installs only on an exact MD5 string match. A mismatch deletes the file and shows
            // the error, so a later download starts fresh.
            if (Utils.getLocalFileMd5(file.getAbsolutePath()).equals(info.fileMd5)) {
                Utils.installApk(this, file, null);
            } else {
                file.delete();
                ib_closebutton.setVisibility(View.VISIBLE);
                tv_download_error.setText("安装包校验失败，请从2345手机助手更新游戏");
                Toast.makeText(this,"安装包校验失败，请从2345手机助手更新游戏", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onEventMainThread(NetworkConnEvent event) {
        // Both branches cancel the current download first; after a reconnection, a new download to
        // the same path takes its place.
        if (event.isConnected) {
            httphandler.cancel();
            download();
        } else {
            httphandler.cancel();
            tv_download_error.setText("网络连接异常");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Game2345SDK.quitGame();
    }

    @Override
    protected void onDestroy() {
        // httphandler is null when initData finished early because the info was missing.
        if (httphandler != null)
            httphandler.cancel();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

}
