/*
 * Tests the SDK's update flow. A fixed 300000-byte APK is served by the stub server, an UpdateInfo
 * points at it with its MD5, and the prompt activity is built with that info before its update
 * view is clicked. The outcome depends on the free space faked through ShadowEnvironment and
 * ShadowStatFs and on the faked network. From there the SDK picks a folder, records it as
 * updatePath in the hgame_sdk preferences, and may start DownloadDialogActivity and then an
 * installer intent. Tests check the folder chosen, the progress texts, rejection by MD5, reuse of
 * a matching local file, the out-of-space path and a retry after the network returns.
 */
package com.zenvivel.hgame.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnezo.update.DownloadDialogActivity;
import com.elnezo.update.UpdateDialogActivity;
import com.elnezo.update.UpdateInfo;
import com.zenvivel.hgame.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

public class UpdateTest extends SdkTestBase {
    private final byte[] apk = new byte[300000];
    private UpdateInfo info;

    @Before
    public void serveTheUpdate() throws Exception {
        // Random seeded with 1 fills the APK with the same bytes on every run.
        new java.util.Random(1).nextBytes(apk);
        // Served at /files/game-2.0.apk, which matches the last part of info.url.
        StubServer.files.put("game-2.0.apk", apk);
        info = new UpdateInfo();
        info.url = "https://assistant.example/files/game-2.0.apk";
        info.filename = "game";
        // This text is used as given: it is the total after the slash in the download size and the
        // figure in the out-of-space toast.
        info.fileLength = "293KB";
        // Lower-case hex of the MD5, padded to 32 digits so leading zero bytes still show.
        info.fileMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        info.packageName = "com.example.game";
        info.version = "2.0";
    }

    /** Storage with the given free bytes on the SD card (null: no card) and inside. */
    private static void storage(Long external, long internal) {
        // A null card size marks the card as removed. Its stats are still registered, with zero
        // free blocks.
        ShadowEnvironment.setExternalStorageState(external == null ? Environment.MEDIA_REMOVED : Environment.MEDIA_MOUNTED);
        // Free bytes are turned into 4096-byte blocks. For example, 100000 gives 24 blocks, which
        // is 98304 bytes and below the 300000-byte file, while 1L << 30 gives 262144 blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, (int) (external == null ? 0 : external / 4096), (int) (external == null ? 0 : external / 4096));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, (int) (internal / 4096), (int) (internal / 4096));
    }

    private Activity prompt() {
        Activity prompt = Robolectric.buildActivity(UpdateDialogActivity.class,
                new Intent(game, UpdateDialogActivity.class).putExtra("update_info", info)).setup().get();
        // The prompt must name info.version in its message.
        assertEquals("检测到新版本2.0", text(prompt, "tv_dialog_message"));
        // Clicking update makes the SDK check storage and, where there is room, go on to the
        // download or the install.
        prompt.findViewById(id("tv_update")).performClick();
        return prompt;
    }

    private static String text(Activity activity, String view) {
        return ((TextView) activity.findViewById(id(view))).getText().toString();
    }

    private static String updatePath() {
        // Reads back the folder the SDK chose, as stored in its shared preferences.
        return RuntimeEnvironment.getApplication().getSharedPreferences("hgame_sdk", Context.MODE_PRIVATE).getString("updatePath", null);
    }

    private static Intent installer() throws Exception {
        final Intent[] next = new Intent[1];
        // Waits for the next started activity. It must be the APK installer, recognised by the
        // package-archive MIME type.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        return next[0];
    }

    @Test
    public void aDownloadOnTheSdCardInstalls() throws Exception {
        storage(1L << 30, 1L << 30);
        prompt();
        // With room on the card, the folder is 2345gameSDk under the app's external files
        // directory.
        assertEquals(game.getExternalFilesDir(null) + "/2345gameSDk", updatePath());
        Activity download = started(DownloadDialogActivity.class);
        Intent installer = installer();
        File file = new File(updatePath(), "game.apk");
        assertEquals(Uri.fromFile(file), installer.getData());
        assertEquals(apk.length, file.length());
        assertEquals("100%", text(download, "tv_download_percent"));
        assertEquals(100, ((ProgressBar) download.findViewById(id("pb_download_progress"))).getProgress());
        // 292.97KB is 300000 / 1024 = 292.96875 rounded to two places. 293KB is info.fileLength as
        // given.
        assertEquals("292.97KB/293KB", text(download, "tv_download_size"));
        assertEquals("com.example.game", RuntimeEnvironment.getApplication()
                .getSharedPreferences("hgame_sdk", Context.MODE_PRIVATE).getString("gamePackageName", null));
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsDeleted() throws Exception {
        storage(1L << 30, 1L << 30);
        // This MD5 cannot match the served bytes. The downloaded file must be deleted, the error
        // shown and no installer started.
        info.fileMd5 = "0123456789abcdef0123456789abcdef";
        prompt();
        Activity download = started(DownloadDialogActivity.class);
        waitFor(() -> !text(download, "tv_download_error").isEmpty());
        assertEquals("安装包校验失败，请从2345手机助手更新游戏", text(download, "tv_download_error"));
        assertFalse(new File(updatePath(), "game.apk").exists());
        // started() already took the download dialog's intent, so null means nothing else was
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aMatchingLocalFileInstallsWithoutDownload() throws Exception {
        // With no card, the folder falls back to files/apk inside the app, where a copy of the
        // same bytes is placed first.
        storage(null, 1L << 30);
        File file = new File(game.getFilesDir(), "apk/game.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        prompt();
        // The local file's MD5 matches, so the installer opens on it directly. The next started
        // activity is the installer, not a download dialog.
        assertEquals(file.getParent(), updatePath());
        assertEquals(Uri.fromFile(file), installer().getData());
    }

    @Test
    public void aFullSdCardFallsBackInsideAndNoRoomAtAllSaysSo() throws Exception {
        // 100000 free bytes on the card are fewer than the file needs, so the folder falls back to
        // files/apk inside.
        storage(100000L, 1L << 30);
        prompt();
        assertEquals(new File(game.getFilesDir(), "apk").getPath(), updatePath());
        // Takes the download dialog's intent off the list before the second prompt runs.
        started(DownloadDialogActivity.class);

        // Now both the card and internal storage are short of the 300000 bytes.
        storage(100000L, 100000);
        Activity prompt = prompt();
        assertEquals("存储空间不足，至少需要293KB", ShadowToast.getTextOfLatestToast());
        // The prompt stays open after the toast. Cancel then finishes it and kills the process,
        // which ShadowProcess records instead of actually ending the JVM.
        assertFalse(prompt.isFinishing());
        prompt.findViewById(id("tv_cancle")).performClick();
        assertTrue(prompt.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aFailureWithoutNetworkWaitsForTheNetworkToReturn() throws Exception {
        storage(1L << 30, 1L << 30);
        // With the file removed, the stub server answers 404, so the first attempt fails while the
        // network is reported as gone.
        StubServer.files.remove("game-2.0.apk");
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        prompt();
        Activity download = started(DownloadDialogActivity.class);
        waitFor(() -> text(download, "tv_download_error").equals("网络连接异常"));
        StubServer.files.put("game-2.0.apk", apk);
        shadowOf(cm).setActiveNetworkInfo(connected);
        // The file is served again, the network is restored and a connectivity broadcast is sent.
        // The download is expected to resume on its own and end in the installer.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Uri.fromFile(new File(updatePath(), "game.apk")), installer().getData());
    }
}
