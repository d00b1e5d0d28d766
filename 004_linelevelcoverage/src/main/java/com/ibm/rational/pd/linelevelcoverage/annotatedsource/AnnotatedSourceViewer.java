package com.ibm.rational.pd.linelevelcoverage.annotatedsource;

import com.ibm.rational.jscrib.core.DDocument;
import com.ibm.rational.jscrib.core.DParagraph;
import com.ibm.rational.jscrib.core.DText;
import com.ibm.rational.jscrib.core.IDDocument;
import com.ibm.rational.jscrib.core.IDLink;
import com.ibm.rational.jscrib.drivers.ui.layout.TLineLayout;
import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceText;
import com.ibm.rational.pd.linelevelcoverage.internal.core.SelectionManager;
import com.ibm.rational.pd.linelevelcoverage.internal.model.LLCData;
import com.ibm.rational.pd.linelevelcoverage.preferences.PreferenceData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.models.trace.TRCSourceInfo;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The annotated source view: on the left the source of the class selected in SelectionManager,
 * its lines coloured by coverage (preference ASV_SHOW_SOURCE_CODE hides it), on the right the
 * coverage of the class and of each of its methods as pies and line tables. For a method only
 * its part is shown on the right and the source is scrolled to it; a click on a line number of a
 * table scrolls the source to that line.
 * <p>
 * The source file is the location of the class's source info when it exists, else that location
 * below one of the folders of the preference ASV_LOOKUP_SRC_PATH (separated as in a class path),
 * else below the working directory.
 */
public class AnnotatedSourceViewer extends ViewPart {
	/**
	 * The view's id.
	 */
	public static final String ID = "com.ibm.rational.pd.linelevelcoverage.annotatedsource.AnnotatedSourceViewer"; //$NON-NLS-1$

	private static final int TAB_WIDTH = 4;

	/**
	 * The viewers of this view; outside a workbench there is no status line to show the line
	 * under the mouse in, so only links are followed then.
	 */
	private static class Viewer extends ASBaseViewer {
		Viewer(Composite parent, int style) {
			super(parent, style);
		}

		protected void contentsMouseMoveEvent(MouseEvent e) {
			if (LineLevelCoveragePlugin.getDefault().getWorkbench() != null) {
				super.contentsMouseMoveEvent(e);
				return;
			}
			pointAt(e.x, e.y);
			int lineno = 0;
			int height = 0;
			for (TLineLayout.ILine line = getLineAtPosition(0); line != null; line = line.getNext()) {
				height += line.getHeight();
				if (e.y < height)
					break;
				lineno++;
			}
			last_lineno_mouse_flied_over_ = lineno;
		}
	}

	private SashForm sash;
	private ASBaseViewer source;
	private ASBaseViewer graphic;
	private List shown;
	private String sourceText = ""; //$NON-NLS-1$
	private String graphicText = ""; //$NON-NLS-1$

	public void createPartControl(Composite parent) {
		sash = new SashForm(parent, SWT.HORIZONTAL);
		source = new Viewer(sash, SWT.V_SCROLL | SWT.H_SCROLL);
		graphic = new Viewer(sash, SWT.V_SCROLL | SWT.H_SCROLL);
		source.setMargins(2, 2, 2, 2);
		graphic.setMargins(4, 4, 4, 4);
		sash.setWeights(new int[] { 55, 45 });
		source.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = sourceText;
			}
		});
		graphic.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = graphicText;
			}
		});
		graphic.connectLinkActivated(this, "linkActivated(String,com.ibm.rational.jscrib.core.IDLink)"); //$NON-NLS-1$

		SelectionManager manager = SelectionManager.manager();
		manager.sig_UpdateTraceSelection.connect(this, "updateSelection(java.util.List)"); //$NON-NLS-1$
		manager.sig_UpdateTraceContents.connect(this, "updateSelection(java.util.List)"); //$NON-NLS-1$
		PreferenceData.sig_asv_source_style_chgd.connect(this, "refresh()"); //$NON-NLS-1$
		PreferenceData.sig_asv_graphic_style_chgd.connect(this, "refresh()"); //$NON-NLS-1$

		updateSelection(manager.getCurrentSelection());
	}

	/**
	 * Slot of SelectionManager: shows the classes or methods of the list (a copy is kept).
	 */
	public void updateSelection(List selection) {
		shown = selection == null ? null : new ArrayList(selection);
		refresh();
	}

	/**
	 * Builds the documents of what is shown again, as after a change of the styles.
	 */
	public void refresh() {
		if (sash == null || sash.isDisposed())
			return;
		IPreferenceStore store = LineLevelCoveragePlugin.getDefault().getPreferenceStore();
		sash.setMaximizedControl(store.getBoolean("ASV_SHOW_SOURCE_CODE") ? null : graphic); //$NON-NLS-1$

		List elements = new ArrayList();
		Class kind = null;
		for (int i = 0; shown != null && i < shown.size(); i++) {
			Object element = shown.get(i);
			if (kind == null && (element instanceof TRCClass || element instanceof TRCMethod))
				kind = element instanceof TRCClass ? TRCClass.class : TRCMethod.class;
			if (kind != null && kind.isInstance(element))
				elements.add(element);
		}
		if (elements.isEmpty()) {
			sourceText = graphicText = LLCResourceText.getString("STR_ASV_NO_SELECTION"); //$NON-NLS-1$
			source.setDocument(message(sourceText));
			graphic.setDocument(message(graphicText));
			return;
		}

		List classes = new ArrayList();
		for (int i = 0; i < elements.size(); i++) {
			TRCClass cls = LLCData.classOf(elements.get(i));
			if (cls != null && !classes.contains(cls))
				classes.add(cls);
		}
		AnnotatedSourceDocument sourceDocument = new AnnotatedSourceDocument();
		sourceDocument.setInputElements(classes, findSource(classes));
		DDocument built = sourceDocument.buildDocument(TAB_WIDTH);
		source.setMaxLine(sourceDocument.getMaxLine());
		source.setDocument(built);
		sourceText = sourceDocument.getAccessibleText();

		GraphicalSourceDocument graphicalDocument = new GraphicalSourceDocument();
		graphicalDocument.setInputElements(elements);
		graphic.setDocument(graphicalDocument.buildDocument());
		graphicText = graphicalDocument.getAccessibleText();

		if (kind == TRCMethod.class) {
			int first = LLCData.getFirstLine(elements.toArray());
			if (first != Integer.MAX_VALUE)
				source.scrollToLine(first - 1, true);
		}
	}

	/**
	 * Slot of the charts: a link to a source line scrolls the source to it.
	 */
	public void linkActivated(String target, IDLink link) {
		if (link instanceof IASDLink)
			source.scrollToLine(((IASDLink) link).getLine() - 1, true);
	}

	/**
	 * @return the path of the source file of the classes, null if it is not found
	 */
	private static String findSource(List classes) {
		for (int i = 0; i < classes.size(); i++) {
			TRCSourceInfo info = ((TRCClass) classes.get(i)).getSourceInfo();
			String location = info == null ? null : info.getLocation();
			if (location == null || location.length() == 0)
				continue;
			File file = new File(location);
			if (file.isAbsolute() && file.isFile())
				return file.getPath();
			String path = LineLevelCoveragePlugin.getDefault().getPreferenceStore().getString("ASV_LOOKUP_SRC_PATH"); //$NON-NLS-1$
			StringTokenizer folders = new StringTokenizer(path == null ? "" : path, File.pathSeparator); //$NON-NLS-1$
			while (folders.hasMoreTokens()) {
				File candidate = new File(folders.nextToken().trim(), location);
				if (candidate.isFile())
					return candidate.getPath();
			}
			if (file.isFile())
				return file.getAbsolutePath();
		}
		return null;
	}

	private static IDDocument message(String text) {
		DDocument document = new DDocument();
		DParagraph paragraph = new DParagraph();
		paragraph.addChild(new DText(text));
		document.addChild(paragraph);
		return document;
	}

	public void setFocus() {
		if (graphic != null && !graphic.isDisposed())
			graphic.setFocus();
	}

	public void dispose() {
		SelectionManager manager = SelectionManager.manager();
		manager.sig_UpdateTraceSelection.disconnect(this);
		manager.sig_UpdateTraceContents.disconnect(this);
		PreferenceData.sig_asv_source_style_chgd.disconnect(this);
		PreferenceData.sig_asv_graphic_style_chgd.disconnect(this);
		super.dispose();
	}
}
