// Stand-in for the TPTP class org.eclipse.hyades.internal.execution.local.control.Agent: only the
// members this project calls. The live agent controller (a server commanding the profiling agents)
// is not there: this agent answers the commands itself.
package org.eclipse.hyades.internal.execution.local.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.hyades.internal.execution.local.common.CommandElement;
import org.eclipse.hyades.internal.execution.local.common.CustomCommand;

/**
 * A profiling agent as the workbench reaches it: its name, the options it was started with, the
 * listeners of the commands it sends, and the custom commands it takes.
 * <p>
 * It answers one command, a custom command whose data is {@link #HEAP_DUMP}: it runs the heap
 * dump action set with setHeapDumpAction (what takes the dump and adds it to the model), then
 * sends each listener a custom command saying how it went: {@link #HEAP_DUMP_DONE}, or
 * {@link #HEAP_COULD_NOT_CREATE_FILE} if no action is set, or {@link #HEAP_UNKNOWN_FILE_ERROR} if
 * the action threw. It answers on a thread of its own, as the agent controller does; other
 * commands are taken and not answered.
 */
public class Agent {
	/** data of the custom command asking for a heap dump */
	public static final String HEAP_DUMP = "RA_OPT_HEAP_DUMP"; //$NON-NLS-1$

	/** data of the answer: the heap dump is written */
	public static final String HEAP_DUMP_DONE = "RA_OPT_HEAP_DUMP_DONE"; //$NON-NLS-1$

	/** data of the answer: the heap dump file could not be made */
	public static final String HEAP_COULD_NOT_CREATE_FILE = "RA_OPT_HEAP_COULD_NOT_CREATE_FILE"; //$NON-NLS-1$

	/** data of the answer: writing the heap dump failed */
	public static final String HEAP_UNKNOWN_FILE_ERROR = "RA_OPT_HEAP_UNKNOWN_FILE_ERROR"; //$NON-NLS-1$

	private final String name;

	private final AgentConfiguration configuration = new AgentConfiguration();

	private final List listeners = new ArrayList();

	private Runnable heapDumpAction;

	/** class name (slash separated) -> its bytes, in the order deployed */
	private final Map deployedClasses = new LinkedHashMap();

	public Agent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the options the agent was started with
	 */
	public AgentConfiguration getConfiguration() {
		return configuration;
	}

	public void addAgentListener(AgentListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeAgentListener(AgentListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Sets what taking a heap dump does; null for nothing (the agent then cannot make one).
	 */
	public void setHeapDumpAction(Runnable action) {
		heapDumpAction = action;
	}

	/**
	 * Takes a class to define in the agent's process before it starts.
	 */
	public synchronized void deployClass(String name, byte[] bytes) {
		deployedClasses.put(name, bytes);
	}

	/**
	 * @return the classes deployed to the agent: name (slash separated) -> bytes, in order
	 */
	public synchronized Map getDeployedClasses() {
		return new LinkedHashMap(deployedClasses);
	}

	/**
	 * Takes a custom command; a heap dump request is answered on a new thread.
	 */
	public void invokeCustomCommand(CustomCommand command) {
		if (command == null || !HEAP_DUMP.equals(command.getData())) {
			return;
		}
		Thread answer = new Thread(new Runnable() {
			public void run() {
				String result;
				Runnable action = heapDumpAction;
				if (action == null) {
					result = HEAP_COULD_NOT_CREATE_FILE;
				} else {
					try {
						action.run();
						result = HEAP_DUMP_DONE;
					} catch (RuntimeException e) {
						result = HEAP_UNKNOWN_FILE_ERROR;
					}
				}
				send(new CustomCommand(result));
			}
		}, "Agent " + name); //$NON-NLS-1$
		answer.setDaemon(true);
		answer.start();
	}

	/**
	 * Sends the command to each listener, in the order they were added, on the caller's thread.
	 */
	private void send(CommandElement command) {
		Object[] all;
		synchronized (listeners) {
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			((AgentListener) all[i]).handleCommand(this, command);
		}
	}
}
