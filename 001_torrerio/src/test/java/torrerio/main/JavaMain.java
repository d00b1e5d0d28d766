package torrerio.main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program's main class in a child JVM, as a user starts it, and returns what it printed
 * (stdout and stderr together). The programs end with System.exit, so they can't run in the
 * test's own JVM.
 */
public class JavaMain {

  public static String run(String[] properties, String mainClass, String... args) throws Exception {
    return runIn(null, properties, mainClass, args);
  }

  /**
   * As run, with dir (null: this JVM's) as the child's working directory.
   */
  public static String runIn(File dir, String[] properties, String mainClass, String... args) throws Exception {
    Process p = new ProcessBuilder(command(properties, mainClass, args)).directory(dir).redirectErrorStream(true).start();
    p.getOutputStream().close();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    p.waitFor();
    return out.toString();
  }

  /**
   * Starts the program as run does, for one that never ends by itself, without waiting: what it
   * prints goes to log. The caller ends it (destroy).
   */
  public static Process start(File log, String[] properties, String mainClass, String... args) throws Exception {
    return new ProcessBuilder(command(properties, mainClass, args)).redirectErrorStream(true).redirectOutput(log).start();
  }

  static List<String> command(String[] properties, String mainClass, String... args) {
    List<String> cmd = new ArrayList<String>();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-Djava.awt.headless=true");
    cmd.addAll(Arrays.asList(properties));
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(mainClass);
    cmd.addAll(Arrays.asList(args));
    return cmd;
  }

  public static String resource(String name) {
    return new File(JavaMain.class.getResource(name).getFile()).getPath();
  }
}
