/*
 * Checks the text a ProgressBar derives from its percent and elapsed time, and that a
 * ProgressDialog shows a laid-out bar. field reads the bar's private text fields by reflection;
 * estimate rewinds the private startTime so that a given percent looks reached after a chosen
 * number of seconds.
 */
package com.zerog.ia.download.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.download.AppletHost;
import com.zerog.ia.download.WebInstallerApplet;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

public class ProgressBarTest {

    @After
    public void tearDown() {
        AppletHost.closeAllWindows();
    }

    static String field(ProgressBar bar, String name) throws Exception {
        Field f = ProgressBar.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(bar);
    }

    /** Sets the percent as if the bar had started the given seconds ago. */
    static String estimate(ProgressBar bar, int percent, long secondsAgo) throws Exception {
        // startTime is overwritten after this call, so whatever the call with 0 does to it is
        // replaced by the chosen start.
        bar.setPercentDone(0);
        Field start = ProgressBar.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.setLong(bar, System.currentTimeMillis() - secondsAgo * 1000);
        bar.setPercentDone(percent);
        return field(bar, "timeRemainingText");
    }

    @Test
    public void theEstimateFollowsTheRateSoFar() throws Exception {
        ProgressBar bar = new ProgressBar();

        // The rest is extrapolated from the rate so far: 50% in 20 s leaves about 20 s, 50% in 70
        // s leaves about 70 s, and 25% in 60 s leaves 180 s, three minutes; at 100% the text is
        // empty.
        assertEquals("Less than a minute remaining", estimate(bar, 50, 20));
        assertEquals("About a minute remaining", estimate(bar, 50, 70));
        assertEquals("About 3 minutes remaining", estimate(bar, 25, 60));
        assertEquals("25% complete", field(bar, "percentText"));
        assertEquals("", estimate(bar, 100, 60));
    }

    @Test
    public void theProgressDialogIsBuiltAndShownWithTheBar() throws Exception {
        WebInstallerApplet applet = new AppletHost("http://127.0.0.1:1/InstData/").linuxPlatform().start();
        ProgressDialog dialog = new ProgressDialog(applet);
        dialog.setProgressDialogText(ProgressDialog.MODE_DOWNLOAD, "Test Product", "/tmp/install.bin");
        dialog.show();
        // The percent is set after show, so the bar is already laid out when its size and text are
        // checked.
        dialog.setPercentDone(40);

        ProgressBar bar = AppletHost.find(dialog, ProgressBar.class, null);
        assertNotNull(bar);
        assertTrue(bar.isShowing());
        assertTrue(bar.getWidth() > 0 && bar.getHeight() > 0);
        assertEquals("40% complete", field(bar, "percentText"));
        assertEquals("Download Progress", dialog.getTitle());
    }
}
