package examples;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.directedgraph.util.Trace;
import com.ibm.rational.pd.prof.loaders.traceext.TraceLoaderUtils;
import com.ibm.rational.pd.prof.models.directedgraph.GRFGridNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.CallGraphPreferencePage;
import com.ibm.rational.pd.prof.ui.views.CallGraphViewer;
import com.ibm.rational.pd.prof.ui.views.MethodDetailViewer;
import com.ibm.rational.pd.prof.ui.views.ReferenceGraphViewer;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractDirectedGraphViewer;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractNodeGraphViewerPage;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.trace.ui.internal.util.PDCoreUtil;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Stand-in for the profiling workbench that hosts the graph views, doing the host's part and no
 * more: it starts the platform and the plug-ins as the workbench would (EclipsePlatform); makes the
 * display and a window with the profiling navigator and room for the views, and sets that window
 * as the profiling platform's active one (UIPlugin), the plug-ins' workbench window, whose page
 * is in the profiling perspective and finds and shows the views opened here; loads a trace model
 * into the navigator and opens a view on it, giving the view the little of a view site it uses
 * (its shell and a tool bar). A user's click and the preference dialog's buttons are sent to the
 * views' and the dialog's own controls.
 *
 * <pre>
 * GraphViews &lt;trace.trcaxmi&gt; refgraph|callgraph|detail|prefs [screenshot.png [node]]
 *   refgraph   the reference graph of the trace's heap dump: the view opened on the dump, not yet
 *              loaded, has the leak plug-in load it (Load Object References: the dump's heap-dump
 *              file expanded in the stand-in workspace) and shows it when that job ends
 *   callgraph  the call graph, and beside it the method details view on the call graph view's graph
 *   detail     the method details view alone
 *   prefs      the call graph, and over it the call graph preference page in a preference dialog,
 *              whose OK has the open call graph drawn with the options stored; with a screenshot,
 *              "Show package name" is ticked and OK pressed first, as a user would
 *   screenshot the window is saved as PNG and the program ends (the plug-ins' dialogs are printed
 *              and answered OK); without it, it runs until closed
 *   node       a node label (as "OrderService.place") clicked first
 * </pre>
 *
 * The nodes drawn are printed. The stand-in workspace is a temporary folder unless the system
 * property org.eclipse.hyades.trace.ui.workspace names one.
 */
public class GraphViews {

	static Display display;
	static Shell shell;
	static Object workbench, window, page;
	/** the views opened, by id (their class's name, as in plugin.xml) */
	static final Map<String, AbstractDirectedGraphViewer> opened = new HashMap<>();

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: GraphViews <trace.trcaxmi> refgraph|callgraph|detail|prefs [screenshot.png [node]]");
			return;
		}
		String trace = args[0], view = args[1];
		String png = args.length > 2 ? args[2] : null, select = args.length > 3 ? args[3] : null;
		if (System.getProperty(PDCoreUtil.WORKSPACE_PROPERTY) == null)
			System.setProperty(PDCoreUtil.WORKSPACE_PROPERTY, Files.createTempDirectory("workspace").toString());
		EclipsePlatform.start();

		display = LeakPlugin.display = new Display();
		shell = new Shell(display);
		shell.setLayout(new GridLayout());
		workbench = host(IWorkbench.class);
		window = host(IWorkbenchWindow.class);
		page = host(IWorkbenchPage.class);
		UIPlugin.setActiveWorkbenchWindow((IWorkbenchWindow) window);
		ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		toolBar.createControl(shell).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		SashForm panes = new SashForm(shell, SWT.HORIZONTAL);
		panes.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite left = new Composite(panes, SWT.NONE);
		left.setLayout(new FillLayout());
		SashForm views = new SashForm(panes, SWT.HORIZONTAL);
		panes.setWeights(new int[] { 1, 6 });
		UiPlugin.getDefault(); // icons from -Dcom.ibm.rational.pd.prof.ui.home, else the working directory
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				System.out.println("job \"" + event.getJob().getName() + "\" ended: " + event.getResult());
			}
		});

		// the profiling navigator, showing the trace
		Resource resource = TraceLoaderUtils.Load(trace);
		UIPlugin.getDefault().getResourceSet().getResources().add(resource);
		PDProjectExplorer navigator = new PDProjectExplorer();
		navigator.init(site(shell, new ToolBarManager()));
		navigator.createPartControl(left);
		((TreeViewer) navigator.getViewer()).expandAll();

		TRCAgentProxy agent = (TRCAgentProxy) TraceLoaderUtils.getAgentProxy(resource);
		TRCHeapDump dump = view.equals("refgraph") ? (TRCHeapDump) ((TRCProcess) agent.getAgent().getProcess()).getHeapDumps().get(0) : null;
		AbstractDirectedGraphViewer shown;
		if (view.equals("refgraph")) // opened on the heap dump, as on its item selected in the navigator
			shown = open(new ReferenceGraphViewer(), views, toolBar, dump);
		else if (view.equals("detail"))
			shown = open(new MethodDetailViewer(), views, toolBar, agent);
		else {
			shown = open(new CallGraphViewer(), views, toolBar, agent);
			if (view.equals("callgraph"))
				open(new MethodDetailViewer(), views, new ToolBarManager(), agent);
		}
		Rectangle screen = display.getClientArea();
		shell.setBounds(0, 0, Math.min(1250, screen.width), Math.min(800, screen.height));
		shell.open();
		if (png != null) { // the user answers the plug-ins' dialogs: OK
			LeakPlugin.shell = shell;
			LeakPlugin.answerDialogs();
		}
		if (view.equals("refgraph")) // the page is shown once the leak plug-in's job has loaded the heap dump, unless it fails
			LeakPlugin.waitUntil(() -> shown.getCurrentPage() != null || Trace.checkHeapStatus(dump) != null && Trace.checkHeapStatus(dump).getSeverity() == IStatus.ERROR, 120000);
		LeakPlugin.pump(500); // the paints, which place and label the nodes
		shell.setText(shown.getTitle());
		if (select != null && shown.page instanceof AbstractNodeGraphViewerPage)
			click((AbstractNodeGraphViewerPage) shown.page, select);
		print(shown);
		if (view.equals("prefs")) {
			PreferenceManager pages = new PreferenceManager();
			pages.addToRoot(new PreferenceNode("callGraph", new CallGraphPreferencePage("Call Graph")));
			PreferenceDialog dialog = new PreferenceDialog(shell, pages);
			dialog.setBlockOnOpen(png == null);
			dialog.create();
			dialog.getShell().setData("answered", true); // by the user below
			dialog.open();
			if (png != null) { // the user ticks "Show package name" and presses OK
				LeakPlugin.press(dialog.getShell(), Messages.getString("VIEWER.STR_BUTTON_SHOW_PACKAGE_NAME"));
				LeakPlugin.all(dialog.getShell(), Button.class).stream().filter(b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
						.findFirst().get().notifyListeners(SWT.Selection, new Event());
				LeakPlugin.pump(500);
				print(shown);
			}
		}
		if (png != null) {
			LeakPlugin.png = png;
			LeakPlugin.screenshot();
			System.exit(0);
		}
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		System.exit(0);
	}

	/**
	 * The workbench, its window and page (in the profiling perspective, finding and showing the
	 * views opened here), as far as the plug-ins ask them.
	 */
	static Object host(Class<?> type) {
		return LeakPlugin.stub(type, (m, a) -> switch (m.getName()) {
		case "getActiveWorkbenchWindow", "getWorkbenchWindow" -> window;
		case "getWorkbench" -> workbench;
		case "getWorkbenchWindows" -> new IWorkbenchWindow[] { (IWorkbenchWindow) window };
		case "getWorkbenchWindowCount" -> 1;
		case "getShell" -> shell;
		case "getActivePage", "getPage" -> page;
		case "getPages" -> new IWorkbenchPage[] { (IWorkbenchPage) page };
		case "getPerspective" -> host(IPerspectiveDescriptor.class);
		case "getId" -> "org.eclipse.hyades.trace.internal.ui.tracePerspective";
		case "findView", "showView" -> opened.get(a[0]);
		default -> null;
		});
	}

	/** A left click on the node's label, through the page's own mouse handling. */
	static void click(AbstractNodeGraphViewerPage page, String label) {
		DirectedGraph graph = page.getGraph();
		for (Object node : graph.getNodeTable().getNodes())
			if (graph.getNodeLabel((GRFNode) node).equals(label)) {
				Rectangle r = page.getLayout().getHighlightRectangle((GRFNode) node);
				Event e = new Event();
				e.x = r.x + 6;
				e.y = r.y + r.height / 2;
				e.button = 1;
				Control surface = LeakPlugin.all((Composite) page.getControl(), ScrolledComposite.class).get(0).getContent();
				surface.notifyListeners(SWT.MouseDown, e);
				surface.notifyListeners(SWT.MouseUp, e);
				LeakPlugin.pump(500);
			}
	}

	/** Prints the view's title, the labels of the nodes a graph draws and the current node. */
	static void print(AbstractDirectedGraphViewer viewer) {
		DirectedGraph graph = viewer.page == null ? null : viewer.page.getGraph();
		List<String> drawn = new ArrayList<>();
		for (Object node : viewer.page instanceof AbstractNodeGraphViewerPage ? graph.getNodeTable().getNodes() : List.of())
			if (((GRFNode) node).getViewInfo().isVisible())
				drawn.add(((GRFGridNodeViewInfo) ((GRFNode) node).getViewInfo()).getLabel());
		System.out.println(viewer.getTitle() + (drawn.isEmpty() ? "" : ": " + drawn.size() + " nodes drawn " + drawn)
				+ (graph == null || graph.getCurrentNode() == null ? "" : ", current node " + graph.getNodeLabel(graph.getCurrentNode())));
	}

	/**
	 * Makes the view in the parent with a view site and shows its page of the object.
	 */
	static AbstractDirectedGraphViewer open(AbstractDirectedGraphViewer viewer, Composite parent,
			ToolBarManager toolBar, EObject object) throws Exception {
		viewer.init(site(parent.getShell(), toolBar));
		Composite pane = new Composite(parent, SWT.NONE);
		pane.setLayout(new FillLayout());
		viewer.createPartControl(pane);
		opened.put(viewer.getClass().getName(), viewer);
		viewer.addViewPage(object);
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
}
