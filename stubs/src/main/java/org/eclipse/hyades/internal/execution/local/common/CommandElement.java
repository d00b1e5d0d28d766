// Stand-in for the TPTP class org.eclipse.hyades.internal.execution.local.common.CommandElement:
// only the members this project calls.
package org.eclipse.hyades.internal.execution.local.common;

/**
 * A command passed between the workbench and an agent through the agent controller. The kinds of
 * command are its subclasses.
 */
public abstract class CommandElement {
}
