/*
 * Shows the new version from the update_info extra. On confirmation it picks a download directory,
 * stores it in preferences, and either installs an APK already there whose MD5 matches or starts
 * DownloadDialogActivity with the info and directory. The external app files directory is
 * preferred when an SD card exists with more free space than the parsed file length; otherwise the
 * internal files/apk directory is used. If neither has room, a toast is shown and nothing else
 * happens. Cancel and back both finish the activity and call quitGame().
 */
package com.elnezo.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import java.io.File;

public class UpdateDialogActivity extends Activity {

    public static String UPDATE_PATH;// 更新文件存放路径
    public static final String SDCard = "" + Environment.getExternalStorageDirectory();// SD卡位置

    private TextView tvMessage;// 正文
    private TextView tvCancel; // 取消
    private TextView tvSure;// 更新
    private UpdateInfo info;
    private boolean isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayout(this, "dialog_update_install"));
        initView();
        // initData writes to tvMessage, so it must follow initView.
        initData();
        initListener();
    }

    private void initView() {
        tvMessage = (TextView) findViewById(Utils.getId(this, "tv_dialog_message"));
        tvCancel = (TextView) findViewById(Utils.getId(this, "tv_cancle"));
        tvSure = (TextView) findViewById(Utils.getId(this, "tv_update"));

    }

    private void initListener() {
        tvMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Game2345SDK.quitGame();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isSDCardExist()) {// sd卡存在
                    // Free space must strictly exceed the file length; an exact fit falls through
                    // to the internal storage check.
                    if (Utils.getAvailableExternalMemorySize() > Utils.parseFileLength(info.fileLength)) {
                        UPDATE_PATH = getExternalFilesDir(null) + "/2345gameSDk";// 使用sd卡存放路径
                    } else {// 剩余空间不够用
                        if (Utils.getAvailableInternalMemorySize() > Utils.parseFileLength(info.fileLength)) {
                            UPDATE_PATH = getFilesDir().getAbsolutePath() + File.separator + "apk";
                        } else {
                            Toast.makeText(getApplicationContext(), "存储空间不足，至少需要" + info.fileLength, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {// 没有sd卡
                    if (Utils.getAvailableInternalMemorySize() > Utils.parseFileLength(info.fileLength)) {
                        UPDATE_PATH = getFilesDir().getAbsolutePath() + File.separator + "apk";
                    } else {
                        Toast.makeText(getApplicationContext(), "存储空间不足，至少需要" + info.fileLength, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Saved before the file check, so the chosen directory is recorded on both the
                // install path and the download path.
                new PreferebceManager(getApplicationContext()).setUpdatePath(UPDATE_PATH);
                File file = new File(UPDATE_PATH, info.filename + ".apk");
                if (file.exists()) {// 本地获取
                    // A present file with a different MD5 is not deleted here; the download
                    // activity writes to the same file name in this directory.
                    if (Utils.getLocalFileMd5(file.getAbsolutePath()).equals(info.fileMd5)) {
                        Utils.installApk(UpdateDialogActivity.this, file, null);
                    } else {
                        startDownloadActivity();
                    }
                } else {
                    startDownloadActivity();
                }
            }
        });
    }

    private void startDownloadActivity() {
        // 开始下载
        Intent intent = new Intent(UpdateDialogActivity.this, DownloadDialogActivity.class);
        intent.putExtra("update_info", info);
        intent.putExtra("update_path", UPDATE_PATH);
        // Launched with FLAG_ACTIVITY_NEW_TASK, and this dialog then finishes so it does not stay
        // behind the download dialog.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void initData() {
        info = (UpdateInfo) this.getIntent().getSerializableExtra("update_info");
        // Without update info the dialog closes at once and no version text is set.
        if (info == null) {
            this.finish();
            return;
        }
        tvMessage.setText("检测到新版本" + info.version);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Game2345SDK.quitGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
