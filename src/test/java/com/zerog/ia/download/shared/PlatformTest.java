/*
 * Checks how Platform reads its numbered applet parameters, with VM and no-VM variants falling
 * back to plain names, and which entry PlatformList picks for a given OS. Parameters reach
 * Platform through a bare Applet whose stub is an AppletHost. runningOn changes the os.name system
 * property only for the duration of one lookup.
 */
package com.zerog.ia.download.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zerog.ia.download.AppletHost;

import java.applet.Applet;

import org.junit.Test;

/**
 * Reading a platform from the applet parameters, and choosing the platform
 * that the applet runs on.
 */
public class PlatformTest {

    static Applet appletWith(AppletHost host) {
        // A bare Applet with the host as its stub lets Platform read the host's parameters through
        // the applet.
        Applet applet = new Applet();
        applet.setStub(host);
        return applet;
    }

    static Platform platform(String name, String runOn, boolean pureJava) {
        // Only the name, the run-on list and the pure-Java flag vary; every other argument is
        // fixed, with the three remaining flags false.
        return new Platform(name, runOn, "install.bin", null, 0L, 0L, pureJava, false, false, false);
    }

    @Test
    public void parametersFallBackToTheirPlainNames() throws Exception {
        // Only plain names with suffix 3 are given: InstallerName3 and SizeInBytes3 fill the VM
        // fields alone, leaving the no-VM name null and size 0; the value "yes" sets both
        // not-runnable flags, and the missing run-on list reads as "".
        AppletHost host = new AppletHost("http://127.0.0.1:1/").param("PlatformName3", "Solaris").param("InstallerName3", "sol/install.bin")
                .param("SizeInBytes3", "1200").param("IsNotRunnable3", "yes");
        Platform platform = new Platform(appletWith(host), 3);

        assertEquals("sol/install.bin", platform.installerNameVM);
        assertNull(platform.installerNameNoVM);
        assertEquals(1200L, platform.sizeInBytesVM);
        assertEquals(0L, platform.sizeInBytesNoVM);
        assertEquals("", platform.runOnPlatformsContainingString);
        assertTrue(platform.isNotRunnableVM && platform.isNotRunnableNoVM);
        assertFalse(platform.isUnix || platform.isPureJava);
    }

    @Test
    public void theNamedParametersWinOverThePlainOnes() throws Exception {
        // InstallerNameVM1 and SizeInBytesVM1 win over the plain names, and IsNotRunnableNoVM1
        // sets only the no-VM flag.
        AppletHost host = new AppletHost("http://127.0.0.1:1/").param("PlatformName1", "Linux").param("InstallerName1", "plain.bin")
                .param("InstallerNameVM1", "vm.bin").param("SizeInBytes1", "1").param("SizeInBytesVM1", "2")
                .param("IsNotRunnableNoVM1", "true");
        Platform platform = new Platform(appletWith(host), 1);

        assertEquals("vm.bin", platform.installerNameVM);
        assertEquals(2L, platform.sizeInBytesVM);
        assertFalse(platform.isNotRunnableVM);
        assertTrue(platform.isNotRunnableNoVM);
    }

    @Test
    public void aMissingPlatformNameIsRefused() throws Exception {
        try {
            new Platform(appletWith(new AppletHost("http://127.0.0.1:1/").param("InstallerName2", "x.bin")), 2);
            fail("a platform without a name was read");
        } catch (Exception e) {
            // The message carries the index that was asked for.
            assertEquals("No platform with ID # 2", e.getMessage());
        }
    }

    /** The platform that the list picks when the applet runs on the named OS. */
    static Platform runningOn(String osName, Platform[] platforms) {
        // os.name is read when the list picks a platform, and it is shared by the whole JVM, so it
        // is put back in finally.
        String savedOsName = System.getProperty("os.name");
        System.setProperty("os.name", osName);
        try {
            PlatformList list = new PlatformList();
            for (int i = 0; i < platforms.length; i++) {
                list.add(platforms[i]);
            }
            return list.getRunningOnPlatform();
        } finally {
            System.setProperty("os.name", savedOsName);
        }
    }

    @Test
    public void aClassicMacOSEntryIsNotTakenOnMacOSX() {
        Platform macOSX = platform("Mac OS X", "Mac OS X", false);
        // The classic entry's run-on name "Mac" is part of "Mac OS X" and comes first, yet the Mac
        // OS X entry must be returned.
        assertSame(macOSX, runningOn("Mac OS X", new Platform[] { platform("Mac OS", "Mac", false), macOSX }));
    }

    @Test
    public void thePureJavaPlatformIsTakenWhenNoneMatches() {
        Platform other = platform("Other Platforms", "", true);
        // OS/2 matches no run-on name, so the pure-Java entry is taken; without one the result is
        // null.
        assertSame(other, runningOn("OS/2", new Platform[] { platform("Windows", "Windows, Win", false), other }));
        assertNull(runningOn("OS/2", new Platform[] { platform("Windows", "Windows", false) }));
    }

    @Test
    public void anyOfTheCommaSeparatedNamesMatchesIgnoringCase() {
        // The names are split at commas and compared without their spaces and ignoring case, so "
        // hp-ux " matches "HP-UX".
        Platform unix = platform("Unix", "solaris, hp-ux ,aix", false);
        assertSame(unix, runningOn("HP-UX", new Platform[] { platform("Linux", "Linux", false), unix }));
    }
}
