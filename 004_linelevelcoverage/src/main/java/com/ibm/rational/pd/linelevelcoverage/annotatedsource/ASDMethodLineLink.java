package com.ibm.rational.pd.linelevelcoverage.annotatedsource;

import com.ibm.rational.jscrib.core.DLink;

import org.eclipse.hyades.models.trace.TRCMethod;

/**
 * A link from the line table of a method to that line of its source.
 */
public class ASDMethodLineLink extends DLink implements IASDLink {
	/**
	 * The kind of these links.
	 */
	public static final String KIND = "asd-method-line"; //$NON-NLS-1$

	private final TRCMethod method;
	private final int line;

	/**
	 * The target is "name signature:line", like "run()V:12".
	 */
	public ASDMethodLineLink(TRCMethod method, int line) {
		super(KIND, method.getName() + method.getSignature() + ":" + line); //$NON-NLS-1$
		this.method = method;
		this.line = line;
	}

	public TRCMethod getMethod() {
		return method;
	}

	public int getLine() {
		return line;
	}
}
