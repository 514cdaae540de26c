/*
 * Starts WebInstallerApplet inside an AppletHost configured by chained param calls, then finds AWT
 * components by type and label to check which panel the applet built. Browser downloads are seen
 * through host.shownDocuments, which is polled with waitFor for up to 5000 ms, because the tests
 * do not assume a URL has been shown when click returns. Tests that change state shared across the
 * JVM (Gestalt's static fields, localized strings in AppletResourceBundle, System.err) restore it
 * in finally blocks. tearDown closes the windows each test leaves open.
 */
package com.zerog.ia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.Gestalt;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

/**
 * The applet's jobs in the page: recommending the installer, the panels for no
 * installer and an unsupported VM, custom labels, the VM checkbox, the browser
 * download, the credit image and the diagnostics.
 */
public class WebInstallerAppletTest {

    /**
     * Installer names are resolved against this code base, so "Linux/install.bin" is expected as
     * CODE_BASE + "Linux/install.bin".
     */
    static final String CODE_BASE = "http://127.0.0.1:1/InstData/";

    @After
    public void tearDown() {
        // Closing every window after each test keeps frames and dialogs from one test out of the
        // component searches of the next.
        AppletHost.closeAllWindows();
    }

    @Test
    public void recommendsTheInstallerForThisPlatformWithTheVMCheckbox() throws Exception {
        // With the parameters that linuxPlatform() supplies, the applet offers the VM checkbox,
        // and that box starts checked.
        AppletHost host = new AppletHost(CODE_BASE).linuxPlatform();
        WebInstallerApplet applet = host.start();

        assertNotNull(AppletHost.find(applet, Label.class, "Recommended Installation for Your Platform:"));
        // The expected button text includes its five leading spaces.
        assertNotNull(AppletHost.find(applet, Button.class, "     Start Installer for Linux..."));
        Checkbox vm = AppletHost.find(applet, Checkbox.class, "Include VM in download");
        assertNotNull(vm);
        assertTrue(vm.getState());
    }

    @Test
    public void theCheckboxIsLeftOutWhenThePlatformHasOneInstaller() throws Exception {
        // Only a single InstallerName1 is given, with no separate VM or no-VM installer, so there
        // is nothing for a checkbox to choose between.
        AppletHost host = new AppletHost(CODE_BASE).param("ProductName", "Test Product").param("PlatformName1", "Linux")
                .param("RunOnPlatformsNamed1", "Linux").param("InstallerName1", "Linux/install.bin").param("IsUnix1", "true");
        WebInstallerApplet applet = host.start();

        assertNotNull(AppletHost.find(applet, Button.class, "     Start Installer for Linux..."));
        // The null label asks for a Checkbox with any label, so this asserts that no checkbox
        // exists at all.
        assertNull(AppletHost.find(applet, Checkbox.class, null));
    }

    @Test
    public void showsTheNoInstallerPanelWhenNoPlatformMatches() throws Exception {
        // The only platform is for Windows and none is marked pure Java, so no fallback is left
        // when Windows does not match.
        AppletHost host = new AppletHost(CODE_BASE).param("ProductName", "Test Product").param("PlatformName1", "Windows")
                .param("RunOnPlatformsNamed1", "Windows").param("InstallerName1", "Windows/install.exe");
        WebInstallerApplet applet = host.start();

        assertNotNull(AppletHost.find(applet, Label.class, "There is no installer available for your platform."));
        assertNull(AppletHost.find(applet, Button.class, null));
    }

    @Test
    public void showsTheExceptionPanelOnAnUnsupportedVM() throws Exception {
        // These three private static fields of Gestalt are overwritten by reflection so that the
        // applet sees a Mac OS platform with an old VM.
        String[] names = { "platform", "vmVendor", "vmVersion" };
        String[] unsupported = { Gestalt.MAC_OS_PLATFORM, Gestalt.MICROSOFT_VM, "1.1.4" };
        Object[] saved = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            Field f = Gestalt.class.getDeclaredField(names[i]);
            f.setAccessible(true);
            // The fields are static, so get and set take null in place of an instance; the old
            // values are kept for the restore below.
            saved[i] = f.get(null);
            f.set(null, unsupported[i]);
        }
        try {
            WebInstallerApplet applet = new AppletHost(CODE_BASE).linuxPlatform().start();

            assertNotNull(AppletHost.find(applet, Label.class, "Please select an installer to download from the list below."));
            assertNull(AppletHost.find(applet, Button.class, null));
        } finally {
            // The restore runs in finally so that a failed assertion cannot leave Gestalt
            // reporting the unsupported VM to later tests.
            for (int i = 0; i < names.length; i++) {
                Field f = Gestalt.class.getDeclaredField(names[i]);
                f.setAccessible(true);
                f.set(null, saved[i]);
            }
        }
    }

    @Test
    public void aCustomLabelParameterReplacesTheLabel() throws Exception {
        // IsNotRunnable1 turns the button into a download button, so CustomDownloadButtonText_en
        // replaces its text and the platform name and "..." are still appended.
        AppletHost host = new AppletHost(CODE_BASE).linuxPlatform().param("IsNotRunnable1", "true")
                .param("CustomDownloadButtonText_en", "Fetch the installer for")
                .param("CustomRecommendedText_en", "Our pick for you:");
        try {
            WebInstallerApplet applet = host.start();

            assertNotNull(AppletHost.find(applet, Button.class, "Fetch the installer for Linux..."));
            assertNotNull(AppletHost.find(applet, Label.class, "Our pick for you:"));
        } finally {
            // The custom texts are stored as localized strings for the WebInstallerApplet class,
            // which outlive this applet, so they are overwritten here before any later test builds
            // its labels.
            AppletResourceBundle.setLocalizedString(WebInstallerApplet.class, WebInstallerApplet.DOWNLOAD_BUTTON, "");
            AppletResourceBundle.setLocalizedString(WebInstallerApplet.class, WebInstallerApplet.RECOMMENDED_INSTALLER, "");
        }
    }

    @Test
    public void theCheckboxSwitchesTheButtonAndTheInstallerThatIsFetched() throws Exception {
        // Only the installer without the VM is marked not runnable, so unchecking the box should
        // turn the Start button into a Download button.
        AppletHost host = new AppletHost(CODE_BASE).linuxPlatform().param("IsNotRunnableNoVM1", "true");
        WebInstallerApplet applet = host.start();
        final Checkbox vm = AppletHost.find(applet, Checkbox.class, "Include VM in download");
        Button button = AppletHost.find(applet, Button.class, "     Start Installer for Linux...");
        assertNotNull(button);

        // setState alone fires no ItemEvent, so the event is dispatched by hand; invokeAndWait
        // ensures the listener has run on the event thread before the assertions below.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                vm.setState(false);
                vm.dispatchEvent(new ItemEvent(vm, ItemEvent.ITEM_STATE_CHANGED, vm.getLabel(), ItemEvent.DESELECTED));
            }
        });
        assertTrue(button.getLabel().startsWith("Download Installer for Linux..."));
        assertTrue(!applet.isWantingToDownloadInstallerWithVM());

        AppletHost.click(button);
        AppletHost.waitFor("the browser download", 5000, () -> host.shownDocuments.size() == 1);
        // With the box unchecked the no-VM installer is fetched, resolved against the code base.
        assertEquals(new URL(CODE_BASE + "Linux/install.bin"), host.shownDocuments.firstElement());
    }

    @Test
    public void anInstallerThatIsNotRunnableGoesToTheBrowser() throws Exception {
        // The box starts checked and the VM installer is not runnable, so the click hands
        // install_vm.bin to the browser.
        AppletHost host = new AppletHost(CODE_BASE).linuxPlatform().param("IsNotRunnable1", "true");
        WebInstallerApplet applet = host.start();
        Button button = AppletHost.find(applet, Button.class, "Download Installer for Linux...");
        assertNotNull(button);

        AppletHost.click(button);
        AppletHost.waitFor("the browser download", 5000, () -> host.shownDocuments.size() == 1);
        assertEquals(new URL(CODE_BASE + "Linux/install_vm.bin"), host.shownDocuments.firstElement());
        // The button's parent is expected to become enabled again once the download has been
        // handed off.
        AppletHost.waitFor("the button to work again", 5000, () -> button.getParent().isEnabled());
    }

    @Test
    public void otherPlatformsDownloadFromBesideInstDataThroughTheBrowser() throws Exception {
        // Platform 2 is pure Java and has no RunOnPlatformsNamed2, so it is the one offered when
        // the Windows entry does not match.
        AppletHost host = new AppletHost(CODE_BASE).param("ProductName", "Test Product").param("PlatformName1", "Windows")
                .param("RunOnPlatformsNamed1", "Windows").param("InstallerName1", "Windows/install.exe")
                .param("PlatformName2", "Other Platforms").param("InstallerName2", "Other/install.zip").param("IsPureJava2", "true");
        WebInstallerApplet applet = host.start();
        Button button = AppletHost.find(applet, Button.class, "Download Installer for Other Platforms...");
        assertNotNull(button);

        AppletHost.click(button);
        AppletHost.waitFor("the browser download", 5000, () -> host.shownDocuments.size() == 1);
        // The URL lacks InstData/: here the installer name is resolved against the folder above
        // the code base.
        assertEquals(new URL("http://127.0.0.1:1/Other/install.zip"), host.shownDocuments.firstElement());
    }

    @Test
    public void aClickOnTheCreditImageAsksForTheVendorPage() throws Exception {
        AppletHost host = new AppletHost(CODE_BASE).linuxPlatform();
        final WebInstallerApplet applet = host.start();

        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // A press 5 pixels above the bottom edge lands on the credit image; the second
                // press near the top edge must not ask for a page, so exactly one document is
                // expected.
                int y = applet.getHeight() - 5;
                applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 100, y, 1, false,
                        MouseEvent.BUTTON1));
                applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 100, 2, 1, false,
                        MouseEvent.BUTTON1));
            }
        });
        // No waitFor is used here, so the press handler must show the document before
        // invokeAndWait returns.
        assertEquals(1, host.shownDocuments.size());
        assertEquals("www.installer-vendor.example", host.shownDocuments.firstElement().getHost());
    }

    @Test
    public void everyStepIsLoggedToStandardError() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // An autoflushing PrintStream over a byte buffer captures everything the applet writes to
        // standard error while it starts.
        System.setErr(new PrintStream(captured, true));
        try {
            new AppletHost(CODE_BASE).linuxPlatform().param("Timeout", "1234").start();
        } finally {
            // Standard error is restored before any assertion, so a failed check cannot leave it
            // redirected.
            System.setErr(err);
        }
        String log = captured.toString();
        assertTrue(log.contains("Timeout set to :1234"));
        assertTrue(log.contains("Reading applet parameters: Reading in data for platform #1; platform name = Linux"));
        // linuxPlatform() defines only platform #1, so the parameter reader reports #2 as not
        // found.
        assertTrue(log.contains("Reading applet parameters: Platform #2 not found."));
        assertTrue(log.contains("* Found: Running on platform: Linux"));
    }
}
