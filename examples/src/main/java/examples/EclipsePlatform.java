package examples;

import com.ibm.rational.pd.leak.analysis.LeakAnalysisPlugin;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Pattern;
import org.eclipse.hyades.trace.ui.internal.util.PDCoreUtil;
import org.osgi.framework.*;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.*;

/**
 * The host's part that the workbench does before any plug-in runs: it starts the Eclipse
 * platform, an Equinox framework with the platform's bundles up to org.eclipse.core.resources,
 * installed from their jars on the class path. The instance area is the stand-in workspace folder,
 * so the plug-ins and the profiling platform's stand-in see one workspace. The bundles delegate to
 * the application class loader, so the platform's activators and the plug-ins share one
 * ResourcesPlugin, Platform and job manager; as the framework's helper (META-INF/services) this
 * class gives the bundle of a class loaded from a bundle's jar. Then the leak analysis plug-in is
 * started, its bundle being the folder that holds leakAnalysis.jar.
 */
public class EclipsePlatform implements FrameworkUtilHelper {

	/** In start order. */
	static final String[] BUNDLES = { "org.apache.felix.scr", "org.osgi.service.component", "org.osgi.util.promise", "org.osgi.util.function",
			"org.eclipse.equinox.common", "org.eclipse.equinox.registry", "org.eclipse.core.jobs", "org.eclipse.equinox.preferences",
			"org.osgi.service.prefs", "org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
			"org.eclipse.core.expressions", "org.eclipse.core.filesystem", "jna", "jna-platform", "org.eclipse.core.resources" };

	static Framework framework;

	/**
	 * Starts the platform on the stand-in workspace, and the leak analysis plug-in, once; stops the
	 * platform at exit. Exits if it fails to start.
	 */
	public static synchronized void start() {
		if (framework != null)
			return;
		try {
			framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
					Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("platform").toString(),
					"osgi.instance.area", PDCoreUtil.getWorkspaceDirectory().toURI().toString(),
					Constants.FRAMEWORK_BOOTDELEGATION, "*", Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP));
			framework.start();
			List<Bundle> bundles = new ArrayList<>();
			for (String artifact : BUNDLES)
				bundles.add(framework.getBundleContext().installBundle(jarOnClassPath(artifact).toURI().toString()));
			for (Bundle bundle : bundles)
				bundle.start();
			// the leak analysis plug-in, whose bundle is the folder holding leakAnalysis.jar
			File home = new File(LeakAnalysisPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
			Object bundle = LeakPlugin.stub(Bundle.class, (m, a) -> m.getName().equals("getEntry") && new File(home, (String) a[0]).exists()
					? new File(home, (String) a[0]).toURI().toURL() : null);
			new LeakAnalysisPlugin().start((BundleContext) LeakPlugin.stub(BundleContext.class, (m, a) -> m.getName().equals("getBundle") ? bundle : null));
			Runtime.getRuntime().addShutdownHook(new Thread(EclipsePlatform::stop));
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			System.exit(1);
		}
	}

	static void stop() {
		try {
			framework.stop();
			framework.waitForStop(30000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static File jarOnClassPath(String artifact) {
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			if (new File(entry).getName().matches(Pattern.quote(artifact) + "-\\d[\\w.]*\\.jar"))
				return new File(entry).getAbsoluteFile();
		throw new IllegalStateException(artifact + " is not on the class path");
	}

	/** The installed bundle whose jar holds the class, if any. */
	public Optional<Bundle> getBundle(Class<?> type) {
		try {
			URI jar = new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toURI();
			if (framework != null)
				for (Bundle bundle : framework.getBundleContext().getBundles())
					if (bundle.getLocation().equals(jar.toString()))
						return Optional.of(bundle);
		} catch (Exception e) { // no code source: a class of the JDK
		}
		return Optional.empty();
	}
}
