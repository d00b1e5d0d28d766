package examples;

import com.ibm.leakbot.heapdump.XMLMatchReporter;
import com.ibm.rational.pd.leak.analysis.*;
import com.ibm.rational.pd.leak.analysis.leakbot.*;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.ui.internal.actions.*;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.*;
import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker;
import com.ibm.rational.pd.leak.ui.wizards.*;
import com.ibm.rational.pd.leak.views.actions.internal.OpenLeakCandidatesViewAction;
import com.ibm.rational.pd.prof.directedgraph.util.Trace;
import com.ibm.rational.pd.prof.models.heap.ORGHeapDump;
import java.io.File;
import java.lang.reflect.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.*;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.hyades.internal.execution.local.control.*;
import org.eclipse.hyades.loaders.util.*;
import org.eclipse.hyades.models.hierarchy.*;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.trace.*;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.trace.ui.internal.util.PDCoreUtil;
import org.eclipse.jface.action.*;
import org.eclipse.jface.viewers.*;
import org.eclipse.jface.wizard.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.layout.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.osgi.framework.*;

/**
 * Stand-in for the profiling workbench that hosts the leak analysis plug-in (003), doing the
 * host's part and no more. It makes the display and a window with the profiling navigator and
 * room for a view; starts the platform and the plug-ins as the workbench would (EclipsePlatform),
 * and sets that window as the profiling platform's active one, the plug-ins' workbench window;
 * builds the monitor, node, process, agent and heap dumps of real heap-dump
 * files; and triggers the jobs as the workbench would: a menu item clicked on the navigator's
 * selection, a view opened, its buttons pressed, a wizard in a dialog. It answers the dialogs the
 * plug-in opens as a user would: prints them, then OK.
 *
 * <pre>
 * LeakPlugin &lt;job&gt; &lt;files…&gt; [screenshot.png]
 *   load &lt;hprof&gt;           Load Object References of the file's first heap dump
 *   analyze &lt;hprof&gt; [a.leaks]  Analyze for Leaks on the file's two heap dumps; the leak
 *                          candidates view shows the result, which is saved to a.leaks
 *   navigator &lt;files…&gt;    the heap dump items under each file's agent, and their menu
 *   import-heap &lt;files…&gt;  the import heap dump wizard on each file (HPROF or IBM text)
 *   import-leaks &lt;a.leaks&gt; the import leak analysis wizard, then the view on the result
 *   capture &lt;hprof&gt;        Capture Heap Dump twice and Stop Tracking in the view of a live
 *                          agent; the stand-in agent controller's dumps are the file's
 *   mistakes &lt;hprof&gt; &lt;ibm&gt; a harmless mistake for each job, as the plug-in takes it
 *   screenshot.png          the screen is saved and the program ends; else it runs until closed
 * </pre>
 *
 * Sample inputs: examples/growing.hprof.txt, two heap dumps of a program whose array of entries
 * and list of nodes grow (LeakAnalysisChainTest.hprof(40, 25) of 002's tests), and
 * examples/holder.ibm.txt, an IBM text heap dump (SampleDumps.IBM_TEXT of 001's tests).
 */
public class LeakPlugin {

	static Display display;
	static Shell shell;
	static Composite viewPane;
	static PDProjectExplorer navigator;
	static LeakCandidatesViewer candidatesView;
	static Object workbench, window, page;
	static final List<ISelectionListener> selectionListeners = new ArrayList<>();
	static String png, typeIntoDialog; // what the user types into the next dialog
	static int processes;

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: LeakPlugin load|analyze|navigator|import-heap|import-leaks|capture|mistakes <files…> [screenshot.png]");
			return;
		}
		List<String> files = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
		png = files.get(files.size() - 1).endsWith(".png") ? files.remove(files.size() - 1) : null;
		boolean shoot = png != null;
		if (System.getProperty(PDCoreUtil.WORKSPACE_PROPERTY) == null)
			System.setProperty(PDCoreUtil.WORKSPACE_PROPERTY, Files.createTempDirectory("workspace").toString());
		EclipsePlatform.start();
		openWindow();
		switch (args[0]) {
		case "load" -> load(files.get(0));
		case "analyze" -> analyze(files.get(0), files.size() > 1 ? files.get(1) : null);
		case "navigator" -> contextMenu(heapDumps(files.stream().map(f -> agent(f, false)).toList().get(0)).get(0));
		case "import-heap" -> files.forEach(LeakPlugin::importHeapDump);
		case "import-leaks" -> importLeaks(files.get(0));
		case "capture" -> capture(files.get(0));
		case "mistakes" -> mistakes(files.get(0), files.get(1));
		default -> System.err.println("no job " + args[0]);
		}
		((TreeViewer) navigator.getViewer()).expandAll();
		printTree(((Tree) navigator.getViewer().getControl()).getItems(), "navigator: ");
		if (shoot) {
			if (png != null)
				screenshot();
			System.exit(0);
		}
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		System.exit(0);
	}

	/**
	 * The window, the plug-ins, and the navigator with the plug-in's heap dump items; from then on
	 * dialogs are answered and the jobs' ends printed.
	 */
	static void openWindow() throws Exception {
		display = new Display();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
		workbench = host(IWorkbench.class);
		window = host(IWorkbenchWindow.class);
		page = host(IWorkbenchPage.class);
		new LeakbotUIPlugin(); // as the platform makes it, before anything asks for LeakbotUIPlugin.getDefault()
		UIPlugin.setActiveWorkbenchWindow((IWorkbenchWindow) window);

		PDProjectExplorer.addNavigatorContribution(new HeapDumpNavigatorExtension());
		navigator = new PDProjectExplorer();
		navigator.init((IViewSite) host(IViewSite.class));
		Composite left = new Composite(sash, SWT.NONE);
		left.setLayout(new FillLayout());
		navigator.createPartControl(left);
		navigator.getViewer().addSelectionChangedListener(e -> selectionListeners.forEach(l -> l.selectionChanged(navigator, e.getSelection())));
		viewPane = new Composite(sash, SWT.NONE);
		viewPane.setLayout(new GridLayout());
		sash.setWeights(new int[] { 2, 3 });
		shell.setBounds(0, 0, 1100, 640);
		shell.open();
		answerDialogs();
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				System.out.println("job \"" + event.getJob().getName() + "\" ended: " + event.getResult());
			}
		});
	}

	/**
	 * The workbench, its window, page (whose selection is the navigator's, whose selection
	 * listeners are told of it, and whose showView opens the leak candidates view), the profiling
	 * perspective, and view sites, as far as the plug-in asks them.
	 */
	static Object host(Class<?> type) {
		return stub(type, (m, a) -> switch (m.getName()) {
		case "getActiveWorkbenchWindow", "getWorkbenchWindow" -> window;
		case "getWorkbench" -> workbench;
		case "getWorkbenchWindows" -> new IWorkbenchWindow[] { (IWorkbenchWindow) window };
		case "getWorkbenchWindowCount" -> 1;
		case "getShell" -> shell;
		case "getActivePage", "getPage" -> page;
		case "getPerspective" -> host(IPerspectiveDescriptor.class);
		case "getId" -> "org.eclipse.hyades.trace.internal.ui.tracePerspective";
		case "getSelection" -> navigator.getStructuredSelection();
		case "addSelectionListener" -> selectionListeners.add((ISelectionListener) a[a.length - 1]);
		case "showView" -> showCandidatesView();
		default -> null;
		});
	}

	interface Answer {
		Object answer(Method method, Object[] args) throws Exception;
	}

	/** An object of the interface answering as told; null, false or 0 where told nothing. */
	static Object stub(Class<?> type, Answer answer) {
		return Proxy.newProxyInstance(LeakPlugin.class.getClassLoader(), new Class[] { type }, (self, m, a) -> {
			Object result = m.getName().equals("equals") ? self == a[0]
					: m.getName().equals("hashCode") ? System.identityHashCode(self) : answer.answer(m, a);
			Class<?> r = m.getReturnType();
			return result != null || !r.isPrimitive() ? result : r == boolean.class ? false : r == void.class ? null : 0;
		});
	}

	/** Opens the leak candidates view beside the navigator, once, with its tool bar. */
	static LeakCandidatesViewer showCandidatesView() throws PartInitException {
		if (candidatesView == null) {
			ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
			toolBar.createControl(viewPane);
			MenuManager menu = new MenuManager();
			Object bars = stub(IActionBars.class, (m, a) -> {
				if (m.getName().equals("updateActionBars"))
					toolBar.update(true);
				return m.getName().equals("getToolBarManager") ? toolBar : m.getName().equals("getMenuManager") ? menu : null;
			});
			Object site = host(IViewSite.class);
			candidatesView = new LeakCandidatesViewer();
			candidatesView.init((IViewSite) stub(IViewSite.class, (m, a) -> m.getName().equals("getActionBars") ? bars : m.invoke(site, a)));
			Composite pane = new Composite(viewPane, SWT.NONE);
			pane.setLayoutData(new GridData(GridData.FILL_BOTH));
			pane.setLayout(new FillLayout());
			candidatesView.createPartControl(pane);
			viewPane.layout(true, true);
		}
		return candidatesView;
	}

	/**
	 * The monitor, node, process, profiling agent and heap dumps of a heap-dump file, from the
	 * events its import loads: a heap dump for each HEAP DUMP BEGIN of an ASCII HPROF file, one for
	 * an IBM dump. A live agent is attached to the stand-in agent controller, launched for manual
	 * leak data collection, and has no heap dump yet: each one it takes is the file's next.
	 */
	static TRCAgentProxy agent(String file, boolean live) {
		try {
			String path = new File(file).getAbsolutePath();
			List<String> lines = Files.readAllLines(new File(path).toPath());
			boolean hprof = lines.get(0).startsWith("JAVA PROFILE");
			long dumps = live ? 0 : hprof ? lines.stream().filter(l -> l.startsWith("HEAP DUMP BEGIN")).count() : 1;
			XMLLoader loader = new XMLLoader(PDCoreUtil.createMonitor(PDCoreUtil.createContainer(new Path("/LeakPlugin")), "Monitor"));
			int pid = 4000 + processes++;
			load(loader, "<node nodeId=\"node1\" hostname=\"localhost\" ipaddress=\"127.0.0.1\"/>",
					"<processCreate processId=\"process" + pid + "\"" + XMLMatchReporter.attribute("name", new File(path).getName()) + " pid=\"" + pid + "\"/>",
					"<agentCreate agentId=\"agent" + pid + "\" agentName=\"Java Profiling Agent\" agentType=\"Profiler\"/>",
					"<option key=\"HEAP_FILE_TYPE\" value=\"" + (hprof ? "hprof" : "ibm") + "\"/>", "<option key=\"HEAP_FILE_SOURCE\" value=\"IMPORT\"/>");
			for (int i = 1; i <= dumps; i++)
				load(loader, "<heapDumpDef heapDumpId=\"" + i + "\"" + XMLMatchReporter.attribute("name", path) + " time=\"" + i + "\"/>");
			TRCAgentProxy proxy = loader.getContext().getAgentProxy();
			if (live) {
				Agent controlled = new Agent(proxy.getName());
				AgentConfigurationEntry manual = new AgentConfigurationEntry();
				manual.setType("SETOPTION");
				manual.setName("LEAKDETECTOPTION_com.ibm.rational.pd.leak.ui.manualdatacollection");
				manual.setValue("true");
				controlled.getConfiguration().addEntry(manual);
				controlled.setHeapDumpAction(() -> display.syncExec(() -> {
					int next = heapDumps(proxy).size() + 1;
					load(loader, "<heapDumpDef heapDumpId=\"" + next + "\"" + XMLMatchReporter.attribute("name", path) + " time=\"" + next + "\"/>");
					UIPlugin.getDefault().notifyProfileEventListener(UIPlugin.getDefault().getUpdateModelEvent(proxy));
				}));
				LoadersUtils.registerAgentInstance(proxy, controlled);
				proxy.setActive(true);
				proxy.setAttached(true);
				proxy.setMonitored(true);
			}
			navigator.refresh();
			return proxy;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void load(XMLLoader loader, String... events) {
		try {
			for (String event : events)
				loader.loadEvent(event.getBytes(StandardCharsets.UTF_8), event.getBytes(StandardCharsets.UTF_8).length);
		} catch (InvalidXMLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * load: the first heap dump's item is selected in the navigator and Load Object References
	 * clicked; the plug-in's job expands the dump in the workspace and loads it into the reference
	 * graph's model, which is printed.
	 */
	static void load(String file) throws Exception {
		TRCAgentProxy agent = agent(file, false);
		TRCHeapDump dump = heapDumps(agent).get(0);
		((TreeViewer) navigator.getViewer()).expandAll(); // the navigator makes its heap dump items
		select(HeapDumpNavigatorExtension.findNavItem(dump));
		clickMenuItem("Load Object References", new HeapDumpLoadReferences());
		ORGHeapDump heap = Trace.getConvertedHeap(dump);
		System.out.println("heap dump " + dump.getId() + " in the reference graph's model: " + (heap == null ? "none"
				: heap.getNumObjects() + " objects, " + heap.getNumRefs() + " references, " + heap.getGcRoots().length + " GC roots"));
	}

	/**
	 * analyze: the agent is selected in the navigator and Analyze for Leaks clicked; the dialog
	 * choosing the two heap dumps is answered OK and the plug-in's job analyses them, then opens
	 * the leak candidates view on the agent, whose rows are printed.
	 */
	static void analyze(String file, String leaks) throws Exception {
		TRCAgentProxy agent = agent(file, false);
		select(agent);
		clickMenuItem("Analyze for Leaks...", new LeakAnalyzeActionDelegate());
		if (candidatesView != null && candidatesView.getCurrentPage() instanceof LeakCandidatesPage)
			for (TableItem row : ((LeakCandidatesPage) candidatesView.getCurrentPage()).getView().getTable().getItems())
				System.out.println("leak candidate: " + String.join(" | ", IntStream.range(0, row.getParent().getColumnCount()).mapToObj(row::getText).toList()));
		if (leaks != null) { // the process's agents (with their data) and the process proxy, agents first
			List<EObject> saved = new ArrayList<>();
			agent.getProcessProxy().getAgentProxies().forEach(p -> saved.add(((TRCAgentProxy) p).getAgent()));
			saved.add(agent.getProcessProxy());
			Resource resource = new XMIResourceImpl(URI.createFileURI(new File(leaks).getAbsolutePath()));
			resource.getContents().addAll(EcoreUtil.copyAll(saved));
			resource.save(null);
			System.out.println("saved the analysis to " + leaks);
		}
	}

	/**
	 * import-heap: the import heap dump wizard; the first page gets the file's format (HPROF text,
	 * else IBM) and "Import abbreviated", the second the file, then Finish.
	 */
	static void importHeapDump(String file) {
		try {
			boolean hprof = Files.readAllLines(new File(file).toPath()).get(0).startsWith("JAVA PROFILE");
			ImportHeapDumpWizard wizard = new ImportHeapDumpWizard();
			wizard.init((IWorkbench) workbench, StructuredSelection.EMPTY);
			Shell dialog = openWizard(wizard);
			press(dialog, Messages.getString(hprof ? "ImportHeapDumpPage1.SUN_JVM_HEAPDUMP" : "ImportHeapDumpPage1.IBM_JVM_HEAPDUMP"));
			// Without it the converter writes a file and sends the wizard's loader nothing
			press(dialog, Messages.getString("ImportHeapDumpWizard.STR_ABBREVIATE"));
			press(dialog, "Next >");
			pickFile(dialog, file);
			finish(dialog);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * import-leaks: the import leak analysis wizard on the file; then the imported profiling agent
	 * is selected in the navigator and the leak candidates view opened (Window > Leak Candidates).
	 */
	static void importLeaks(String file) {
		ImportLeakAnalysisWizard wizard = new ImportLeakAnalysisWizard();
		wizard.init((IWorkbench) workbench, StructuredSelection.EMPTY);
		Shell dialog = openWizard(wizard);
		pickFile(dialog, file);
		if (finish(dialog))
			for (Iterator<?> all = UIPlugin.getDefault().getResourceSet().getAllContents(); all.hasNext();) {
				Object o = all.next();
				if (o instanceof TRCAgentProxy && "Profiler".equals(((TRCAgentProxy) o).getType())) {
					select(o);
					new OpenLeakCandidatesViewAction().run(new Action() {
					});
				}
			}
	}

	/**
	 * capture: a live agent is selected and the leak candidates view opened on it (Window > Leak
	 * Candidates); the view's Capture Heap Dump is pressed twice, each time until the agent
	 * controller has answered, then its Stop Tracking. The user clicks the agent again to see its
	 * status.
	 */
	static void capture(String file) {
		TRCAgentProxy agent = agent(file, true);
		select(agent);
		new OpenLeakCandidatesViewAction().run(new Action() {
		});
		LeakStatusTracker tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap((TRCAgentProxyImpl) agent);
		for (Action button : new Action[] { candidatesView.getCaptureAction(), candidatesView.getCaptureAction(), candidatesView.getStopTrackingAction() }) {
			int dumps = heapDumps(agent).size();
			System.out.print(tracker.phaseToString(tracker.get_phase()) + ": " + button.getText() + (button.isEnabled() ? "" : " (disabled)") + " -> ");
			button.run();
			waitUntil(() -> heapDumps(agent).size() > dumps && tracker.get_phase() != LeakStatusTracker.LST_PHASE_IN_INITIAL_HEAPDUMP
					&& tracker.get_phase() != LeakStatusTracker.LST_PHASE_IN_FINAL_HEAPDUMP, button == candidatesView.getCaptureAction() ? 20000 : 300);
			System.out.println(tracker.phaseToString(tracker.get_phase()) + ", heap dumps: " + heapDumps(agent).size());
		}
		select(agent);
	}

	/**
	 * A harmless mistake for each job, as the plug-in takes it; the screen looked at is the import
	 * heap dump wizard with no file chosen.
	 */
	static void mistakes(String hprof, String ibm) throws Exception {
		TRCAgentProxy two = agent(hprof, false), one = agent(ibm, false), live = agent(hprof, true);
		select(live); // load: an agent with no heap dump yet
		clickMenuItem("Load Object References", new HeapDumpLoadReferences());
		select(one); // analyze: an agent with one heap dump
		clickMenuItem("Analyze for Leaks...", new LeakAnalyzeActionDelegate());
		// analyze, capture: the view of that agent: no analysis, no agent controller to capture heap dumps
		new OpenLeakCandidatesViewAction().run(new Action() {
		});
		System.out.println("leak candidates view: " + ((LeakCandidatesPage) candidatesView.getCurrentPage()).getView().getTable().getItemCount()
				+ " candidates, " + candidatesView.getCaptureAction().getText() + (candidatesView.getCaptureAction().isEnabled() ? "" : " (disabled)"));
		contextMenu(heapDumps(two).get(0), heapDumps(one).get(0)); // navigator: heap dumps of two processes
		((Tree) navigator.getViewer().getControl()).getMenu().setVisible(false);
		File notes = new File(Files.createTempDirectory("leaks").toFile(), "notes.leaks"); // import-leaks: not a saved analysis
		Files.copy(new File(ibm).toPath(), notes.toPath());
		importLeaks(notes.getPath());
		ImportHeapDumpWizard wizard = new ImportHeapDumpWizard(); // import-heap: no file chosen
		wizard.init((IWorkbench) workbench, StructuredSelection.EMPTY);
		Shell dialog = openWizard(wizard);
		press(dialog, "Next >");
		pickFile(dialog, new File(new File(hprof).getAbsoluteFile().getParent(), "none").getPath());
		System.out.println("import heap dump wizard with no file chosen: Finish " + (press(dialog, "Finish") ? "pressed" : "disabled"));
		if (png != null)
			screenshot();
	}

	// ---- the user's part

	static List<TRCHeapDump> heapDumps(TRCAgentProxy agent) {
		return new ArrayList<>(((TRCProcess) agent.getAgent().getProcess()).getHeapDumps());
	}

	static void select(Object object) {
		((TreeViewer) navigator.getViewer()).expandAll();
		navigator.getViewer().setSelection(new StructuredSelection(object), true);
		pump(300);
	}

	/**
	 * Clicks a menu item of the navigator's object contribution (plugin.xml): its delegate is
	 * told the part and the selection, and run if it enables the item; then the jobs it starts
	 * run and their dialogs are answered.
	 */
	static void clickMenuItem(String text, IObjectActionDelegate delegate) {
		IAction item = new Action(text) {
		};
		delegate.setActivePart(item, navigator);
		delegate.selectionChanged(item, navigator.getStructuredSelection());
		System.out.println("menu item " + text + (item.isEnabled() ? "" : " (disabled)"));
		if (item.isEnabled())
			delegate.run(item);
		pump(800);
		waitUntil(() -> Job.getJobManager().isIdle(), 120000);
		pump(1000);
	}

	/** Selects the heap dumps' items in the navigator and opens its context menu. */
	static void contextMenu(TRCHeapDump... dumps) {
		((TreeViewer) navigator.getViewer()).expandAll(); // the navigator makes its heap dump items
		navigator.getViewer().setSelection(new StructuredSelection(Arrays.stream(dumps).map(HeapDumpNavigatorExtension::findNavItem).toArray()), true);
		Tree tree = (Tree) navigator.getViewer().getControl();
		Rectangle item = tree.getSelection()[0].getBounds();
		tree.getMenu().setLocation(tree.toDisplay(item.x + 40, item.y + item.height));
		tree.getMenu().setVisible(true);
		pump(500);
		for (MenuItem i : tree.getMenu().getItems())
			System.out.println("context menu item " + i.getText() + (i.isEnabled() ? "" : " (disabled)"));
	}

	static void printTree(TreeItem[] items, String indent) {
		for (TreeItem item : items) {
			System.out.println(indent + item.getText());
			printTree(item.getItems(), indent.replaceAll(".", " ") + "  ");
		}
	}

	/** Opens the wizard as the workbench's import does. */
	static Shell openWizard(IWizard wizard) {
		// Its progress part has no stop button, whose icon is SVG: outside the platform there is
		// no SVG rasterizer
		WizardDialog dialog = new WizardDialog(shell, wizard) {
			protected ProgressMonitorPart createProgressMonitorPart(Composite parent, GridLayout layout) {
				return new ProgressMonitorPart(parent, layout, false);
			}
		};
		dialog.setBlockOnOpen(false);
		dialog.create();
		dialog.getShell().setData("answered", true);
		dialog.open();
		pump(300);
		return dialog.getShell();
	}

	/** Presses Finish, then Cancel if the wizard stays open; true if it closed on Finish. */
	static boolean finish(Shell wizard) {
		press(wizard, "Finish");
		pump(300);
		return wizard.isDisposed() || !press(wizard, "Cancel");
	}

	/**
	 * On the file page of a wizard: types the file's directory, adds a filter for its name if
	 * none lists it, and checks it.
	 */
	static void pickFile(Shell wizard, String file) {
		File f = new File(file).getAbsoluteFile();
		find(wizard, Combo.class).setText(f.getParent());
		Table files = find(wizard, Table.class);
		if (f.exists() && Arrays.stream(files.getItems()).noneMatch(i -> i.getText().equals(f.getName()))) {
			typeIntoDialog = "*" + f.getName().substring(Math.max(0, f.getName().indexOf('.')));
			press(wizard, "Filters...");
		}
		for (TableItem item : files.getItems())
			if (item.getText().equals(f.getName())) {
				item.setChecked(true);
				Event click = new Event();
				click.item = item;
				click.detail = SWT.CHECK;
				files.notifyListeners(SWT.Selection, click);
			}
	}

	/** Presses (selects, for a radio button or check box) the enabled button of that text, if any. */
	static boolean press(Shell shell, String text) {
		for (Button b : all(shell, Button.class))
			if (b.getText().replace("&", "").equals(text) && b.isEnabled()) {
				b.setSelection(true);
				b.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		return false;
	}

	static <T extends Control> T find(Composite parent, Class<T> type) {
		return all(parent, type).stream().filter(Control::isVisible).findFirst().orElse(null);
	}

	static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(all((Composite) c, type));
		}
		return found;
	}

	static void pump(long ms) {
		waitUntil(() -> false, ms);
	}

	static void waitUntil(BooleanSupplier done, long ms) {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end;)
			if (!display.readAndDispatch())
				LockSupport.parkNanos(20_000_000);
	}

	/**
	 * Answers each dialog that opens as a user would: prints its title and texts, types into it
	 * what the user types, then presses OK; the dialog to look at is shot first.
	 */
	static void answerDialogs() {
		display.timerExec(300, () -> {
			for (Shell dialog : display.getShells())
				if (dialog != shell && dialog.isVisible() && dialog.getData("answered") == null) {
					dialog.setData("answered", true);
					StringBuilder texts = new StringBuilder();
					for (Label l : all(dialog, Label.class))
						texts.append(l.getText().isBlank() ? "" : " | " + l.getText().replace('\n', ' '));
					for (TableItem i : all(dialog, Table.class).stream().flatMap(t -> Arrays.stream(t.getItems())).toList())
						texts.append(" | " + (i.getChecked() ? "[x] " : "[ ] ") + i.getText(0) + " " + i.getText(1));
					System.out.println("dialog \"" + dialog.getText() + "\"" + texts);
					if (typeIntoDialog != null) {
						Text field = find(dialog, Text.class);
						field.setText(field.getText() + ";" + typeIntoDialog);
						typeIntoDialog = null;
					}
					press(dialog, "OK");
				}
			answerDialogs();
		});
	}

	/** Saves the screen the program's shells cover, once the paints waiting are done. */
	static void screenshot() {
		pump(1500);
		Rectangle area = shell.getBounds();
		for (Shell s : display.getShells())
			area = s.isVisible() ? area.union(s.getBounds()) : area;
		Image image = new Image(display, area.width, area.height);
		GC gc = new GC(display);
		gc.copyArea(image, area.x, area.y);
		gc.dispose();
		ImageLoader saver = new ImageLoader();
		saver.data = new ImageData[] { image.getImageData() };
		saver.save(png, SWT.IMAGE_PNG);
		image.dispose();
		png = null;
	}
}
