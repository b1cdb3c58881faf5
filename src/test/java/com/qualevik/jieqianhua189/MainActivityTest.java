/*
 * Drives MainActivity under Robolectric against a local AppApiServer whose reply for the app's
 * app_id is set per test, then checks what the activity does: which bundled web module its WebView
 * loads, the give-up dialog after ten attempts, the update dialog and the DownloadManager request
 * it queues. Each start replaces the running server, and the @After hook stops the last one,
 * because every server binds the same fixed address and port. The helpers poll, running
 * main-looper work and sleeping, because the server answers from its own thread.
 */
package com.qualevik.jieqianhua189;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import lender.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Released data that names a package; its id "189" and build "2" give the expected file name
     * 189.2.apk, and its name becomes the download title.
     */
    private static final String PACKAGE = "{\"isReleased\":1,\"androidPackageUrl\":\"https://cdn.lender.example/new.apk\",\"id\":\"189\",\"build\":\"2\",\"name\":\"Lender 2\"}";
    private AppApiServer api;

    @After
    public void stopApi() {
        if (api != null) {
            api.stop();
        }
    }

    /**
     * A null data leaves the server with no entry for app_id, so it answers with code 1 instead of
     * data; setup runs create, start and resume on the activity.
     */
    private MainActivity start(String data) throws Exception {
        stopApi();
        String appId = RuntimeEnvironment.getApplication().getString(R.string.app_id);
        api = new AppApiServer(data == null ? Collections.<String, String>emptyMap() : Collections.singletonMap(appId, data));
        api.start();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A 20-second deadline: the assertTrue fails the test once it passes rather than looping
        // forever.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs whatever has been posted to the main looper, then the sleep gives the
            // server thread time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String loadedUrl(MainActivity activity) throws InterruptedException {
        // Waits until a view with id 100 exists, then reads the last URL its WebView shadow
        // recorded.
        await(() -> activity.findViewById(100) != null);
        return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
    }

    private static AlertDialog dialog() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling after the click lets work posted by the button's handler finish before the caller
     * asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheModuleTheApiChooses() throws Exception {
        String[][] cases = {{"1", "wwwoff"}, {"0", "wwwfake"}, {"2", "wwwchannel"}};
        for (String[] c : cases) {
            MainActivity activity = start("{\"isReleased\":" + c[0] + ",\"androidPackageUrl\":\"null\"}");
            assertEquals("file:///android_asset/www/" + c[1] + "/index.html", loadedUrl(activity));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void assertGivesUp(MainActivity activity) throws InterruptedException {
        AlertDialog dialog = dialog();
        // Ten attempts must have been made before the dialog appears, and its positive button
        // finishes the activity.
        assertEquals(10, activity.count);
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("您的网络不稳定，请稍后再试", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void givesUpWhenTheApiCannotBeReached() throws Exception {
        // No server is started, so nothing listens at the API address and every request fails.
        assertGivesUp(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void asksAgainOnAnErrorCodeOrDataWithoutIsReleased() throws Exception {
        // null makes the server answer code 1; "{}" answers code 0 but lacks isReleased; both must
        // be retried until the activity gives up.
        for (String data : new String[] {null, "{}"}) {
            ShadowAlertDialog.reset();
            assertGivesUp(start(data));
            // The server saw exactly ten requests, one per attempt.
            assertEquals(10, api.requests.get());
        }
    }

    @Test
    public void offersANewPackageOnlyWhenTheApiNamesOne() throws Exception {
        // Waiting for the page load means the reply has been handled; an empty package URL must
        // bring no update dialog.
        loadedUrl(start(PACKAGE.replace("https://cdn.lender.example/new.apk", "")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity activity = start(PACKAGE);
        AlertDialog dialog = dialog();
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Declining the update queues no download.
        assertEquals(0, downloads(activity).getRequestCount());
    }

    private static ShadowDownloadManager downloads(MainActivity activity) {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void downloadsTheNewPackageIntoDownloads() throws Exception {
        MainActivity activity = start(PACKAGE);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, downloads(activity).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads(activity).getRequest(0));
        assertEquals(Uri.parse("https://cdn.lender.example/new.apk"), request.getUri());
        assertEquals("Lender 2", request.getTitle());
        // The destination is the public downloads folder with the name id.build.apk, here
        // 189.2.apk.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "189.2.apk");
        assertEquals(Uri.fromFile(apk), request.getDestination());
        assertEquals("正在下载新版本...", ShadowToast.getTextOfLatestToast());

        // An id of "../x" would point outside the downloads folder and "{}" lacks every field;
        // each must end in the failure toast without a new request.
        for (String info : new String[] {PACKAGE.replace("\"189\"", "\"../x\""), "{}"}) {
            ShadowToast.reset();
            // Setting appInfo and calling downloadPackage directly skips the dialog.
            activity.appInfo = new JSONObject(info);
            activity.downloadPackage();
            assertEquals("下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        }
        // Still the single request from the accepted dialog, so neither bad input queued anything.
        assertEquals(1, downloads(activity).getRequestCount());
    }

    @Test
    public void startsInTheBackground() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("cdvStartInBackground", true);
        // The cdvStartInBackground extra must make the activity move its task to the back.
        assertTrue(shadowOf(Robolectric.buildActivity(MainActivity.class, intent).setup().get()).isTaskMovedToBack());
    }
}
