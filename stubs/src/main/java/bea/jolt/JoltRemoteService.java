/*
 * Stand-in (stubs/): no Tuxedo domain or WebLogic server can be had here. Only the members that
 * TuxedoClient calls; the domain offers one service, TOUPPER, which answers its input in upper case.
 */
package bea.jolt;

import java.util.Map;

public class JoltRemoteService {

	private final String name;
	private final JoltSession session;
	private final JoltMessage inputs = new JoltMessage();
	private JoltMessage outputs = new JoltMessage();

	public JoltRemoteService(String name, JoltSession session) {
		this.name = name;
		this.session = session;
	}

	public void setStringItem(String name, int index, String value) {
		// Ignores index, unlike Jolt, where it selects the field occurrence.
		inputs.items.put(name, value);
	}

	/**
	 * Answers TOUPPER with every input item in upper case; any other service fails.
	 */
	public void call(JoltTransaction transaction) {
		if (!session.isOpen() || !"TOUPPER".equals(name)) {
			throw new IllegalStateException("TPENOENT: no service " + name);
		}
		outputs = new JoltMessage();
		for (Map.Entry<String, String> item : inputs.items.entrySet()) {
			outputs.items.put(item.getKey(), item.getValue().toUpperCase());
		}
	}

	public String getDefinition() {
		return name;
	}

	public JoltMessage getOutputs() {
		return outputs;
	}
}
