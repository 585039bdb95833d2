/*
 * Exercises the support page activity that the game's StatisticsManager.openSupport() starts, with
 * user 42 and the local server. setUp takes the intent that call started, builds
 * MRGSMyComSupportActivity from it, then pulls out its WebView and the URL that view loaded. Tests
 * push page events through the WebView's client or its MRGS JavaScript interface. They then check
 * the resulting activity state, dialogs, toasts, preferences and server requests. File uploads go
 * through MRGSMyComSupportUtilActivity, which openUploader opens. One test lowers the SDK level,
 * so the value captured when the test object is built is restored after every test.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import mrgsserver.MRGSServer;
import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.StatisticsManager;

/**
 * The support page as the game's StatisticsManager.openSupport() opens it. The WebView loads nothing under
 * Robolectric, so the page's own events are delivered here the way the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSMyComSupportTest {
    private BattleCoreActivity game;
    private ActivityController<MRGSMyComSupportActivity> page;
    private WebView web;
    private String url;
    /**
     * Read when the test instance is created, before any test changes Build.VERSION.SDK_INT. That
     * static field is shared by every later test, which is why tearDown writes it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        MRGSServer.start();
        MRGSServer.reset();
        game = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
        MRGSUsers.instance().setUserId("42");
        // Cleared so that getNextStartedActivity below returns the intent from openSupport and not
        // one started while the game activity was being set up.
        shadowOf(game).clearNextStartedActivities();
        StatisticsManager.openSupport();

        // The support page must be opened as a separate activity whose component is
        // MRGSMyComSupportActivity.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MRGSMyComSupportActivity.class.getName(), started.getComponent().getClassName());
        page = Robolectric.buildActivity(MRGSMyComSupportActivity.class, started).setup();
        // The WebView is the first child of the first child of the content view, so this lookup
        // depends on how the page nests its layout.
        web = (WebView) ((ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        url = shadowOf(web).getLastLoadedUrl();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void opensSignedPageFullScreen() {
        Uri uri = Uri.parse(url);
        // The URL must begin with these parameters in this exact order: authentication type, the
        // project id taken from the module options, and user 42.
        assertTrue(url, url.startsWith("https://widget.support.my.games/?authentication_type=1&project_id=" + projectId() + "&user_id=42&device_id="));
        assertFalse(uri.getQueryParameter("device_id").isEmpty());
        assertEquals(Locale.getDefault().toString(), uri.getQueryParameter("locale"));
        // The sign parameter must equal getSignature over the fixed "1", the project id, user 42
        // and the support secret, and it must be 32 characters long.
        assertEquals(MRGSMyComSupport.getSignature("1", projectId(), "42", "support-secret"), uri.getQueryParameter("sign"));
        assertEquals(32, uri.getQueryParameter("sign").length());
        assertEquals("2", uri.getQueryParameter("v"));
        // Full-screen mode needs both settings: the window's fullscreen flag and the hidden
        // navigation bar in the decor view.
        assertTrue((page.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((page.get().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void closeLinkFinishesAndTheDialogHearsIt() {
        // When the page starts loading its own URL with #/close appended, it is asking to close,
        // and the activity finishes at once.
        shadowOf(web).getWebViewClient().onPageStarted(web, url + "#/close", null);
        assertTrue(page.get().isFinishing());
        // After the activity is destroyed and queued work has run, no alert may appear.
        // sendBroadcast returning false means no receiver is left for CALLBACK, so the page has
        // unregistered its receiver.
        page.pause().stop().destroy();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(LocalBroadcastManager.getInstance(game).sendBroadcast(new Intent(MRGSMyComSupportActivity.CALLBACK)));
    }

    @Test
    public void loadErrorShowsTheGameTexts() {
        // A load error finishes the page. The alert that follows is posted to the main looper, so
        // it exists only after idle().
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertTrue(page.get().isFinishing());
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection error", shadowOf(alert).getTitle().toString());
        assertEquals("Could not load page", shadowOf(alert).getMessage().toString());
        // Title, message and button text all come from the game's strings, not from the error
        // passed in.
        assertEquals("Ok", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void notificationUrlIsKeptForTheUser() {
        js().setNotificationUrl("https://widget.support.my.games/notify/42");
        // The URL goes into the mrgsmycomsupport preferences under a key ending in the user id, so
        // each user keeps a separate notification URL.
        assertEquals("https://widget.support.my.games/notify/42", game.getSharedPreferences("mrgsmycomsupport", 0).getString("notificationUrl_42", null));
    }

    @Test
    public void pickedFileIsUploadedAndThePageTold() throws Exception {
        MRGSMyComSupportUtilActivity util = openUploader();
        // The page is paused and stopped, as it would be behind the uploader. The last assertion
        // then checks it is still registered and not finished.
        page.pause().stop();
        Intent pick = shadowOf(util).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File file = File.createTempFile("log", ".txt");
        Files.write(file.toPath(), "hello support".getBytes("UTF-8"));
        // The picked file is returned as a file URI in the activity result, just as a file picker
        // would return it.
        shadowOf(util).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The upload runs off the main thread, so the loop polls for up to 5 seconds. It idles the
        // main looper each time so the addFile script, once posted, can reach the WebView.
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.addFile(") && System.currentTimeMillis() < end) {
            idle();
            Thread.yield();
        }
        // MD5 of "hello support"
        assertEquals("javascript:window.addFile(\"f02390eb6290e7a6f9b51c7d66528fb2.txt\", \"0\")", shadowOf(web).getLastLoadedUrl());
        // The upload is taken to be the last request the server recorded.
        MRGSServer.Request upload = MRGSServer.requests().get(MRGSServer.requests().size() - 1);
        assertEquals("/support/upload/", upload.path);
        // The multipart body must carry a sign field with the same signature that the page URL
        // used.
        assertTrue(upload.body.contains("name=\"sign\"\r\n\r\n" + MRGSMyComSupport.getSignature("1", projectId(), "42", "support-secret")));
        assertTrue("the page under the uploader is not closed", LocalBroadcastManager.getInstance(game).sendBroadcast(new Intent(MRGSMyComSupportActivity.CALLBACK)));
    }

    @Test
    public void linkThatNoAppOpensLeavesThePageOpen() {
        // With activity checks on, starting an intent that no installed activity resolves fails.
        // That lets the test see how the page handles a link nothing can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The page takes the market link itself (shouldOverrideUrlLoading returns true), and it
        // stays open even though no app can handle the link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=ru.pelraro.games.BattleCore"));
        assertFalse(page.get().isFinishing());
    }

    @Test
    public void deniedPermissionShowsTheSettingsTexts() {
        // Android 6 to 12 ask for the file permission.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        // At this SDK level, opening the uploader must request READ_EXTERNAL_STORAGE before
        // anything else happens.
        MRGSMyComSupportUtilActivity util = openUploader();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(util).getLastRequestedPermission().requestedPermissions[0]);
        util.onRequestPermissionsResult(MRGSMyComSupportUtilActivity.REQUEST_PERMISSION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions", shadowOf(settings).getTitle().toString());
        assertEquals("Allow access to files in the app settings.", shadowOf(settings).getMessage().toString());
        // Pressing the negative button on the settings dialog shows a toast once the looper idles,
        // and it finishes the uploader.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Access to files was not allowed.", ShadowToast.getTextOfLatestToast());
        assertTrue(util.isFinishing());
    }

    @Test
    public void pageWithoutParamsFinishesQuietly() {
        // Built without the intent from openSupport, the activity finishes during setup. A back
        // press and a full teardown after that must not throw.
        ActivityController<MRGSMyComSupportActivity> bare = Robolectric.buildActivity(MRGSMyComSupportActivity.class).setup();
        assertTrue(bare.get().isFinishing());
        bare.get().onBackPressed();
        bare.pause().stop().destroy();
    }

    private MRGSMyComSupportUtilActivity openUploader() {
        // startUpload must make the page run its add-file button script and start the uploader
        // activity. The uploader is then built from the intent the page started.
        js().startUpload();
        assertEquals("javascript:window.addFileBtnOnClick()", shadowOf(web).getLastLoadedUrl());
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MRGSMyComSupportUtilActivity.class, intent).setup().get();
    }

    private MRGSMyComSupportActivity.MRGSJavaScript js() {
        // The page registers its bridge object on the WebView under the name MRGS.
        return (MRGSMyComSupportActivity.MRGSJavaScript) shadowOf(web).getJavascriptInterface("MRGS");
    }

    /** The program's support options (the "MRGSMyComSupport" options of mrgservice.json). */
    private static String projectId() {
        // Read from the running module, so the assertions follow whatever project id the options
        // supplied.
        return MRGSSupportModule.getMyComSupport().getProjectId();
    }

    private static void idle() {
        // Robolectric holds tasks posted to the main looper until it is idled. Every check that
        // depends on posted work calls this first.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
