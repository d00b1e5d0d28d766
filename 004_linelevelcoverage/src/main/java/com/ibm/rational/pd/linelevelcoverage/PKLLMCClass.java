package com.ibm.rational.pd.linelevelcoverage;

/**
 * The line coverage of one probed class: per method, the line each executable unit starts on
 * (the line table) and whether the unit ran (the hit table).
 */
class PKLLMCClass {
	private final String name;
	private final String sourceFile;
	private final String[] methods;
	private final int[][] lineTables;
	private final boolean[][] hitTables;

	/**
	 * @param className the class name, slash separated
	 * @param methodNames the methods as name and signature, "main([Ljava/lang/String;)V", separated
	 *        by spaces, in the order of the method numbers
	 * @param methodLineTables per method in that order, the first lines of its executable units
	 *        separated by commas; the methods separated by spaces
	 */
	PKLLMCClass(String className, String sourceFile, String methodNames, String methodLineTables) {
		name = className;
		this.sourceFile = sourceFile;
		methods = split(methodNames, ' ');
		String[] tables = split(methodLineTables, ' ');
		lineTables = new int[methods.length][];
		hitTables = new boolean[methods.length][];
		for (int m = 0; m < methods.length; m++) {
			String[] lines = m < tables.length ? split(tables[m], ',') : new String[0];
			lineTables[m] = new int[lines.length];
			for (int u = 0; u < lines.length; u++)
				lineTables[m][u] = Integer.parseInt(lines[u]);
			hitTables[m] = new boolean[lines.length];
		}
	}

	private static String[] split(String text, char separator) {
		java.util.List parts = new java.util.ArrayList();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == separator) {
				if (i > start || separator == ' ' && i < text.length())
					parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	/**
	 * Records that the executable unit of the method ran.
	 */
	void hit(int method, int unit) {
		hitTables[method][unit] = true;
	}

	/**
	 * @return the class's coverage as the XML fragment the trace takes: a classLineCoverage
	 *         element with a methodLineCoverage element per method, its tables as space separated
	 *         lines and 1 (ran) or 0
	 */
	synchronized String toXML() {
		StringBuffer xml = new StringBuffer("<classLineCoverage name=\"").append(WorkaroundOne.escape(name)); //$NON-NLS-1$
		xml.append("\" sourceName=\"").append(WorkaroundOne.escape(sourceFile)).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int m = 0; m < methods.length; m++) {
			int sig = methods[m].indexOf('(');
			xml.append("<methodLineCoverage name=\"").append(WorkaroundOne.escape(methods[m].substring(0, sig))); //$NON-NLS-1$
			xml.append("\" signature=\"").append(WorkaroundOne.escape(methods[m].substring(sig))).append("\" lineTable=\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int u = 0; u < lineTables[m].length; u++)
				xml.append(u > 0 ? " " : "").append(lineTables[m][u]); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append("\" hitTable=\""); //$NON-NLS-1$
			for (int u = 0; u < hitTables[m].length; u++)
				xml.append(u > 0 ? " " : "").append(hitTables[m][u] ? '1' : '0'); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append("\"/>"); //$NON-NLS-1$
		}
		return xml.append("</classLineCoverage>").toString(); //$NON-NLS-1$
	}
}
