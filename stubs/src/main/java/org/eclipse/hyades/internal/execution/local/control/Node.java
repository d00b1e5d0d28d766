// Stand-in for the TPTP class org.eclipse.hyades.internal.execution.local.control.Node: only the
// members this project calls.
package org.eclipse.hyades.internal.execution.local.control;

/**
 * A machine running an agent controller. The stand-in opens nothing: connect records the port,
 * and the connection is the node itself.
 */
public class Node {
	private final String name;

	private int port = -1;

	Node(String name) {
		this.name = name;
	}

	public void connect(int port) {
		this.port = port;
	}

	public void disconnect() {
		port = -1;
	}

	/**
	 * @return this node once connect has been called, else null
	 */
	public Object getConnection() {
		return (port < 0) ? null : this;
	}
}
