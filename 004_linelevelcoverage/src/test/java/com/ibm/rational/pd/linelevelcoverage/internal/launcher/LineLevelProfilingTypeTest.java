/*
 * Drives the line-level profiling page the way a user would, then checks the attributes the type
 * hands to the launch. Each test builds the page in a fresh shell, picks controls by their
 * position in a depth-first walk (find), and fires selection events by hand (click, add). It then
 * groups getAttributes() by name (attributes). The first test also stores those attributes in the
 * default set and rebuilds the page from them, checking that it reopens in the same state.
 */
package com.ibm.rational.pd.linelevelcoverage.internal.launcher;

import static org.junit.Assert.*;
import java.util.*;
import java.util.List;
import java.util.stream.*;
import org.eclipse.hyades.trace.ui.launcher.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.*;

/** The line-level profiling type on the launch configuration page, as a user sets it and the launch reads it. */
public class LineLevelProfilingTypeTest {

  /**
   * JUnit builds a new instance for each test, so each test gets its own shell, and close disposes
   * it afterwards.
   */
  Shell shell = new Shell(Display.getDefault());

  @After public void close() { shell.dispose(); }

  /**
   * Collects c itself first, then its children in order, recursively, so index positions follow
   * the order in which the page created its controls.
   */
  static <T> List<T> find(Control c, Class<T> type) {
    List<T> all = new ArrayList<T>(type.isInstance(c) ? List.of(type.cast(c)) : List.of());
    Arrays.stream(c instanceof Composite ? ((Composite) c).getChildren() : new Control[0]).forEach(k -> all.addAll(find(k, type)));
    return all;
  }

  /**
   * Setting the selection in code fires no event, so the Selection listeners are notified
   * explicitly; without that the page would never react to the click.
   */
  static void click(Button button) {
    button.setSelection(true);
    button.notifyListeners(SWT.Selection, new Event());
  }

  /** Entry (0) or exit (1) of the method of those patterns, added. */
  static void add(Control page, int event, String... patterns) {
    find(page, Combo.class).get(0).select(event);
    for (int i = 0; i < patterns.length; i++)
      find(page, Text.class).get(i).setText(patterns[i]);
    // get() throws if no button labelled "Add" exists, failing the test.
    click(find(page, Button.class).stream().filter(b -> b.getText().equals("Add")).findFirst().get());
  }

  static Map<String, List<String>> attributes(LineLevelProfilingType type) {
    return Arrays.stream(type.getAttributes()).collect(Collectors.groupingBy(ProfilingAttribute::getName, LinkedHashMap::new,
        Collectors.mapping(ProfilingAttribute::getValue, Collectors.toList())));
  }

  @Test
  public void coverageAtChosenMethodsGivesTheProbeScriptsAndOptionsAndTheStoredSetReopensThePageAsItWas() {
    ProfilingSetsManagerCopy sets = new ProfilingSetsManagerCopy();
    LineLevelProfilingType type = new LineLevelProfilingType();
    Control page = type.createControl(shell, sets);
    // Unchecking the first mode button and clicking the second sets APP_KIND to 1, which enables
    // the flush method scripts.
    find(page, Button.class).get(0).setSelection(false);
    click(find(page, Button.class).get(1));
    add(page, 1, "demo", "Shop", "sell", "(I)V");
    add(page, 0, "demo", "", "refund", "*");

    Map<String, List<String>> attributes = attributes(type);
    assertEquals(List.of("SETOPTION_LLDATA_ENABLED", "SETOPTION_com.ibm.rational.pd.probekit.Probespec.LLC", "SETOPTION_com.ibm.rational.pd.linelevelcoverage.APP_KIND",
        "SETOPTION_com.ibm.rational.pd.linelevelcoverage.USER_FLUSH_METHOD_SPECS", "SETOPTION_com.ibm.rational.pd.probekit.Probespec.LLCUserDumpReturning"),
        new ArrayList<String>(attributes.keySet()));
    String probes = attributes.get("SETOPTION_com.ibm.rational.pd.probekit.Probespec.LLC").get(0);
    assertTrue(probes, probes.startsWith("FILTER java.* * * * exclude\n") && probes.contains("\nREF EXECUTABLEUNIT com/ibm/rational/pd/linelevelcoverage/PKLLMCProbe _eu "));
    assertEquals(List.of("1"), attributes.get("SETOPTION_com.ibm.rational.pd.linelevelcoverage.APP_KIND"));
    assertEquals(List.of("EXIT demo Shop sell (I)V\nENTRY demo * refund *"), attributes.get("SETOPTION_com.ibm.rational.pd.linelevelcoverage.USER_FLUSH_METHOD_SPECS"));
    List<String> flush = attributes.get("SETOPTION_com.ibm.rational.pd.probekit.Probespec.LLCUserDumpReturning");
    // One script per event kind. The entry script comes first in the list even though the exit
    // method was added first.
    assertEquals("one script a kind of event", 2, flush.size());
    assertTrue(flush.get(0), flush.get(0).contains("PROBE\nRULE demo * refund * include\nRULE * * * * exclude\nREF ONENTRY com/ibm/rational/pd/linelevelcoverage/PKLLMCProbe _userFlush "));
    assertTrue(flush.get(1), flush.get(1).contains("PROBE\nRULE demo Shop sell (I)V include\nRULE * * * * exclude\nREF ONEXIT "));

    // Putting the attributes into the default set is what the second createControl reads back.
    for (ProfilingAttribute attribute : type.getAttributes())
      sets.getDefaultSet().getAttributes().put(attribute.getName(), attribute);
    Control again = type.createControl(shell, sets);
    assertTrue(find(again, Button.class).get(1).getSelection());
    // Table rows show the event as "Exit"/"Entry" in their first column and the four patterns
    // after it, in the order they were added.
    assertEquals(List.of("Exit demo Shop sell (I)V", "Entry demo * refund *"), Arrays.stream(find(again, Table.class).get(0).getItems())
        .map(row -> IntStream.range(0, 5).mapToObj(row::getText).collect(Collectors.joining(" "))).collect(Collectors.toList()));
  }

  @Test
  public void coverageWhenTheProgramEndsKeepsTheMethodsListedButAddsNoFlushScript() {
    LineLevelProfilingType type = new LineLevelProfilingType();
    Control page = type.createControl(shell, new ProfilingSetsManagerCopy());
    click(find(page, Button.class).get(1));
    add(page, 0, "demo", "Shop", "refund", "*");
    // Switching back to the first mode gives APP_KIND 0; the listed methods stay, but no flush
    // script attribute is produced.
    find(page, Button.class).get(1).setSelection(false);
    click(find(page, Button.class).get(0));
    Map<String, List<String>> attributes = attributes(type);
    assertEquals(List.of("0"), attributes.get("SETOPTION_com.ibm.rational.pd.linelevelcoverage.APP_KIND"));
    assertEquals(List.of("ENTRY demo Shop refund *"), attributes.get("SETOPTION_com.ibm.rational.pd.linelevelcoverage.USER_FLUSH_METHOD_SPECS"));
    assertNull(attributes.get("SETOPTION_com.ibm.rational.pd.probekit.Probespec.LLCUserDumpReturning"));
  }
}
