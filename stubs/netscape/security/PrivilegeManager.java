/*
 * Stand-in for Netscape's netscape.security.PrivilegeManager, which only
 * Netscape's browser VM supplies and no registry serves. It grants every
 * privilege that is asked for, as the browser does for a trusted applet.
 */
package netscape.security;

public class PrivilegeManager {

	private static PrivilegeManager privilegeManager = new PrivilegeManager();

	public static PrivilegeManager getPrivilegeManager() {
		return privilegeManager;
	}

	public static void enablePrivilege(String privilege) {
		System.err.println("PrivilegeManager (stand-in): granted " + privilege);
	}
}
