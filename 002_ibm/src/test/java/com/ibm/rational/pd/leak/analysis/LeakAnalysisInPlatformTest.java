package com.ibm.rational.pd.leak.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rational.pd.leak.analysis.leakbot.LeakAnalysisChainTest;
import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.*;
import org.osgi.framework.launch.*;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The leak analysis in a running platform: Equinox with the bundles of the workspace (jars of the
 * test class path) and the plug-in's bundle, made of the project's classes as leakAnalysis.jar and
 * LeakAnalysisInPlatformDriver, which analyses LeakAnalysisChainTest's two growing dumps.
 */
public class LeakAnalysisInPlatformTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** In start order. */
  static final String[] BUNDLES = { "org.apache.felix.scr", "org.osgi.service.component", "org.osgi.util.promise",
      "org.osgi.util.function", "org.eclipse.equinox.common", "org.eclipse.equinox.registry", "org.eclipse.core.jobs",
      "org.eclipse.equinox.preferences", "org.osgi.service.prefs", "org.eclipse.core.contenttype", "org.eclipse.equinox.app",
      "org.eclipse.core.runtime", "org.eclipse.core.expressions", "org.eclipse.core.filesystem", "jna", "jna-platform",
      "org.eclipse.core.resources", "org.eclipse.emf.common", "org.eclipse.emf.ecore", "org.eclipse.emf.ecore.xmi" };

  static String jarOnClassPath(String artifact) {
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
      if (new File(entry).getName().matches(Pattern.quote(artifact) + "-\\d[\\w.]*\\.jar")) return new File(entry).toURI().toString();
    throw new AssertionError(artifact + " is not on the class path");
  }

  static Path codeSource(Class<?> c) throws Exception {
    return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
  }

  /** The bundle directory: manifest, leakAnalysis.jar of target/classes, the driver's classes in driver/. */
  File bundle() throws Exception {
    File bundle = tmp.newFolder("bundle");
    Files.createDirectories(bundle.toPath().resolve("META-INF"));
    Files.writeString(bundle.toPath().resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
        + "Bundle-SymbolicName: com.ibm.rational.pd.leak.analysis;singleton:=true\nBundle-Version: 1.0.0\n"
        + "Bundle-Activator: " + LeakAnalysisPlugin.class.getName() + "\nBundle-ClassPath: leakAnalysis.jar,driver\n"
        + "Require-Bundle: org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.emf.ecore.xmi\n");
    Path classes = codeSource(LeakAnalysis.class);
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(bundle, "leakAnalysis.jar")));
        Stream<Path> files = Files.walk(classes)) {
      for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        jar.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
        Files.copy(f, jar);
      }
    }
    String pkg = getClass().getPackageName().replace('.', '/');
    Path driver = Files.createDirectories(bundle.toPath().resolve("driver/" + pkg));
    try (DirectoryStream<Path> files = Files.newDirectoryStream(codeSource(getClass()).resolve(pkg), "LeakAnalysisInPlatformDriver*.class")) {
      for (Path f : files) Files.copy(f, driver.resolve(f.getFileName()));
    }
    return bundle;
  }

  @Test
  public void analysingTwoDumpsOfTheModelPutsTheCandidateRunWithItsRankedRegionsInTheModel() throws Throwable {
    String dumps = LeakAnalysisChainTest.hprof(40, 25);
    File bundleDir = bundle();
    Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
        Constants.FRAMEWORK_STORAGE, tmp.newFolder("configuration").getPath(),
        Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
        "osgi.instance.area", tmp.newFolder("workspace").toURI().toString()));
    try {
      framework.start();
      List<Bundle> bundles = new ArrayList<Bundle>();
      for (String artifact : BUNDLES) bundles.add(framework.getBundleContext().installBundle(jarOnClassPath(artifact)));
      Bundle analysis = framework.getBundleContext().installBundle("reference:" + bundleDir.toURI());
      bundles.add(analysis);
      assertTrue("the bundles resolve", framework.adapt(FrameworkWiring.class).resolveBundles(bundles));
      for (Bundle b : bundles) b.start();
      Method run = analysis.loadClass(LeakAnalysisInPlatformDriver.class.getName()).getMethod("run", String.class);
      try { // the Entry array and the Node list, ranked; the String and byte[] leaves each in its group
        assertEquals(Arrays.asList("run 1->2 0.2 pid 4321", "group 1.0", "group 0.8", "leaf 0.7 in 1.0", "leaf 0.5333333333333333 in 0.8"),
            run.invoke(null, dumps));
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    } finally {
      framework.stop();
      framework.waitForStop(30000);
    }
  }
}
