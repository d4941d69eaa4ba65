/*
 * Runs the firmware update started from the side menu end to end: an Apache SSHD server on the
 * loopback address serves a folder of .bin files over SFTP, and the app compares their names with
 * the car's version, offers a newer one, downloads it and flashes it to ScooterStandIn. The
 * server's port and a known-hosts file holding its key reach the app through system properties,
 * set in @Before and cleared in @After. Further tests cover a car already up to date, a server
 * that is down or not trusted, a download failing after the offer, and cancelling mid-flash.
 */
package com.obvelia.app.radleybot.fragment;

import static com.obvelia.app.radleybot.Fixture.await;
import static com.obvelia.app.radleybot.Fixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.Fixture;
import com.obvelia.app.radleybot.OtaUpdate;
import com.obvelia.app.radleybot.activity.MainActivityNew;
import com.obvelia.carstub.ScooterStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Random;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    ScooterStandIn car = new ScooterStandIn();
    SshServer server;
    Path root;
    Path knownHosts;
    /**
     * Filled from a Random seeded with 7, so each run serves the same 100 bytes.
     */
    byte[] image = new byte[100];
    MainActivityNew main;
    MenuLeftFragment menu;

    /**
     * An SFTP server on this machine with the firmware folder; the app is pointed at it and
     * knows its host key.
     */
    @Before
    public void startServer() throws Exception {
        // This temp folder is the SFTP root, so ftp under it is the remote folder the app lists.
        root = Files.createTempDirectory("sftp");
        Files.createDirectories(root.resolve("ftp"));
        new Random(7).nextBytes(image);
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; the real one is read with getPort after start,
        // which is why the properties are set only then.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempFile("host", ".key")));
        server.setPasswordAuthenticator((user, password, session) ->
                "ftpuser".equals(user) && "YOUR_PASSWORD".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        System.setProperty("sftp.port", String.valueOf(server.getPort()));
        knownHosts = Files.createTempFile("known_hosts", "");
        // One known_hosts line in the [host]:port form used for a non-default port, then the
        // server's generated public key as text.
        Files.write(knownHosts, ("[127.0.0.1]:" + server.getPort() + " " + PublicKeyEntry.toString(
                server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n").getBytes());
        System.setProperty("sftp.knownHosts", knownHosts.toString());
    }

    @After
    public void stopServer() throws Exception {
        // Clearing the properties keeps one test's server port and key file from reaching the
        // next.
        server.stop(true);
        System.clearProperty("sftp.port");
        System.clearProperty("sftp.knownHosts");
    }

    private void openMenuAndUpdate() {
        main = Fixture.connectedMain(car).get();
        menu = (MenuLeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu_frame);
        main.findViewById(R.id.ll_setting).performClick();
        ListView list = (ListView) menu.getView().findViewById(R.id.listview_left_menu);
        // Position 7 is the firmware update item; getView builds a row so the click carries a real
        // view.
        list.performItemClick(list.getAdapter().getView(7, null, list), 7, 0);
        idle();
    }

    /** The update's progress dialog: the last progress dialog, after the sync dialog. */
    private ProgressDialog progressDialog() {
        // The first progress dialog shown is the version sync, so the update's is the last, and
        // only once at least two exist: one gives null, two or more give the last.
        ProgressDialog last = null;
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                last = (ProgressDialog) dialog;
                count++;
            }
        }
        return count > 1 ? last : null;
    }

    /** Waits for the dialog that offers the newer firmware. */
    private AlertDialog offer() {
        // ProgressDialog is itself an AlertDialog, so it is ruled out to wait for the offer rather
        // than a progress dialog.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A newer file of the same type is offered, downloaded, flashed with progress, then deleted. */
    @Test
    public void newerFirmwareIsDownloadedAndFlashed() throws Exception {
        Files.write(root.resolve("ftp/2.9.9.9.bin"), new byte[10]);
        Files.write(root.resolve("ftp/1.2.3.5.bin"), image);
        openMenuAndUpdate();
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(() -> "Update succeeded".equals(menu.errorMessage) && !menu.updating);
        assertArrayEquals(image, car.flashed.toByteArray());
        ProgressDialog progress = progressDialog();
        // Max and progress are both 100 because the image is 100 bytes; the dialog is then closed
        // while a result alert stays up.
        assertEquals(100, progress.getMax());
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The downloaded copy is removed after flashing.
        assertFalse(new File(menu.patchPath).exists());
        assertFalse(OtaUpdate.otaActive);
        assertEquals(0, BLEServiceTpad.connectionState);
    }

    @Test
    public void latestFirmwareSaysSo() throws Exception {
        // Only the car's own version is on the server, so nothing is offered.
        Files.write(root.resolve("ftp/1.2.3.4.bin"), image);
        openMenuAndUpdate();
        await(() -> !menu.updating);
        assertEquals("The firmware is already the latest", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerSaysSo() throws Exception {
        server.stop(true);
        openMenuAndUpdate();
        await(() -> !menu.updating);
        assertEquals("Could not connect to the server", ShadowToast.getTextOfLatestToast());
    }

    /** A server whose host key the app does not know is not trusted. */
    @Test
    public void unknownHostKeyIsRefused() throws Exception {
        Files.write(root.resolve("ftp/1.2.3.5.bin"), image);
        // An empty known_hosts leaves no trusted key, so the connection is refused and reported as
        // if unreachable.
        Files.write(knownHosts, new byte[0]);
        openMenuAndUpdate();
        await(() -> !menu.updating);
        assertEquals("Could not connect to the server", ShadowToast.getTextOfLatestToast());
    }

    /** A server gone by the time the offer is taken: the failed download ends the update. */
    @Test
    public void failedDownloadEndsUpdate() throws Exception {
        Files.write(root.resolve("ftp/1.2.3.5.bin"), image);
        openMenuAndUpdate();
        AlertDialog offer = offer();
        // Stopped after the offer appears, so the listing worked but the download cannot.
        server.stop(true);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !menu.updating);
        assertEquals("Could not connect to the server", ShadowToast.getTextOfLatestToast());
        assertFalse(OtaUpdate.otaActive);
    }

    /** Cancel in the progress dialog stops the update and reports it cancelled. */
    @Test
    public void cancelStopsUpdate() throws Exception {
        Files.write(root.resolve("ftp/1.2.3.5.bin"), image);
        openMenuAndUpdate();
        AlertDialog offer = offer();
        // With the car silent, 0x8A gets no 0x8B and no write reaches the buffer, so the flash
        // stalls with the progress dialog up, ready for Cancel.
        car.answering = false;
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> progressDialog() != null && progressDialog().isShowing());
        progressDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> !menu.updating);
        assertEquals("Update cancelled", menu.errorMessage);
        assertFalse(OtaUpdate.otaActive);
        assertEquals(0, car.flashed.size());
    }
}
