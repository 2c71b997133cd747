/*
 * Stand-in (stubs/): no Tuxedo domain or WebLogic server can be had here. Only the members that
 * TuxedoClient calls; the domain offers one service, TOUPPER, which answers its input in upper case.
 */
package weblogic.wtc.gwt;

import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TypedString;

public class TuxedoConnection {

	private boolean open = true;

	/**
	 * TOUPPER answers the request string in upper case; any other service name fails.
	 */
	public Reply tpcall(String service, TypedString request, int flags) throws Exception {
		if (!open) {
			throw new Exception("TPEPROTO: connection terminated");
		}
		// WTC throws TPException here; this stub throws plain Exception.
		if (!"TOUPPER".equals(service)) {
			throw new Exception("TPENOENT: no service " + service);
		}
		return new Reply(new TypedString(request.toString().toUpperCase()));
	}

	public void tpterm() {
		open = false;
	}
}
