package examples;

import com.ibm.rational.pd.prof.callgraph.core.CallGraph;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.loaders.traceext.TraceLoaderUtils;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.CallGraphPreferencePage;
import com.ibm.rational.pd.prof.ui.views.CallGraphViewer;
import com.ibm.rational.pd.prof.ui.views.MethodDetailViewer;
import com.ibm.rational.pd.prof.ui.views.MethodDetailViewerPage;
import com.ibm.rational.pd.prof.ui.views.ReferenceGraphViewer;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractDirectedGraphViewer;
import java.lang.reflect.Proxy;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.trace.ui.TraceViewerPage;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;

/**
 * Stand-in for the profiling workbench that hosts the graph views, doing the host's part and no
 * more: it makes the display and a shell, the views' plug-in (outside OSGi, with its preferences in
 * memory), loads a trace model and opens a view on it, giving the view the little of a view site
 * it uses (its shell and a tool bar).
 *
 * <pre>
 * GraphViews &lt;trace.trcaxmi&gt; refgraph|callgraph|detail|prefs [screenshot.png [node]]
 *   refgraph   the reference graph of the trace's heap dump, from the converted heap file next to
 *              the trace (its name without .trcaxmi, plus .hd), which is left in place
 *   callgraph  the call graph, and beside it the method details view on the same graph
 *   detail     the method details view alone
 *   prefs      the call graph, and over it the call graph preference page in a preference dialog;
 *              after OK the graph is drawn with the options stored
 *   screenshot the window is saved as PNG and the program ends; without it, it runs until closed
 *   node       a node label (as "OrderService.place") made the current node first, as a click would
 * </pre>
 */
public class GraphViews {

	/** the converted heap file of any heap dump, without its .hd */
	static String heapFile;

	/**
	 * The part of the leak analysis plug-in the reference graph asks for the heap file (named by
	 * the property com.ibm.rational.pd.leak.ui.class).
	 */
	public static class HeapFile {
		public static HeapFile getDefault() {
			return new HeapFile();
		}

		public String getConvertedHeapFileName(Object heapDump) {
			return heapFile;
		}

		public void removedConvertedHeapFileName(Object heapDump) {
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: GraphViews <trace.trcaxmi> refgraph|callgraph|detail|prefs [screenshot.png [node]]");
			return;
		}
		String trace = args[0], view = args[1];
		String png = args.length > 2 ? args[2] : null, select = args.length > 3 ? args[3] : null;
		heapFile = trace.replaceFirst("\\.trcaxmi$", "");
		System.setProperty("com.ibm.rational.pd.leak.ui.class", HeapFile.class.getName());
		System.setProperty("RADLEAKNOCLEAN", "true"); // else loading the heap deletes its file

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		toolBar.createControl(shell).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		SashForm views = new SashForm(shell, SWT.HORIZONTAL);
		views.setLayoutData(new GridData(GridData.FILL_BOTH));
		UiPlugin.getDefault(); // icons from -Dcom.ibm.rational.pd.prof.ui.home, else the working directory

		EObject agent = TraceLoaderUtils.getAgentProxy(TraceLoaderUtils.Load(trace));
		AbstractDirectedGraphViewer shown;
		if (view.equals("refgraph"))
			shown = open(new ReferenceGraphViewer(), views, toolBar, agent);
		else if (view.equals("detail"))
			shown = open(new MethodDetailViewer(), views, toolBar, agent);
		else {
			shown = open(new CallGraphViewer(), views, toolBar, agent);
			if (view.equals("callgraph")) {
				// A workbench's details view finds the call graph view's graph of the agent and
				// works on it; here it is handed over.
				final CallGraph graph = (CallGraph) shown.page.getGraph();
				open(new MethodDetailViewer() {
					protected TraceViewerPage createPage(EObject object) {
						return new MethodDetailViewerPage(object, this, graph);
					}
				}, views, new ToolBarManager(), agent);
			}
		}
		shell.setText(shown.getTitle());
		Rectangle screen = display.getClientArea();
		shell.setBounds(0, 0, Math.min(1250, screen.width), Math.min(800, screen.height));
		shell.open();
		if (select != null && shown.page != null) {
			DirectedGraph graph = shown.page.getGraph();
			for (Object node : graph.getNodeTable().getNodes())
				if (graph.getNodeLabel((GRFNode) node).equals(select)) {
					graph.setCurrentNode((GRFNode) node);
					graph.notifyListeners(8); // the current node changed
				}
		}
		if (view.equals("prefs")) {
			PreferenceManager pages = new PreferenceManager();
			pages.addToRoot(new PreferenceNode("callGraph", new CallGraphPreferencePage("Call Graph")));
			PreferenceDialog dialog = new PreferenceDialog(shell, pages);
			dialog.setBlockOnOpen(png == null);
			// The page refreshes the call graph views of the workbench window; there is none here.
			if (dialog.open() == Window.OK)
				shown.refresh();
		}
		if (png != null) {
			screenshot(display, shell.getBounds(), png);
			display.dispose();
			return;
		}
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		display.dispose();
	}

	/**
	 * Makes the view in the parent with a view site and shows its page of the agent.
	 */
	static AbstractDirectedGraphViewer open(AbstractDirectedGraphViewer viewer, Composite parent,
			ToolBarManager toolBar, EObject agent) throws Exception {
		viewer.init(site(parent.getShell(), toolBar));
		Composite pane = new Composite(parent, SWT.NONE);
		pane.setLayout(new org.eclipse.swt.layout.FillLayout());
		viewer.createPartControl(pane);
		viewer.addViewPage(agent);
		return viewer;
	}

	/**
	 * The view site as far as the views use it: the shell, and action bars with the tool bar.
	 */
	static IViewSite site(final Shell shell, final ToolBarManager toolBar) {
		final IActionBars bars = (IActionBars) stub(IActionBars.class, new Object[] { "getToolBarManager", toolBar },
				toolBar);
		return (IViewSite) stub(IViewSite.class, new Object[] { "getShell", shell, "getActionBars", bars }, null);
	}

	/**
	 * An object of the interface whose named methods return the values after their names; the
	 * others return null, false or 0, and updateActionBars updates the tool bar.
	 */
	static Object stub(Class type, final Object[] answers, final IToolBarManager toolBar) {
		return Proxy.newProxyInstance(GraphViews.class.getClassLoader(), new Class[] { type }, (self, method, args) -> {
			for (int i = 0; i < answers.length; i += 2)
				if (answers[i].equals(method.getName()))
					return answers[i + 1];
			if (method.getName().equals("updateActionBars") && toolBar != null)
				toolBar.update(true);
			if (method.getName().equals("equals"))
				return self == args[0];
			if (method.getName().equals("hashCode"))
				return System.identityHashCode(self);
			Class result = method.getReturnType();
			return result == boolean.class ? (Object) false : result == int.class ? (Object) 0 : null;
		});
	}

	/**
	 * Saves the area of the screen as PNG, once the events waiting (the paints) are done.
	 */
	static void screenshot(Display display, Rectangle area, String png) throws Exception {
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end;)
			if (!display.readAndDispatch())
				Thread.sleep(20);
		Image image = new Image(display, area.width, area.height);
		GC gc = new GC(display);
		gc.copyArea(image, area.x, area.y);
		gc.dispose();
		ImageLoader saver = new ImageLoader();
		saver.data = new ImageData[] { image.getImageData() };
		saver.save(png, SWT.IMAGE_PNG);
		image.dispose();
	}
}
