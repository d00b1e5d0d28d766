package com.ibm.rational.pd.linelevelcoverage.internal.model;

import com.ibm.rational.pd.linelevelcoverage.internal.core.SelectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCLineCoverageData;
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.models.trace.TRCPackage;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TRCSourceInfo;
import org.eclipse.hyades.models.trace.TRCSourceInfoWithLLData;

/**
 * Reads the line coverage of the trace model.
 * <p>
 * The coverage of a method in one run is its TRCLineCoverageData: per executable unit, the line
 * it starts on and whether it ran. The data sits in the source info of the method's class. The
 * views show one class or method over several runs (the TRCClass or TRCMethod objects of the same
 * name in each process), so the methods below take an array of such objects: a unit counts as
 * covered when it ran in any of them. A line is covered when all its units are, uncovered when
 * none is, partially covered otherwise.
 */
public class LLCData {

	/**
	 * Packages of the coverage runtime itself, sent into the traced process; never shown.
	 */
	private static final String[] RUNTIME_PACKAGES = { "com.ibm.rational.pd.linelevelcoverage", //$NON-NLS-1$
			"org.eclipse.hyades.collection.profiler" }; //$NON-NLS-1$

	private LLCData() {
	}

	/**
	 * @return whether the object is a node of the profiling hierarchy: a monitor, node, process or
	 *         agent
	 */
	public static boolean isHierarchyNode(EObject object) {
		return object instanceof TRCMonitor || object instanceof TRCNode || object instanceof TRCProcessProxy
				|| object instanceof TRCAgentProxy;
	}

	/**
	 * @return whether the package is one of the coverage runtime's
	 */
	public static boolean isFiltered(TRCPackage pkg) {
		String name = pkg.getName();
		if (name == null)
			return false;
		for (int i = 0; i < RUNTIME_PACKAGES.length; i++) {
			if (name.equals(RUNTIME_PACKAGES[i]) || name.startsWith(RUNTIME_PACKAGES[i] + ".")) //$NON-NLS-1$
				return true;
		}
		return false;
	}

	/**
	 * Drops from the map the packages with no line coverage data, and the names left with none.
	 *
	 * @return the processes (TRCProcess) none of whose packages in the map has line coverage data
	 */
	public static List filterRun(SelectionManager.PackageMap packages) {
		List withData = new ArrayList();
		List without = new ArrayList();
		for (Iterator i = packages.values().iterator(); i.hasNext();) {
			List list = (List) i.next();
			for (Iterator j = list.iterator(); j.hasNext();) {
				TRCPackage pkg = (TRCPackage) j.next();
				TRCProcess process = pkg.getProcess();
				if (hasData(pkg)) {
					if (!withData.contains(process))
						withData.add(process);
				} else {
					j.remove();
					if (!without.contains(process))
						without.add(process);
				}
			}
			if (list.isEmpty())
				i.remove();
		}
		without.removeAll(withData);
		return without;
	}

	private static boolean hasData(TRCPackage pkg) {
		for (Iterator i = pkg.getClasses().iterator(); i.hasNext();) {
			if (!dataOf((TRCClass) i.next()).isEmpty())
				return true;
		}
		return false;
	}

	/**
	 * @param elements classes or methods
	 * @return per source file (in the order first met), the list of the source infos of the
	 *         elements in it, each once
	 */
	public static List getSourceInfoList(Object[] elements) {
		Map byLocation = new LinkedHashMap();
		for (int i = 0; i < elements.length; i++) {
			TRCClass cls = classOf(elements[i]);
			TRCSourceInfo info = cls == null ? null : cls.getSourceInfo();
			if (info == null)
				continue;
			String key = String.valueOf(info.getLocation());
			List list = (List) byLocation.get(key);
			if (list == null) {
				list = new ArrayList();
				byLocation.put(key, list);
			}
			if (!list.contains(info))
				list.add(info);
		}
		return new ArrayList(byLocation.values());
	}

	/**
	 * @param classes the same class in several runs
	 * @return per method, by name and signature, the list of its TRCMethod objects in those
	 *         classes; the methods in the order of their first lines, those without data last
	 */
	public static List getMethodsForClasses(Object[] classes) {
		Map byName = new LinkedHashMap();
		for (int i = 0; i < classes.length; i++) {
			if (!(classes[i] instanceof TRCClass))
				continue;
			for (Iterator j = ((TRCClass) classes[i]).getMethods().iterator(); j.hasNext();) {
				TRCMethod method = (TRCMethod) j.next();
				String key = method.getName() + method.getSignature();
				List list = (List) byName.get(key);
				if (list == null) {
					list = new ArrayList();
					byName.put(key, list);
				}
				list.add(method);
			}
		}
		List methods = new ArrayList(byName.values());
		final Map firstLines = new HashMap();
		for (int i = 0; i < methods.size(); i++) {
			firstLines.put(methods.get(i), Integer.valueOf(getFirstLine(((List) methods.get(i)).toArray())));
		}
		Collections.sort(methods, new Comparator() {
			public int compare(Object a, Object b) {
				return ((Integer) firstLines.get(a)).compareTo((Integer) firstLines.get(b));
			}
		});
		return methods;
	}

	/**
	 * @param methods the same method in several runs
	 * @return the first line of its data, Integer.MAX_VALUE if none
	 */
	public static int getFirstLine(Object[] methods) {
		int first = Integer.MAX_VALUE;
		List data = dataOfAll(methods);
		for (int i = 0; i < data.size(); i++) {
			int[] lines = ((TRCLineCoverageData) data.get(i)).getLineTable();
			if (lines != null && lines.length > 0)
				first = Math.min(first, lines[0]);
		}
		return first;
	}

	/**
	 * @param methods methods (TRCMethod)
	 * @return whether any has line coverage data
	 */
	public static boolean containsLLCData(List methods) {
		return !dataOfAll(methods.toArray()).isEmpty();
	}

	/**
	 * @param elements the same class, or the same method, in several runs
	 * @return per line (Integer), {units covered, units, line}
	 */
	public static HashMap getCoveragebyLine(Object[] elements) {
		// the hits of the same method in several runs are merged unit by unit
		Map merged = new LinkedHashMap();
		List data = dataOfAll(elements);
		for (int i = 0; i < data.size(); i++) {
			TRCLineCoverageData d = (TRCLineCoverageData) data.get(i);
			TRCMethod method = d.getMethod();
			Object key = method == null ? (Object) d : method.getName() + method.getSignature();
			int[] lines = d.getLineTable();
			boolean[] hits = d.getHitTable();
			if (lines == null)
				continue;
			Object[] entry = (Object[]) merged.get(key);
			if (entry == null) {
				entry = new Object[] { lines, new boolean[lines.length] };
				merged.put(key, entry);
			}
			boolean[] union = (boolean[]) entry[1];
			for (int k = 0; k < union.length && hits != null && k < hits.length; k++)
				union[k] |= hits[k];
		}
		HashMap byLine = new HashMap();
		for (Iterator i = merged.values().iterator(); i.hasNext();) {
			Object[] entry = (Object[]) i.next();
			int[] lines = (int[]) entry[0];
			boolean[] union = (boolean[]) entry[1];
			for (int k = 0; k < lines.length; k++) {
				Integer line = Integer.valueOf(lines[k]);
				int[] counts = (int[]) byLine.get(line);
				if (counts == null) {
					counts = new int[] { 0, 0, lines[k] };
					byLine.put(line, counts);
				}
				counts[1]++;
				if (union[k])
					counts[0]++;
			}
		}
		return byLine;
	}

	/**
	 * @return the number of lines all of whose units ran
	 */
	public static int getCoveredLines(Object[] elements) {
		return count(elements, 0);
	}

	/**
	 * @return the number of lines none of whose units ran
	 */
	public static int getUnCoveredLines(Object[] elements) {
		return count(elements, 2);
	}

	/**
	 * @return the number of lines with executable units
	 */
	public static int getTotalLines(Object[] elements) {
		return getCoveragebyLine(elements).size();
	}

	/**
	 * @return the numbers of lines {covered, partially covered, uncovered}
	 */
	public static int[] getLineCounts(Object[] elements) {
		int[] counts = new int[3];
		for (Iterator i = getCoveragebyLine(elements).values().iterator(); i.hasNext();) {
			int[] line = (int[]) i.next();
			counts[line[0] == line[1] ? 0 : line[0] == 0 ? 2 : 1]++;
		}
		return counts;
	}

	private static int count(Object[] elements, int kind) {
		return getLineCounts(elements)[kind];
	}

	/**
	 * @return the class of a class or method, null for anything else
	 */
	public static TRCClass classOf(Object element) {
		if (element instanceof TRCClass)
			return (TRCClass) element;
		if (element instanceof TRCMethod)
			return ((TRCMethod) element).getDefiningClass();
		return null;
	}

	/**
	 * @return the process the class or method was traced in, null if not known
	 */
	public static TRCProcess processOf(Object element) {
		TRCClass cls = classOf(element);
		TRCPackage pkg = cls == null ? null : cls.getPackage();
		AbstractTRCProcess process = pkg == null ? null : pkg.getProcess();
		return process instanceof TRCProcess ? (TRCProcess) process : null;
	}

	private static List dataOfAll(Object[] elements) {
		List data = new ArrayList();
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof TRCClass)
				data.addAll(dataOf((TRCClass) elements[i]));
			else if (elements[i] instanceof TRCMethod)
				data.addAll(dataOf((TRCMethod) elements[i]));
			else if (elements[i] instanceof TRCPackage) {
				for (Iterator j = ((TRCPackage) elements[i]).getClasses().iterator(); j.hasNext();)
					data.addAll(dataOf((TRCClass) j.next()));
			}
		}
		return data;
	}

	/**
	 * @return the data of the methods of the class (TRCLineCoverageData)
	 */
	private static List dataOf(TRCClass cls) {
		List data = new ArrayList();
		TRCSourceInfo info = cls.getSourceInfo();
		if (!(info instanceof TRCSourceInfoWithLLData))
			return data;
		for (Iterator i = ((TRCSourceInfoWithLLData) info).getLLDatas().iterator(); i.hasNext();) {
			TRCLineCoverageData d = (TRCLineCoverageData) i.next();
			if (d.getMethod() == null || d.getMethod().getDefiningClass() == cls)
				data.add(d);
		}
		return data;
	}

	private static List dataOf(TRCMethod method) {
		List data = new ArrayList();
		TRCClass cls = method.getDefiningClass();
		TRCSourceInfo info = cls == null ? null : cls.getSourceInfo();
		if (!(info instanceof TRCSourceInfoWithLLData))
			return data;
		for (Iterator i = ((TRCSourceInfoWithLLData) info).getLLDatas().iterator(); i.hasNext();) {
			TRCLineCoverageData d = (TRCLineCoverageData) i.next();
			if (d.getMethod() == method)
				data.add(d);
		}
		return data;
	}
}
