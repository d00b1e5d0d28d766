// Stand-in for the TPTP class org.eclipse.hyades.internal.execution.local.control.NodeFactory:
// only the members this project calls.
package org.eclipse.hyades.internal.execution.local.control;

/**
 * Creates nodes by host name.
 */
public class NodeFactory {
	public static Node createNode(String name) {
		return new Node(name);
	}
}
