/*
 * Works out which Java VM vendor and operating system the applet runs on, and which restricted
 * actions it may take. The vendor, platform, VM version and MRJ version are read from system
 * properties on first use, reduced to the lowercase constants where one matches, and cached in
 * static fields. The capability checks for creating files, executing files and reading system
 * properties are each computed once and cached behind a "determined" flag. Under the Netscape
 * security model they ask PrivilegeManager for privileges, and the static initializer runs all
 * three eagerly in that case. checkPathForVM() caches whether a "jre" or "java" entry is found in
 * a directory on the Unix PATH.
 */
package com.zerog.ia.download.utility;

import com.zerog.ia.download.utility.nativelib.unix.Environment;

import java.io.File;
import java.util.StringTokenizer;

import netscape.security.PrivilegeManager;

/**
 * This is where all security related checks will be done to ensure that we can run.
 *
 *
 * @see Applet
 * @see WebInstallerApplet
 * @see PrivilegeManager
 */
public class Gestalt {

    /**
     * Platform and vendor identities returned by getVMVendor() and getPlatform(); the platform
     * names are compared against the lowercased os.name.
     */
    public static String NETSCAPE_VM = "netscape";
    public static String MICROSOFT_VM = "microsoft";
    public static String SUN_VM = "sun";
    public static String APPLE_VM = "apple";
    public static String IBM_VM = "ibm";
    public static String WINDOWS_PLATFORM = "windows";
    public static String MAC_OS_PLATFORM = "mac os";
    public static String MAC_OS_X_PLATFORM = "mac os x";
    public static String SOLARIS_PLATFORM = "solaris";
    public static String HPUX_PLATFORM = "hp-ux";
    public static String LINUX_PLATFORM = "linux";
    public static String DGUX_PLATFORM = "dg-ux";
    public static String IRIX_PLATFORM = "irix";
    public static String AIX_PLATFORM = "aix";
    public static String OS2_PLATFORM = "os/2";
    /**
     * Privilege names passed to PrivilegeManager.enablePrivilege under the Netscape security
     * model.
     */
    public static String NETSCAPE_FILE_ACCESS = "UniversalFileAccess";
    public static String NETSCAPE_EXEC_ACCESS = "UniversalExecAccess";
    public static String NETSCAPE_PROPERTY_READ = "UniversalPropertyRead";
    /**
     * Lazily filled caches; a null value means the matching system property has not been read yet.
     */
    private static String vmVendor;
    private static String platform;
    private static String vmVersion;
    private static String mrjVersion;
    /**
     * Each "determined" flag marks that its paired "able" result has been computed, so later calls
     * return the cached value without asking for privileges again.
     */
    private static boolean determinedAbleToCreateFiles = false;
    private static boolean determinedAbleToExecuteFiles = false;
    private static boolean determinedAbleToReadSystemProperties = false;
    private static boolean ableToCreateFiles = false;
    private static boolean ableToExecuteFiles = false;
    private static boolean ableToReadSystemProperties = false;
    private static boolean ableToBeSuperUser = false;
    /**
     * Set once checkPathForVM() has reached a result on a Unix platform or Mac OS X, after which
     * checkPathResult is returned as is.
     */
    private static boolean pathChecked;
    private static boolean checkPathResult;

    static {
        // The three checks run at class load only under the Netscape model; otherwise each one is
        // computed on its first call.
        if (isNetscapeSecurityModelAvailable()) {
            isAbleToExecuteFiles();
            isAbleToCreateFiles();
            isAbleToReadSystemProperties();
        }
        pathChecked = false;
        checkPathResult = false;
    }

    public static String getVMVendor() {
        if (vmVendor == null) {
            // The tests run in order, so the first match wins: "Sun Microsystems Inc." maps to
            // SUN_VM, and a vendor containing both "java" and "apple" also maps to SUN_VM because
            // that test comes first.
            String vendorName = System.getProperty("java.vendor").toLowerCase();
            if (vendorName.indexOf("netscape") >= 0) {
                vmVendor = NETSCAPE_VM;
            } else if (vendorName.indexOf("microsoft") >= 0) {
                vmVendor = MICROSOFT_VM;
            } else if (vendorName.indexOf("sun") >= 0 || vendorName.indexOf("java") >= 0) {
                vmVendor = SUN_VM;
            } else if (vendorName.indexOf("apple") >= 0 || vendorName.indexOf("mac") >= 0) {
                vmVendor = APPLE_VM;
            } else if (vendorName.indexOf("ibm") >= 0) {
                vmVendor = IBM_VM;
            } else {
                // An unrecognized vendor is cached as its own lowercased name, so "Oracle
                // Corporation" becomes "oracle corporation".
                vmVendor = vendorName.toLowerCase();
            }
        }
        return vmVendor;
    }

    public static String getVMVersion() {
        if (vmVersion == null) {
            vmVersion = System.getProperty("java.version").toLowerCase();
        }
        return vmVersion;
    }

    public static String getMRJVersion() {
        if (mrjVersion == null) {
            mrjVersion = System.getProperty("mrj.version").toLowerCase();
        }
        return mrjVersion;
    }

    public static String getPlatform() {
        if (platform == null) {
            // For example, "Mac OS X" contains "x" and maps to MAC_OS_X_PLATFORM, "Mac OS" maps to
            // MAC_OS_PLATFORM, "SunOS" maps to SOLARIS_PLATFORM, and "HP-UX" matches "hp".
            String osName = System.getProperty("os.name").toLowerCase();
            if (osName.indexOf("win") != -1) {
                platform = WINDOWS_PLATFORM;
            } else if (osName.indexOf("apple") != -1 || osName.indexOf("mac") != -1) {
                if (osName.indexOf("x") != -1) {
                    platform = MAC_OS_X_PLATFORM;
                } else {
                    platform = MAC_OS_PLATFORM;
                }
            } else if (osName.indexOf("sun") != -1 || osName.indexOf("solaris") != -1) {
                platform = SOLARIS_PLATFORM;
            } else if (osName.indexOf("linux") != -1) {
                platform = LINUX_PLATFORM;
            } else if (osName.indexOf("hp") != -1) {
                platform = HPUX_PLATFORM;
            } else if (osName.indexOf("aix") != -1) {
                platform = AIX_PLATFORM;
            } else {
                // Unmatched names are kept in raw lowercase, which is how "irix" can equal
                // IRIX_PLATFORM and how names containing "unix" are caught by
                // isThisPlatformUnix().
                platform = osName.toLowerCase();
            }
        }
        return platform;
    }

    /**
     * Mac OS X counts as Unix here, as does any platform name containing "unix".
     */
    public static boolean isThisPlatformUnix() {
        if (getPlatform().equals(SOLARIS_PLATFORM)) {
            return true;
        }
        if (getPlatform().equals(HPUX_PLATFORM)) {
            return true;
        }
        if (getPlatform().equals(LINUX_PLATFORM)) {
            return true;
        }
        if (getPlatform().equals(IRIX_PLATFORM)) {
            return true;
        }
        if (getPlatform().equals(AIX_PLATFORM)) {
            return true;
        }
        if (getPlatform().equals(DGUX_PLATFORM)) {
            return true;
        }
        if (getPlatform().equals(MAC_OS_X_PLATFORM)) {
            return true;
        }
        if (getPlatform().indexOf("unix") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Only a few exact vendor and version pairs are rejected; any other pair, and any other
     * platform, is reported as supported.
     */
    public static boolean isSupportedVM() {
        if (getPlatform().equals(MAC_OS_PLATFORM)) {
            if (getVMVendor().equals(MICROSOFT_VM) && getVMVersion().equals("1.1.4")) {
                return false;
            }
        } else if (getPlatform().equals(SOLARIS_PLATFORM)) {
            if (getVMVendor().equals(NETSCAPE_VM) && getVMVersion().equals("1.02")) {
                return false;
            }
        } else if (getPlatform().equals(OS2_PLATFORM)) {
            if (getVMVendor().equals(IBM_VM) && getVMVersion().equals("1.1.6")) {
                return false;
            }
        } else if (getPlatform().equals(MAC_OS_X_PLATFORM)) {
            if (getMRJVersion().equals("3.0")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Evaluate if Netscape Security model is available: a Netscape VM on any platform other than classic Mac OS.
     */
    public static boolean isNetscapeSecurityModelAvailable() {
        if (getVMVendor().equals(NETSCAPE_VM)) {
            if (getPlatform().equals(MAC_OS_PLATFORM)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * vmCanSupportUnsecureActivities -
     * There are JVMs which do not allow any sort of unsecure activities.
     * Some WebBrowser JVMs inhibit all computer activity. Determine if
     * the JVM is one that can do considerably more than the default.
     * @return true if the JVM is one of: "Netscape for Win32", "Netscape for Solaris",
     * "Apple for Mac OS / Mac OS X", and "Microsoft JVM for Win32".
     */
    public static boolean vmCanSupportUnsecureActivities() {
        if (getVMVendor().equals(MICROSOFT_VM)) {
            return getPlatform().equals(WINDOWS_PLATFORM);
        } else if (getVMVendor().equals(NETSCAPE_VM)) {
            if (getPlatform().equals(WINDOWS_PLATFORM)) {
                return true;
            } else if (getPlatform().equals(SOLARIS_PLATFORM)) {
                return true;
            }
        } else if (getVMVendor().equals(APPLE_VM)) {
            return getPlatform().equals(MAC_OS_PLATFORM) || getPlatform().equals(MAC_OS_X_PLATFORM);
        }
        return false;
    }

    /**
     * Only the Netscape model and the Microsoft and Apple VMs are tested; any other vendor caches
     * false, and the Netscape branch requests the privilege named by the literal
     * "UniversalPropertyAccess".
     */
    public static boolean isAbleToReadSystemProperties() {
        if (!determinedAbleToReadSystemProperties) {
            if (isNetscapeSecurityModelAvailable()) {
                /*Netscape's Security Model*/
                try {
                    PrivilegeManager.enablePrivilege("UniversalPropertyAccess");
                    ableToReadSystemProperties = true;
                } catch (Exception e) {
                    ableToReadSystemProperties = false;
                }
            } else if (getVMVendor().equals(MICROSOFT_VM) || getVMVendor().equals(APPLE_VM)) {
                /*Do a test read on System Properties*/
                try {
                    System.getProperty("user.home");
                    ableToReadSystemProperties = true;
                } catch (Throwable e) {
                    ableToReadSystemProperties = false;
                }
            }
            determinedAbleToReadSystemProperties = true;
        }
        return ableToReadSystemProperties;
    }

    public static boolean isAbleToSendEmail() {
        // The reference comparison holds because getVMVendor() stores the NETSCAPE_VM constant
        // object itself when it recognizes the vendor.
        if (getVMVendor() == NETSCAPE_VM) {
            return false;
        }
        return true;
    }

    /**
     * Returns the cached result after the first full check; on platforms that are neither Unix nor
     * Mac OS X, pathChecked stays unset and false is returned.
     */
    public static boolean checkPathForVM() {
        // Mac OS X is accepted without scanning the PATH.
        if (getPlatform() == MAC_OS_X_PLATFORM) {
            pathChecked = true;
            checkPathResult = true;
        }

        if (!pathChecked) {
            if (isThisPlatformUnix()) {
                // The flag is set before the privilege requests, so an early failure below caches
                // false for every later call.
                pathChecked = true;

                String platEnv = null;
                boolean pathExists = false;

                try {
                    // Catching Throwable means any failure here, including errors thrown while
                    // reaching PrivilegeManager, ends the check with false.
                    PrivilegeManager.getPrivilegeManager();
                    PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_FILE_ACCESS);
                } catch (Throwable e) {
                    System.err.println("Not permitted to access system files:\n   " + e);
                    checkPathResult = false;
                    return checkPathResult;
                }

                try {
                    PrivilegeManager.getPrivilegeManager();
                    PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_EXEC_ACCESS);
                } catch (Throwable e) {
                    System.err.println("Not permitted to exec files:\n   " + e);
                    checkPathResult = false;
                    return checkPathResult;
                }

                try {
                    platEnv = Environment.getInstance().getValue("PATH");
                } catch (Throwable e) {
                    System.err.println("Unable to verify system PATH:\n   " + e);
                    checkPathResult = false;
                    return checkPathResult;
                }

                if (platEnv != null) {
                    if (!platEnv.trim().equals("")) {
                        // Look for a "jre" or "java" entry in each PATH directory
                        System.err.println("PATH = " + platEnv);
                        // The PATH is split on ':'; for "/usr/bin:/opt/jdk/bin" it checks
                        // "/usr/bin/jre" and "/usr/bin/java" first and stops scanning at the first
                        // directory that has either entry.
                        StringTokenizer stPath = new StringTokenizer(platEnv, ":");

                        while (stPath.hasMoreTokens() && checkPathResult == false) {
                            String pathString = stPath.nextToken();
                            File jreFile = new File(pathString, "jre");
                            File javaFile = new File(pathString, "java");
                            if (jreFile.exists() || javaFile.exists()) {
                                System.err.println("Java has been found on the system PATH");
                                checkPathResult = true;
                            }
                        }
                        if (checkPathResult == false) {
                            System.err.println("Java could not be found on the system PATH");
                        }
                    } else {
                        // An empty or null PATH returns false without changing checkPathResult,
                        // which is still false at this point.
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return checkPathResult;
    }

    /**
     * This follows the same pattern as the property check: it requests the Netscape file
     * privilege, or uses a user.home read as the test on Microsoft and Apple VMs, and caches false
     * for other vendors.
     */
    public static boolean isAbleToCreateFiles() {
        if (!determinedAbleToCreateFiles) {
            if (isNetscapeSecurityModelAvailable()) {
                /*Netscape's Security Model*/
                try {
                    PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_FILE_ACCESS);
                    ableToCreateFiles = true;
                } catch (Exception e) {
                    ableToCreateFiles = false;
                }
            } else if (getVMVendor().equals(MICROSOFT_VM) || getVMVendor().equals(APPLE_VM)) {
                /*Do a test read on System Properties*/
                try {
                    System.getProperty("user.home");
                    ableToCreateFiles = true;
                } catch (Throwable e) {
                    ableToCreateFiles = false;
                }
            }
            determinedAbleToCreateFiles = true;
        }
        return ableToCreateFiles;
    }

    /**
     * Unlike the other two checks, a Sun VM is granted execution outright, without any test.
     */
    public static boolean isAbleToExecuteFiles() {
        if (!determinedAbleToExecuteFiles) {
            if (isNetscapeSecurityModelAvailable()) {
                try {
                    PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_EXEC_ACCESS);
                    ableToExecuteFiles = true;
                } catch (Exception e) {
                    ableToExecuteFiles = false;
                }
            } else if (getVMVendor().equals(MICROSOFT_VM) || getVMVendor().equals(APPLE_VM)) {
                try {
                    System.getProperty("user.home");
                    ableToExecuteFiles = true;
                } catch (Throwable e) {
                    ableToExecuteFiles = false;
                }
            } else if (getVMVendor().equals(SUN_VM)) {
                ableToExecuteFiles = true;
            }
            determinedAbleToExecuteFiles = true;
        }
        return ableToExecuteFiles;
    }
}
