/*
 * Stand-in (stubs/): no Tuxedo domain or WebLogic server can be had here. Only the members that
 * TuxedoClient calls; the domain offers one service, TOUPPER, which answers its input in upper case.
 */
package weblogic.wtc.jatmi;

public class Reply {

	private final Object replyBuffer;

	public Reply(Object replyBuffer) {
		this.replyBuffer = replyBuffer;
	}

	public Object getReplyBuffer() {
		return replyBuffer;
	}
}
