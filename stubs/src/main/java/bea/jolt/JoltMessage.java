/*
 * Stand-in (stubs/): no Tuxedo domain or WebLogic server can be had here. Only the members that
 * TuxedoClient calls; the domain offers one service, TOUPPER, which answers its input in upper case.
 */
package bea.jolt;

import java.util.LinkedHashMap;
import java.util.Map;

public class JoltMessage {

	final Map<String, String> items = new LinkedHashMap<String, String>();

	@Override
	public String toString() {
		return items.toString();
	}
}
