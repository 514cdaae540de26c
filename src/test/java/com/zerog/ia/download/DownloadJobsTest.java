/*
 * Runs the applet against a local HTTP server with three handlers: one serves a full installer,
 * one stops after 64 KiB until released, and one sends headers and no data. The installer is a
 * shell script that appends a word to a marker file, so the marker shows that a downloaded file
 * was started, and which one. user.home points at a temporary folder so saved installers land
 * where each test can inspect them. tearDown restores it, releases any blocked handler and closes
 * every window.
 */
package com.zerog.ia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zerog.ia.download.dialogs.ErrorDialog;
import com.zerog.ia.download.dialogs.ProgressDialog;
import com.zerog.ia.download.outputListeners.ContextListener;

import java.awt.Button;
import java.awt.Label;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Downloading the installer straight to disk and starting it, from a local
 * HTTP server: the download, an installer already there, Cancel, a stalled
 * download, an unwritable folder and the immediate install.
 */
public class DownloadJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    HttpServer server;
    String codeBase;
    File marker;
    byte[] installer;
    /**
     * Held shut by the slow and stalled handlers; counted down by the cancel test or by tearDown
     * so no handler thread is left waiting.
     */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * Collects the applet's diagnostic messages for the tests to search.
     */
    final StringBuffer log = new StringBuffer();
    String savedHome;

    @Before
    public void setUp() throws Exception {
        savedHome = System.getProperty("user.home");
        // Points saved installers into the temporary folder instead of the real home.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        marker = new File(tmp.getRoot(), "installer-ran.txt");
        // The bytes served as install_vm.bin: a script that writes "ran".
        installer = script("ran");

        // Port 0 lets the system pick a free port, which is read back for codeBase.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a handler blocked on release
        // doesn't hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/InstData/Linux/install_vm.bin", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, installer.length);
                exchange.getResponseBody().write(installer);
                exchange.close();
            }
        });
        server.createContext("/InstData/Linux/slow.bin", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Declares 1 MiB but sends 64 KiB and flushes, so a partial file of at least 64
                // KiB appears while the rest waits on release.
                exchange.sendResponseHeaders(200, 1024 * 1024);
                OutputStream out = exchange.getResponseBody();
                out.write(new byte[64 * 1024]);
                out.flush();
                await(release);
                out.write(new byte[1024 * 1024 - 64 * 1024]);
                exchange.close();
            }
        });
        server.createContext("/InstData/Linux/stalled.bin", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Declares 1000 bytes and sends none, so the reader sees no data until release or
                // the applet's timeout.
                exchange.sendResponseHeaders(200, 1000);
                exchange.getResponseBody().flush();
                await(release);
                exchange.close();
            }
        });
        server.start();
        codeBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/InstData/";
    }

    @After
    public void tearDown() {
        // Released first so blocked handlers can finish before the server stops.
        release.countDown();
        AppletHost.closeAllWindows();
        server.stop(0);
        System.setProperty("user.home", savedHome);
    }

    byte[] script(String word) {
        // script("ran") and script("old") differ only in that word, so both have the same length.
        return ("#!/bin/sh\necho " + word + " >> '" + marker.getPath() + "'\n").getBytes();
    }

    static void await(CountDownLatch latch) {
        try {
            // Waits at most 30 seconds; an interrupt simply ends the wait.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
    }

    File savedInstaller(String name) {
        // The folder where the applet saves installers for the product name "Test Product".
        return new File(System.getProperty("user.home"), "IA_Installers/Test_Product/" + name);
    }

    WebInstallerApplet startAndListen(AppletHost host) {
        WebInstallerApplet applet = host.start();
        // Records each diagnostic message on its own line; friendly messages and errors are
        // ignored.
        applet.addContextListener(new ContextListener() {
            public void outputDiagnosticMessage(String _msg) { log.append(_msg).append('\n'); }
            public void setFriendlyErrorMessage(String _msg) { }
            public void errorOccured(Throwable _e) { }
        });
        return applet;
    }

    String markerText() throws IOException {
        // "" when the installer never ran.
        return marker.exists() ? new String(Files.readAllBytes(marker.toPath())).trim() : "";
    }

    @Test
    public void downloadsTheInstallerAndStartsIt() throws Exception {
        WebInstallerApplet applet = startAndListen(new AppletHost(codeBase).linuxPlatform());

        AppletHost.click(AppletHost.find(applet, Button.class, "     Start Installer for Linux..."));
        // Polls for the marker that the started installer writes.
        AppletHost.waitFor("the installer to run", 20000, () -> marker.exists());

        assertEquals("ran", markerText());
        // The saved copy equals the served bytes, and the log reports the full length.
        assertArrayEquals(installer, Files.readAllBytes(savedInstaller("install_vm.bin").toPath()));
        assertTrue(log.toString().contains("bytes downloaded = " + installer.length + "\n"));
    }

    @Test
    public void anInstallerOfTheSameSizeAlreadyThereIsStartedWithoutDownloading() throws Exception {
        // An "old" script, the same length as the served one, is already in the save folder.
        File existing = savedInstaller("install_vm.bin");
        existing.getParentFile().mkdirs();
        Files.write(existing.toPath(), script("old"));
        WebInstallerApplet applet = startAndListen(new AppletHost(codeBase).linuxPlatform());

        AppletHost.click(AppletHost.find(applet, Button.class, "     Start Installer for Linux..."));
        AppletHost.waitFor("the installer to run", 20000, () -> marker.exists());

        // The old script ran, was not overwritten, and the download never began.
        assertEquals("old", markerText());
        assertArrayEquals(script("old"), Files.readAllBytes(existing.toPath()));
        assertFalse(log.toString().contains("preparing download..."));
    }

    @Test
    public void cancelStopsTheDownloadAndDeletesThePartialFile() throws Exception {
        // Served from the slow handler so the download can be caught halfway.
        WebInstallerApplet applet = new AppletHost(codeBase).linuxPlatform().param("InstallerNameVM1", "Linux/slow.bin").start();
        Button start = AppletHost.find(applet, Button.class, "     Start Installer for Linux...");
        final File partial = savedInstaller("slow.bin");

        AppletHost.click(start);
        final ProgressDialog progress = AppletHost.waitForWindow(ProgressDialog.class, 10000);
        // The title "Download Progress" marks the start of the transfer.
        AppletHost.waitFor("the download to begin", 10000, () -> "Download Progress".equals(progress.getTitle()));
        AppletHost.waitFor("part of the installer", 10000, () -> partial.length() >= 64 * 1024);
        // The panel holding the start button is disabled while the download runs.
        assertFalse(start.getParent().isEnabled());

        AppletHost.click(AppletHost.find(progress, Button.class, "Cancel"));
        AppletHost.waitFor("the dialog to close", 5000, () -> !progress.isShowing());
        // The server is released only after the dialog closes, so the rest of the body meets a
        // cancelled download.
        release.countDown();
        // The partial file is deleted and the start panel is enabled again; the installer never
        // runs.
        AppletHost.waitFor("the partial file to go", 10000, () -> !partial.exists());
        AppletHost.waitFor("the button to work again", 5000, () -> start.getParent().isEnabled());
        assertFalse(marker.exists());
    }

    @Test
    public void aStalledDownloadStopsAfterTheTimeoutWithTheReason() throws Exception {
        WebInstallerApplet applet = new AppletHost(codeBase).linuxPlatform().param("InstallerNameVM1", "Linux/stalled.bin")
                .param("Timeout", "1000").start();

        AppletHost.click(AppletHost.find(applet, Button.class, "     Start Installer for Linux..."));
        ErrorDialog error = AppletHost.waitForWindow(ErrorDialog.class, 20000);

        assertNotNull(AppletHost.find(error, Label.class, "No data has been retrieved from the server."));
        assertFalse(marker.exists());
    }

    @Test
    public void anUnwritableFolderShowsTheErrorThenHandsTheDownloadToTheBrowser() throws Exception {
        File plainFile = tmp.newFile("plain");
        // A folder under a plain file can't be created, so saving the installer fails.
        System.setProperty("user.home", new File(plainFile, "home").getPath());
        AppletHost host = new AppletHost(codeBase).linuxPlatform();
        WebInstallerApplet applet = host.start();

        AppletHost.click(AppletHost.find(applet, Button.class, "     Start Installer for Linux..."));
        ErrorDialog error = AppletHost.waitForWindow(ErrorDialog.class, 10000);
        assertNotNull(AppletHost.find(error, Label.class, "An error occurred while determining available disk space."));
        // After the error, the applet asks the browser to fetch the installer; exactly one URL is
        // recorded, the installer's path under the code base.
        AppletHost.waitFor("the browser download", 5000, () -> host.shownDocuments.size() == 1);

        assertEquals(new URL(codeBase + "Linux/install_vm.bin"), host.shownDocuments.firstElement());
    }

    @Test
    public void immediateInstallStartsTheDownloadFromInit() throws Exception {
        // With ImmediateInstall, the download starts during init with no click, and no visible
        // button is found in the applet.
        WebInstallerApplet applet = new AppletHost(codeBase).linuxPlatform().param("ImmediateInstall", "true").start();

        AppletHost.waitFor("the installer to run", 20000, () -> marker.exists());
        assertEquals("ran", markerText());
        assertEquals(null, AppletHost.find(applet, Button.class, null));
    }
}
