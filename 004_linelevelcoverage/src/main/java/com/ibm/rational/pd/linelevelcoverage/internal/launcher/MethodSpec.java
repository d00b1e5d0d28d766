package com.ibm.rational.pd.linelevelcoverage.internal.launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A method whose entry or exit makes the traced program flush its line coverage data: patterns
 * of its package, class, name and signature as a probe rule takes them ("*" for any).
 * <p>
 * Stored in a launch configuration as text: one line per method, "ENTRY" or "EXIT" then the four
 * patterns, separated by spaces (which patterns cannot hold).
 */
public class MethodSpec {
	private static final String ENTRY = "ENTRY"; //$NON-NLS-1$
	private static final String EXIT = "EXIT"; //$NON-NLS-1$

	private final boolean entryEvent;
	private final String packageSpec;
	private final String classSpec;
	private final String methodNameSpec;
	private final String methodSignatureSpec;

	/**
	 * @param entryEvent true to flush on entry to the method, false on exit
	 */
	public MethodSpec(boolean entryEvent, String packageSpec, String classSpec, String methodNameSpec,
			String methodSignatureSpec) {
		this.entryEvent = entryEvent;
		this.packageSpec = orAny(packageSpec);
		this.classSpec = orAny(classSpec);
		this.methodNameSpec = orAny(methodNameSpec);
		this.methodSignatureSpec = orAny(methodSignatureSpec);
	}

	private static String orAny(String pattern) {
		return pattern == null || pattern.trim().length() == 0 ? "*" : pattern.trim(); //$NON-NLS-1$
	}

	public boolean isEntryEvent() {
		return entryEvent;
	}

	public String getPackageSpec() {
		return packageSpec;
	}

	public String getClassSpec() {
		return classSpec;
	}

	public String getMethodNameSpec() {
		return methodNameSpec;
	}

	public String getMethodSignatureSpec() {
		return methodSignatureSpec;
	}

	/**
	 * @return the line of this spec, as "ENTRY com.example Main run ()V"
	 */
	public String toString() {
		return (entryEvent ? ENTRY : EXIT) + ' ' + packageSpec + ' ' + classSpec + ' ' + methodNameSpec + ' '
				+ methodSignatureSpec;
	}

	/**
	 * @param specs MethodSpec objects
	 * @return their lines
	 */
	public static String serialize(List specs) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < specs.size(); i++) {
			if (i > 0)
				text.append('\n');
			text.append(specs.get(i).toString());
		}
		return text.toString();
	}

	/**
	 * @return the specs of the lines; lines that are not specs are skipped
	 */
	public static List deserialize(String text) {
		List specs = new ArrayList();
		if (text == null)
			return specs;
		StringTokenizer lines = new StringTokenizer(text, "\n"); //$NON-NLS-1$
		while (lines.hasMoreTokens()) {
			StringTokenizer fields = new StringTokenizer(lines.nextToken());
			if (fields.countTokens() != 5)
				continue;
			String event = fields.nextToken();
			if (!event.equals(ENTRY) && !event.equals(EXIT))
				continue;
			specs.add(new MethodSpec(event.equals(ENTRY), fields.nextToken(), fields.nextToken(), fields.nextToken(),
					fields.nextToken()));
		}
		return specs;
	}
}
