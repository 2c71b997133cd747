/*
 * Stand-in (stubs/): no Tuxedo domain or WebLogic server can be had here. Only the members that
 * TuxedoClient calls; the domain offers one service, TOUPPER, which answers its input in upper case.
 */
package bea.jolt;

import java.util.HashMap;
import java.util.Map;

public class JoltSessionAttributes {

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public void setString(String name, String value) {
		attributes.put(name, value);
	}

	public void setInt(String name, int value) {
		attributes.put(name, value);
	}
}
