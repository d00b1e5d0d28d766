package examples;

import com.ibm.rational.jscrib.core.*;
import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;
import com.ibm.rational.pd.linelevelcoverage.annotatedsource.ASBaseViewer;
import com.ibm.rational.pd.linelevelcoverage.annotatedsource.AnnotatedSourceViewer;
import com.ibm.rational.pd.linelevelcoverage.internal.launcher.LaunchExtension;
import com.ibm.rational.pd.linelevelcoverage.internal.launcher.LineLevelProfilingType;
import com.ibm.rational.pd.linelevelcoverage.observedobject.ObservedObjectTreeViewPart;
import com.ibm.rational.pd.linelevelcoverage.observedobject.OOTreeViewer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.List;
import org.eclipse.core.runtime.Path;
import org.eclipse.hyades.internal.execution.local.control.Agent;
import org.eclipse.hyades.loaders.util.LoadersUtils;
import org.eclipse.hyades.loaders.util.XMLLoader;
import org.eclipse.hyades.models.hierarchy.*;
import org.eclipse.hyades.models.trace.*;
import org.eclipse.hyades.models.trace.impl.TRCLineCoverageDataImpl;
import org.eclipse.hyades.models.trace.impl.TRCSourceInfoWithLLDataImpl;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.trace.ui.internal.util.PDCoreUtil;
import org.eclipse.hyades.trace.ui.launcher.ProfilingAttribute;
import org.eclipse.hyades.trace.ui.launcher.ProfilingSetsManagerCopy;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the profiling workbench around the line-level coverage plug-in, doing the host's
 * part and no more: the window, the launch configuration page that shows a profiling type, the
 * launch that tells the launcher handlers of an agent about to start, the profiling navigator, and
 * the page whose showView opens a view. It clicks and types where a user would and prints what
 * the screens show.
 *
 * <pre>
 * LineCoverage profiling-type|deploy|navigator|mistakes [screenshot.png]
 *   profiling-type  the line-level profiling type's page: coverage written at chosen methods,
 *                   two of them added; the attributes it gives the launch; the page reopened on them
 *   deploy          a launch with those attributes: the runtime classes sent to the agent
 *   navigator       the coverage of examples/coverage/demo (Shop, Receipt) after one run: the
 *                   agent selected in the profiling navigator, the coverage navigator, Shop
 *                   double-clicked, the annotated source
 *   mistakes        a launch without line-level coverage; a method added with empty patterns
 * </pre>
 */
public class LineCoverage {

	static final String SOURCES = "examples/coverage";

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: LineCoverage profiling-type|deploy|navigator|mistakes [screenshot.png]");
			return;
		}
		LeakPlugin.png = args.length > 1 ? args[1] : null;
		if (System.getProperty(PDCoreUtil.WORKSPACE_PROPERTY) == null)
			System.setProperty(PDCoreUtil.WORKSPACE_PROPERTY, java.nio.file.Files.createTempDirectory("workspace").toString());
		if (System.getProperty(LineLevelCoveragePlugin.HOME_PROPERTY) == null)
			System.setProperty(LineLevelCoveragePlugin.HOME_PROPERTY, "004_linelevelcoverage"); // its icons
		openWindow();
		switch (args[0]) {
		case "profiling-type" -> profilingType(true);
		case "deploy" -> deploy(profilingType(false), true);
		case "navigator" -> navigator();
		case "mistakes" -> mistakes();
		default -> System.err.println("no job " + args[0]);
		}
		if (LeakPlugin.png != null) {
			LeakPlugin.screenshot();
			System.exit(0);
		}
		while (!LeakPlugin.shell.isDisposed())
			if (!LeakPlugin.display.readAndDispatch())
				LeakPlugin.display.sleep();
		System.exit(0);
	}

	static SashForm panes;

	/** The window, and the host the plug-in asks for the active window and page. */
	static void openWindow() {
		LeakPlugin.display = new Display();
		LeakPlugin.shell = new Shell(LeakPlugin.display);
		LeakPlugin.shell.setLayout(new FillLayout());
		LeakPlugin.shell.setBounds(0, 0, 1250, 620);
		panes = new SashForm(LeakPlugin.shell, SWT.HORIZONTAL);
		Object[] host = new Object[3];
		LeakPlugin.Answer answer = (m, a) -> switch (m.getName()) {
		case "getWorkbench" -> host[0];
		case "getActiveWorkbenchWindow", "getWorkbenchWindow" -> host[1];
		case "getActivePage", "getPage" -> host[2];
		case "getShell" -> LeakPlugin.shell;
		case "showView" -> showView((String) a[0]);
		default -> null;
		};
		host[0] = LeakPlugin.stub(IWorkbench.class, answer);
		host[1] = LeakPlugin.stub(IWorkbenchWindow.class, answer);
		host[2] = LeakPlugin.stub(IWorkbenchPage.class, answer);
		UIPlugin.setActiveWorkbenchWindow((IWorkbenchWindow) host[1]);
		LeakPlugin.shell.open();
	}

	static final Map<String, ViewPart> views = new HashMap<>();

	/** Opens the view of that id in a pane of its own, once, with a site giving the shell and action bars. */
	static ViewPart showView(String id) throws PartInitException {
		ViewPart view = views.get(id);
		if (view == null) {
			view = id.equals(AnnotatedSourceViewer.ID) ? new AnnotatedSourceViewer() : new ObservedObjectTreeViewPart();
			Object bars = LeakPlugin.stub(IActionBars.class, (m, a) -> m.getName().equals("getToolBarManager") ? new ToolBarManager()
					: m.getName().equals("getMenuManager") ? new MenuManager() : null);
			view.init((IViewSite) LeakPlugin.stub(IViewSite.class, (m, a) -> m.getName().equals("getActionBars") ? bars
					: m.getName().equals("getShell") ? LeakPlugin.shell : null));
			Composite pane = new Composite(panes, SWT.NONE);
			pane.setLayout(new FillLayout());
			view.createPartControl(pane);
			panes.layout(true, true);
			views.put(id, view);
		}
		return view;
	}

	/**
	 * profiling-type: the launch configuration page shows the profiling type; the user picks "at
	 * methods", adds the exit of Shop.sell and the entry of Shop.refund; the launch takes the
	 * attributes, which are stored in the profiling set, and the page reopened on them shows the
	 * same.
	 */
	static ProfilingAttribute[] profilingType(boolean show) {
		ProfilingSetsManagerCopy sets = new ProfilingSetsManagerCopy();
		LineLevelProfilingType type = new LineLevelProfilingType();
		Composite page = new Composite(panes, SWT.NONE);
		page.setLayout(new FillLayout());
		type.createControl(page, sets);
		panes.layout(true, true);
		List<Button> buttons = LeakPlugin.all(page, Button.class);
		if (show) {
			click(buttons.get(0), false);
			click(buttons.get(1), true); // coverage written at the methods listed
			addMethod(page, 1, "demo", "Shop", "sell", "(I)V");
			addMethod(page, 0, "demo", "Shop", "refund", "*");
		}
		ProfilingAttribute[] attributes = type.getAttributes();
		for (ProfilingAttribute attribute : attributes)
			System.out.println("attribute " + attribute.getName() + "=" + attribute.getValue().replace("\n", "\\n"));
		if (show) {
			for (ProfilingAttribute attribute : attributes)
				sets.getDefaultSet().getAttributes().put(attribute.getName(), attribute);
			Composite again = new Composite(panes, SWT.NONE);
			again.setLayout(new FillLayout());
			type.createControl(again, sets);
			panes.layout(true, true);
			System.out.println("reopened: at methods " + LeakPlugin.all(again, Button.class).get(1).getSelection());
			for (TableItem row : LeakPlugin.all(again, Table.class).get(0).getItems())
				System.out.println("reopened: " + row.getText(0) + " " + row.getText(1) + " " + row.getText(2) + " " + row.getText(3) + " " + row.getText(4));
		}
		LeakPlugin.pump(300);
		return attributes;
	}

	/** Chooses entry (0) or exit (1), types the patterns and presses Add. */
	static void addMethod(Composite page, int event, String... patterns) {
		Combo combo = LeakPlugin.all(page, Combo.class).get(0);
		combo.select(event);
		List<Text> texts = LeakPlugin.all(page, Text.class);
		for (int i = 0; i < patterns.length; i++)
			texts.get(i).setText(patterns[i]);
		LeakPlugin.press(LeakPlugin.shell, "Add");
	}

	/**
	 * deploy: the launch makes the agent, with the profiling set's options (the host strips their
	 * SETOPTION_ prefix) in its active configuration, and tells the launcher handler the agent is
	 * about to start; then once more, as a second start of the same agent.
	 */
	static Agent deploy(ProfilingAttribute[] attributes, boolean again) throws Exception {
		TRCAgentProxy proxy = agent();
		TRCConfiguration configuration = HierarchyFactory.eINSTANCE.createTRCConfiguration();
		configuration.setName("__JVMPI__");
		configuration.setActive(true);
		proxy.getConfigurations().add(configuration);
		for (ProfilingAttribute attribute : attributes) {
			TRCOption option = HierarchyFactory.eINSTANCE.createTRCOption();
			option.setKey(attribute.getName().replaceFirst("^SETOPTION_", ""));
			option.setValue(attribute.getValue());
			option.setConfiguration(configuration);
		}
		Agent agent = new Agent(proxy.getName());
		LoadersUtils.registerAgentInstance(proxy, agent);
		for (int start = 1; start <= (again ? 2 : 1); start++) {
			int before = agent.getDeployedClasses().size();
			new LaunchExtension().handlePreAgentActive(proxy);
			Map<?, ?> sent = agent.getDeployedClasses();
			System.out.println("start " + start + ": " + (sent.size() - before) + " classes sent to the agent");
			sent.entrySet().stream().skip(before).forEach(e -> System.out.println("  " + e.getKey() + " " + ((byte[]) e.getValue()).length + " bytes"));
		}
		for (Object option : configuration.getOptions())
			if (((TRCOption) option).getKey().endsWith("LLC_RUNTIME_SENT"))
				System.out.println("option " + ((TRCOption) option).getKey() + "=" + ((TRCOption) option).getValue());
		return agent;
	}

	/** The monitor, node, process and profiling agent, as the agent controller's events make them. */
	static TRCAgentProxy agent() throws Exception {
		XMLLoader loader = new XMLLoader(PDCoreUtil.createMonitor(PDCoreUtil.createContainer(new Path("/LineCoverage")), "Monitor"));
		for (String event : new String[] { "<node nodeId=\"node1\" hostname=\"localhost\" ipaddress=\"127.0.0.1\"/>",
				"<processCreate processId=\"process4711\" name=\"demo.Shop\" pid=\"4711\"/>",
				"<agentCreate agentId=\"agent4711\" agentName=\"Java Profiling Agent\" agentType=\"Profiler\"/>" })
			loader.loadEvent(event.getBytes(StandardCharsets.UTF_8), event.length());
		return loader.getContext().getAgentProxy();
	}

	/**
	 * navigator: the run's coverage in the agent's trace; the profiling navigator and the
	 * coverage navigator open; the agent is selected; Shop double-clicked opens the annotated
	 * source.
	 */
	static void navigator() throws Exception {
		LineLevelCoveragePlugin.getDefault().getPreferenceStore().setValue("ASV_LOOKUP_SRC_PATH", new File(SOURCES).getAbsolutePath());
		TRCAgentProxy proxy = agent();
		TRCProcess process = (TRCProcess) proxy.getAgent().getProcess();
		TRCPackage demo = TraceFactory.eINSTANCE.createTRCPackage();
		demo.setName("demo");
		process.getPackages().add(demo);
		// per method: name, signature, the lines its executable units start on, whether each ran
		coverage(demo, "Shop", "<init>", "()V", new int[] { 7 }, "1",
				"main", "([Ljava/lang/String;)V", new int[] { 11, 12, 13, 14, 15, 16, 17 }, "1111011",
				"sell", "(I)V", new int[] { 20, 20, 20, 21 }, "1101",
				"refund", "(I)V", new int[] { 24, 25, 26 }, "000");
		coverage(demo, "Receipt", "<init>", "(I)V", new int[] { 9, 10, 11 }, "111",
				"text", "()Ljava/lang/String;", new int[] { 14, 14, 14 }, "101",
				"copy", "()Ljava/lang/String;", new int[] { 18 }, "0");

		PDProjectExplorer navigator = new PDProjectExplorer();
		navigator.init((IViewSite) LeakPlugin.stub(IViewSite.class, (m, a) -> null));
		Composite left = new Composite(panes, SWT.NONE);
		left.setLayout(new FillLayout());
		navigator.createPartControl(left);
		showView("com.ibm.rational.pd.linelevelcoverage.observedobject.ObservedObjectTreeViewPart"); // Window > Show View
		panes.layout(true, true);
		LeakPlugin.pump(300);
		((org.eclipse.jface.viewers.TreeViewer) navigator.getViewer()).expandAll();
		navigator.selectObject(proxy);
		LeakPlugin.pump(500);

		Tree tree = LeakPlugin.all(panes, Tree.class).get(1);
		TreeItem shop = expand(expand(tree.getItems()[0]).getItems()[1]); // demo, then Shop (by name: Receipt, Shop)
		tree.setSelection(shop);
		Event e = new Event();
		e.item = shop;
		tree.notifyListeners(SWT.Selection, e);
		tree.notifyListeners(SWT.DefaultSelection, e);
		LeakPlugin.pump(800);
		for (TreeItem item : LeakPlugin.all(panes, Tree.class).get(1).getItems())
			printCoverage(item, "");

		List<ASBaseViewer> viewers = LeakPlugin.all(panes, ASBaseViewer.class);
		if (viewers.isEmpty()) {
			System.out.println("annotated source: not open");
			return;
		}
		Map<String, List<Integer>> lines = new TreeMap<>();
		List<DItem> source = Arrays.stream(((DItem) viewers.get(0).getDocument()).getChildren()).filter(i -> i instanceof DText).toList();
		for (int n = 0; n < source.size(); n++)
			if (!((DText) source.get(n)).getStyle().getName().equals("Default"))
				lines.computeIfAbsent(((DText) source.get(n)).getStyle().getName(), k -> new ArrayList<>()).add(n + 1);
		System.out.println("annotated source, lines by colour: " + lines);
		System.out.println("charts: " + text((DItem) viewers.get(1).getDocument()).trim());
		panes.setWeights(new int[] { 2, 3, 7 });
	}

	/** A class of the package, its source in the package's folder, and its methods' coverage. */
	static void coverage(TRCPackage pkg, String name, Object... methods) {
		TRCClass cls = TraceFactory.eINSTANCE.createTRCClass();
		cls.setName(name);
		pkg.getClasses().add(cls);
		TRCSourceInfoWithLLDataImpl info = new TRCSourceInfoWithLLDataImpl();
		info.setLocation(pkg.getName() + "/" + name + ".java");
		cls.setSourceInfo(info);
		for (int i = 0; i < methods.length; i += 4) {
			TRCMethod method = TraceFactory.eINSTANCE.createTRCMethod();
			method.setName((String) methods[i]);
			method.setSignature((String) methods[i + 1]);
			cls.getMethods().add(method);
			TRCLineCoverageDataImpl data = new TRCLineCoverageDataImpl();
			data.setMethod(method);
			data.setLineTable((int[]) methods[i + 2]);
			String ran = (String) methods[i + 3];
			boolean[] hits = new boolean[ran.length()];
			for (int u = 0; u < hits.length; u++)
				hits[u] = ran.charAt(u) == '1';
			data.setHitTable(hits);
			info.getLLDatas().add(data);
		}
	}

	/** The mistakes: a launch whose profiling set has no line-level coverage; a method added with its patterns left empty. */
	static void mistakes() throws Exception {
		Agent agent = deploy(new ProfilingAttribute[] { new ProfilingAttribute("SETOPTION_STACK_INFORMATION", "normal") }, false);
		System.out.println("agent classes: " + agent.getDeployedClasses().keySet());
		ProfilingSetsManagerCopy sets = new ProfilingSetsManagerCopy();
		LineLevelProfilingType type = new LineLevelProfilingType();
		Composite page = new Composite(panes, SWT.NONE);
		page.setLayout(new FillLayout());
		type.createControl(page, sets);
		click(LeakPlugin.all(page, Button.class).get(0), false);
		click(LeakPlugin.all(page, Button.class).get(1), true);
		addMethod(page, 0, "", " ", "", "");
		TableItem row = LeakPlugin.all(page, Table.class).get(0).getItem(0);
		System.out.println("added: " + row.getText(0) + " " + row.getText(1) + " " + row.getText(2) + " " + row.getText(3) + " " + row.getText(4));
		panes.layout(true, true);
	}

	static TreeItem expand(TreeItem item) {
		Event e = new Event();
		e.item = item;
		item.getParent().notifyListeners(SWT.Expand, e);
		item.setExpanded(true);
		LeakPlugin.pump(200);
		return item;
	}

	static void printCoverage(TreeItem item, String indent) {
		int[] c = ((OOTreeViewer.NodeItem) item.getData()).getLineCounts();
		System.out.println("coverage navigator: " + indent + item.getText() + "  covered " + c[0] + ", partly " + c[1] + ", not " + c[2]);
		for (TreeItem child : item.getItems())
			if (child.getData() != null)
				printCoverage(child, indent + "  ");
	}

	/** The texts of the item and of the items under it, separated by spaces. */
	static String text(DItem item) {
		StringBuilder text = new StringBuilder(item instanceof DText ? ((DText) item).getText().trim() + " " : "");
		for (DItem child : item.getChildren())
			text.append(text(child));
		return text.toString();
	}

	static void click(Button button, boolean selected) {
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}
}
