/*
 * Stand-in (stubs/): no Tuxedo domain or WebLogic server can be had here. Only the members that
 * TuxedoClient calls; the domain offers one service, TOUPPER, which answers its input in upper case.
 */
package weblogic.wtc.jatmi;

public class TypedString {

	private final String value;

	public TypedString(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
