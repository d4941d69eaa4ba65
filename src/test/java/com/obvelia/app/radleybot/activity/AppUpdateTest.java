/*
 * Runs a local HTTPS server that answers the version query with a one-entry JSON list and serves
 * the update file. The tests check StartUpActivity's path: fetching the version, offering a newer
 * one, downloading, checking the file's size and signature, then opening the installer or going on
 * to scan. The server's handlers run on their own threads, so the fields they read are volatile.
 * The release latch lets one test pause a download halfway. Each test opens a fresh
 * StartUpActivity through launch and waits for the version fetch to end.
 */
package com.obvelia.app.radleybot.activity;

import static com.obvelia.app.radleybot.Fixture.advance;
import static com.obvelia.app.radleybot.Fixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.Fixture;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The update server: the app's host names resolve to this machine for test runs (see the hosts
 * file in the surefire settings), and this server answers HTTPS on port 443 with the certificate
 * the build makes for those names, which the test runs trust.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * The installed package gets this signature in serve(). An archive is treated as ours only
     * when it carries the same signature.
     */
    static final Signature OURS = new Signature("0102030405");
    HttpsServer server;
    /**
     * Tests change the version between launches. volatile makes the change visible to the handler
     * thread.
     */
    volatile String version = "2.0";
    /**
     * The size sent in the header and the number of bytes written. tooSmallDownloadFails lowers it
     * to 5000.
     */
    volatile int apkSize = 150000;
    /**
     * Blocks the second half of the download while holdDownload is set. stop() counts it down so a
     * held handler thread can end.
     */
    final CountDownLatch release = new CountDownLatch(1);
    volatile boolean holdDownload = false;
    Application app;
    StartUpActivity start;

    @Before
    public void serve() throws Exception {
        // Binds to the loopback address on the standard HTTPS port. A backlog of 0 uses the system
        // default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/robot.json", exchange -> {
            byte[] body = ("[{\"verName\":\"" + version + "\"}]").getBytes("UTF-8");
            // A fixed length matching the body, so the client reads exactly these bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/LongyinBot_To_Server.apk", exchange -> {
            // The header promises apkSize bytes. Half of them are flushed first, so the client
            // starts receiving before any hold.
            exchange.sendResponseHeaders(200, apkSize);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[apkSize / 2]);
            out.flush();
            if (holdDownload) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Writes the remainder, which also covers odd sizes: 5001 is sent as 2500 then 2501
            // bytes.
            out.write(new byte[apkSize - apkSize / 2]);
            exchange.close();
        });
        server.start();
        // Clears the app's static state and makes bindService return the service before any
        // activity starts.
        Fixture.service();
        Fixture.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        // Gives the installed package a signature, so the downloaded archive has one to be
        // compared against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{OURS};
    }

    /** The server's side of the certificate: the key in the test runs' trust store. */
    static SSLContext tls() throws Exception {
        // The store behind the trust-store properties must also hold the private key, because it
        // feeds the key manager.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // With null trust managers and a null random source, the JDK defaults are used. The server
        // only presents its own key.
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @After
    public void stop() {
        // Releasing the latch first lets a paused handler finish, so stop(0) can close without
        // waiting.
        release.countDown();
        server.stop(0);
    }

    private void launch() {
        // setup() runs the activity through to resume. await then turns the looper until the
        // version fetch is over.
        start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        await(() -> !start.fetchingVersion);
    }

    private AlertDialog offer() {
        // The offer must be the latest dialog and must be showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private File apk() {
        return new File(start.mouseletDirectory, "LongyinBot_To_Server.apk");
    }

    /** The downloaded file parses as this app, signed as this app (or, with other, not). */
    private void archiveSignedBy(Signature signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        // When the app parses the file at this path, the package manager returns this info.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk().getAbsolutePath(), archive);
    }

    private void awaitScan() {
        await(() -> start.scanning);
    }

    /** A newer version is offered; OK downloads it, stops the service and opens the installer. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        launch();
        archiveSignedBy(OURS);
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread, so the test waits until an activity has been
        // started.
        await(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent installer = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk().getAbsolutePath(), installer.getData().getPath());
        // The Bluetooth service is stopped before installing.
        assertEquals(BLEServiceTpad.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(apk().exists());
        // No scan is started once the installer opens.
        assertFalse(start.scanning);
    }

    @Test
    public void cancelOrSameVersionGoesOnToScan() {
        launch();
        // Declining the offer goes straight on to scanning.
        offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitScan();

        // With the server now reporting 1.0, no offer is shown and the scan starts.
        version = "1.0";
        launch();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        awaitScan();
    }

    /** Versions compare part by part as numbers: 1.10 is newer than 1.9. */
    @Test
    public void twoDigitPartIsNewer() {
        // Compared as text, "1.10" would sort before "1.9". Comparing 10 with 9 as numbers makes
        // it newer, so an offer must show.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        version = "1.10";
        launch();
        offer();
    }

    @Test
    public void tooSmallDownloadFails() {
        // The 5000-byte file is rejected: it is deleted, a failure toast is shown and scanning
        // follows.
        apkSize = 5000;
        launch();
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Downloading the update failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apk().exists());
        awaitScan();
    }

    /** A file not signed as the installed app is deleted and reported as failed. */
    @Test
    public void foreignSignatureIsDeletedAndFails() {
        launch();
        archiveSignedBy(new Signature("0a0b0c"));
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Downloading the update failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apk().exists());
        // After a signature mismatch, no installer is started.
        assertNull(shadowOf(start).getNextStartedActivity());
        awaitScan();
    }

    @Test
    public void cancelledDownloadGoesOnToScan() {
        // The server holds the download halfway, so the progress dialog stays open long enough for
        // the test to cancel it.
        holdDownload = true;
        launch();
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // advance runs the work the cancel posted. Only then is the server released to finish the
        // response.
        advance(10);
        release.countDown();
        await(() -> !progress.isShowing());
        // A cancel is silent: it shows no toast and opens no installer, and the scan still starts.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
        awaitScan();
    }
}
