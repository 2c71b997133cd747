/*
 * Stand-in (stubs/): no Tuxedo domain or WebLogic server can be had here. Only the members that
 * TuxedoClient calls; the domain offers one service, TOUPPER, which answers its input in upper case.
 */
package bea.jolt;

public class JoltSession {

	private boolean open = true;

	/**
	 * Jolt connects and signs on here; this stub never does.
	 */
	public JoltSession(JoltSessionAttributes attributes, String userName, String userRole, String userPassword,
			String appPassword) {
	}

	boolean isOpen() {
		return open;
	}

	public void endSession() {
		open = false;
	}
}
