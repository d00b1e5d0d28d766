package com.ibm.rational.pd.linelevelcoverage.annotatedsource;

import com.ibm.rational.jscrib.core.DParagraph;
import com.ibm.rational.jscrib.core.DText;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceText;
import com.ibm.rational.pd.linelevelcoverage.internal.model.LLCData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCProcess;

/**
 * Parts shared by the documents of the annotated source view.
 */
public class DocumentTools {

	private DocumentTools() {
	}

	/**
	 * @param elements the same class or method in several runs
	 * @return a paragraph of two texts: how many runs the data comes from, then the runs, one per
	 *         line, as "process (id) on host"
	 */
	public static DParagraph getRunInformation(List elements) {
		List processes = new ArrayList();
		for (int i = 0; elements != null && i < elements.size(); i++) {
			TRCProcess process = LLCData.processOf(elements.get(i));
			if (process != null && !processes.contains(process))
				processes.add(process);
		}
		StringBuffer runs = new StringBuffer();
		for (int i = 0; i < processes.size(); i++) {
			if (i > 0)
				runs.append('\n');
			runs.append(describe((TRCProcess) processes.get(i)));
		}
		DParagraph paragraph = new DParagraph();
		paragraph.addChild(new DText(LLCResourceText.format("STR_RUN_COUNT", //$NON-NLS-1$
				new Object[] { Integer.valueOf(Math.max(processes.size(), elements == null ? 0 : elements.size())) })
				+ "\n")); //$NON-NLS-1$
		paragraph.addChild(new DText(runs.toString() + "\n\n")); //$NON-NLS-1$
		return paragraph;
	}

	private static String describe(TRCProcess process) {
		String host = null;
		TRCAgent agent = process.getAgent();
		TRCAgentProxy proxy = agent == null ? null : agent.getAgentProxy();
		TRCProcessProxy processProxy = proxy == null ? null : proxy.getProcessProxy();
		TRCNode node = processProxy == null ? null : processProxy.getNode();
		if (node != null)
			host = node.getName();
		return LLCResourceText.format(host == null ? "STR_RUN" : "STR_RUN_ON_HOST", //$NON-NLS-1$ //$NON-NLS-2$
				new Object[] { process.getName(), process.getId(), host });
	}
}
