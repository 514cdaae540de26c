/*
 * Hosts a WebInstallerApplet in a Frame for tests, acting as both its stub and its context.
 * param() fills the parameters the applet reads, start() builds and initializes it, and
 * showDocument records the URLs it asks the browser to open. Static helpers find components by
 * type and text, wait for windows or conditions by polling, click buttons through the AWT event
 * queue and dispose every window after a test.
 */
package com.zerog.ia.download;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * A small applet host for the tests: answers the applet's parameters, holds it
 * in a frame as a browser page does, and records what it asks the browser to show.
 */
public class AppletHost implements AppletStub, AppletContext {

    final Hashtable<String, String> parameters = new Hashtable<String, String>();
    /**
     * Every URL passed to either showDocument method, in call order; tests read it to see a
     * download handed to the browser.
     */
    final Vector<URL> shownDocuments = new Vector<URL>();
    /**
     * Serves as both the code base and the document base.
     */
    final URL codeBase;
    Frame frame;
    WebInstallerApplet applet;

    public AppletHost(String _codeBase) throws Exception {
        codeBase = new URL(_codeBase);
    }

    /**
     * Returns this so calls chain; a later value for the same name replaces the earlier one.
     */
    public AppletHost param(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    /** A Linux platform with both installers, as a product page would list it. */
    public AppletHost linuxPlatform() {
        // Sets the product name and the parameters of platform 1, with installer paths relative to
        // the code base.
        return param("ProductName", "Test Product").param("PlatformName1", "Linux").param("RunOnPlatformsNamed1", "Linux")
                .param("InstallerNameVM1", "Linux/install_vm.bin").param("InstallerNameNoVM1", "Linux/install.bin").param("IsUnix1", "true");
    }

    public WebInstallerApplet start() {
        applet = new WebInstallerApplet();
        // The stub is set before init so the applet can read its parameters there.
        applet.setStub(this);
        frame = new Frame("AppletHost");
        frame.add(applet);
        frame.setSize(460, 160);
        frame.setVisible(true);
        applet.init();
        // Validated after init so the components that init added are laid out inside the frame.
        frame.validate();
        return applet;
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    /**
     * Returns null for a parameter that was never set.
     */
    public String getParameter(String name) { return parameters.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * Every image is a blank 160 by 24 picture, so the applet gets an image without any network
     * fetch.
     */
    public Image getImage(URL url) { return new BufferedImage(160, 24, BufferedImage.TYPE_INT_RGB); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }
    public void showDocument(URL url) { shownDocuments.addElement(url); }
    public void showDocument(URL url, String target) { shownDocuments.addElement(url); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return new Vector<String>().iterator(); }

    /** The first component of the type under the container whose text starts with the prefix. */
    public static <T extends Component> T find(Container where, Class<T> type, String prefix) {
        // Searches depth first, checking each child before that child's own children, and skips
        // components that are not visible.
        Component[] children = where.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component c = children[i];
            // Text is read only from Labels, Buttons and Checkboxes; other components get "" and
            // match only a null or empty prefix.
            String text = c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getLabel()
                    : c instanceof java.awt.Checkbox ? ((java.awt.Checkbox) c).getLabel() : "";
            // A null prefix matches the first visible component of the type, whatever its text.
            if (type.isInstance(c) && c.isVisible() && (prefix == null || (text != null && text.startsWith(prefix)))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends Window> T waitForWindow(Class<T> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Polls all of the application's windows every 100 ms until one of the type is
            // showing, and fails the test with an AssertionError once millis have passed.
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (type.isInstance(windows[i]) && windows[i].isShowing()) {
                    return type.cast(windows[i]);
                }
            }
            sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed within " + millis + " ms");
    }

    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is tested before the clock, so one that is already true returns at once,
        // even with a zero timeout.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(100);
        }
    }

    /** Clicks the button as the visitor does: the event goes through the AWT event queue. */
    public static void click(final Button button) {
        // Queued rather than dispatched on the test thread, so the click is handled on the event
        // thread as a real one is. It returns before the handler runs, so callers must wait for
        // its effect.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
            }
        });
    }

    public static void closeAllWindows() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // Disposes dialogs as well as the host frame, so no window from one test is found by
            // the next.
            windows[i].dispose();
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Interruption becomes an unchecked exception so callers and lambdas need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
