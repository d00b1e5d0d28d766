package com.ibm.rational.pd.linelevelcoverage;

/**
 * The probes the line-level coverage probe scripts insert into the probed classes: in each static
 * initializer, at each executable unit, and on entry to or exit from the methods the user chose to
 * have the coverage written at. The coverage is written when the program ends, and at those
 * methods.
 */
public class PKLLMCProbe {
	private static ThreadWaiting waiting;

	private PKLLMCProbe() {
	}

	/**
	 * A class is initialized: its coverage data is made, every unit not run yet, and kept in its
	 * static field.
	 *
	 * @see PKLLMCClass#PKLLMCClass(String, String, String, String) the tables' format
	 */
	public static void _clinit(String className, PKLLMCClassPass staticField, String classSourceFile, String methodNames,
			String methodLineTables) {
		PKLLMCClass data = new PKLLMCClass(className, classSourceFile, methodNames, methodLineTables);
		staticField.data = data;
		PKLLMCRuntime.register(data);
	}

	/**
	 * An executable unit of a method runs; before the class's initializer, nothing is recorded.
	 */
	public static void _eu(PKLLMCClassPass staticField, int methodNumber, int executableUnitNumber) {
		PKLLMCClass data = staticField.data;
		if (data != null)
			data.hit(methodNumber, executableUnitNumber);
	}

	/**
	 * A method the coverage is to be written at is entered or left: the writing thread is told,
	 * and the program goes on.
	 */
	public static void _userFlush(String className, String methodName, String methodSig) {
		ThreadWaiting thread;
		synchronized (PKLLMCProbe.class) {
			thread = waiting;
		}
		if (thread != null)
			thread.request();
	}

	/**
	 * Starts the writing thread and adds the hook that writes the coverage when the program ends.
	 */
	static synchronized void startThreads() {
		waiting = new ThreadWaiting();
		waiting.start();
		Runtime.getRuntime().addShutdownHook(new ThreadShutdown());
	}

	/**
	 * The source of the runtime's threads: they belong to the top thread group, not to the group
	 * of the program thread that happened to initialize the first probed class, and they hold no
	 * class loader of the program.
	 */
	static class ThreadFountain {
		static ThreadGroup topGroup() {
			ThreadGroup group = Thread.currentThread().getThreadGroup();
			while (group.getParent() != null)
				group = group.getParent();
			return group;
		}

		static void prepare(Thread thread) {
			thread.setDaemon(true);
			thread.setContextClassLoader(null);
		}
	}

	/**
	 * Writes the coverage when the program ends.
	 */
	static class ThreadShutdown extends Thread {
		ThreadShutdown() {
			super(ThreadFountain.topGroup(), "PKLLMC shutdown"); //$NON-NLS-1$
			ThreadFountain.prepare(this);
		}

		public void run() {
			PKLLMCRuntime.dump();
		}
	}

	/**
	 * Waits for the requests of the user's methods and writes the coverage for them, one writing
	 * for the requests made while it was writing.
	 */
	static class ThreadWaiting extends Thread {
		private boolean requested;

		ThreadWaiting() {
			super(ThreadFountain.topGroup(), "PKLLMC flush"); //$NON-NLS-1$
			ThreadFountain.prepare(this);
		}

		synchronized void request() {
			requested = true;
			notifyAll();
		}

		public void run() {
			while (true) {
				synchronized (this) {
					while (!requested) {
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					requested = false;
				}
				PKLLMCRuntime.dump();
			}
		}
	}
}
