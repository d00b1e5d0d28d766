/*
 * Adds line-level coverage as a profiling type in the profiling-set editor. createControl builds
 * the UI and fills it from the default set's SETOPTION_-prefixed attributes, namely the app kind
 * and the serialized flush method specs. getAttributes reads the UI back into attributes: the
 * LLDATA_ENABLED flag, the base LLC probe script with default filters, the app kind and the
 * serialized specs. When the app kind is 1 it also adds flush probe scripts for entry and exit
 * methods. createControl must run before getAttributes, because getAttributes reads the ui field
 * that createControl sets.
 */
package com.ibm.rational.pd.linelevelcoverage.internal.launcher;

import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;
import com.ibm.rational.pd.probekit.util.ProbeLaunchConfigString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.hyades.trace.ui.launcher.IProfilingType;
import org.eclipse.hyades.trace.ui.launcher.ProfilingAttribute;
import org.eclipse.hyades.trace.ui.launcher.ProfilingSetsManagerCopy;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LineLevelProfilingType implements IProfilingType
{
    private String description;
    private LineLevelProfilingTypeUI ui;
    private Control control;

    /**
     * Basic line level coverage probe script.
     */
    private final static String LLC_PROBE_SCRIPT =
        "PROBE\n" +
        "STATICFIELD com/ibm/rational/pd/linelevelcoverage/PKLLMCClassPass\n" +
        "REF STATICINITIALIZER com/ibm/rational/pd/linelevelcoverage/PKLLMCProbe _clinit " +
            "(Ljava/lang/String;Lcom/ibm/rational/pd/linelevelcoverage/PKLLMCClassPass;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V " +
            "className,staticField,classSourceFile,methodNames,methodLineTables\n" +
        "REF EXECUTABLEUNIT com/ibm/rational/pd/linelevelcoverage/PKLLMCProbe _eu " +
            "(Lcom/ibm/rational/pd/linelevelcoverage/PKLLMCClassPass;II)V " +
            "staticField,methodNumber,executableUnitNumber\n";

    /**
     * Parts of the script flushing on entry/exit of user specified methods:
     * header, rule keyword, include suffix of a rule, exclude-all rule with
     * the REF prefix, and the probe target. The result is
     * part0 + (part1 + ' ' + ruledef + ' ' + part2)* + part3 + event + part4.
     */
    private final static String[] LLC_PROBE_SCRIPT_FLUSH =
        new String[]
        {
            "PROBE\n",
            "RULE",
            "include\n",
            "RULE * * * * exclude\nREF ",
            " com/ibm/rational/pd/linelevelcoverage/PKLLMCProbe _userFlush " +
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V " +
            "className,methodName,methodSig\n"
        };

    private final static String PROBE_SCRIPT_ONENTRY = "ONENTRY";
    private final static String PROBE_SCRIPT_ONEXIT = "ONEXIT";

    private final static String SPACE_STRING = " ";

    private final static String OPTION_LLDATA_ENABLED = "LLDATA_ENABLED";

    /**
     * Pairs of option name and value, each emitted as a SETOPTION_ attribute by getAttributes.
     */
    private final static String[][] OPTIONS_LINE_LEVEL_DATA =
        new String[][]
        {
            {
                OPTION_LLDATA_ENABLED, "true"
            }
        };


    // App kind: 0=normal, 1=dumping at user specified methods.
    private final static String APP_KIND =
        "com.ibm.rational.pd.linelevelcoverage.APP_KIND";

    // Method signature specification for line level coverage data flushing.
    private final static String USER_FLUSH_METHOD_SPECS =
        "com.ibm.rational.pd.linelevelcoverage.USER_FLUSH_METHOD_SPECS";




    public Control createControl(Composite parent,
                                 ProfilingSetsManagerCopy manager)
    {
        ui = new LineLevelProfilingTypeUI();
        control = ui.createControl(parent);

        initializeValues(manager);

        return control;
    }

    protected void initializeValues(ProfilingSetsManagerCopy manager)
    {
        // Values come from the default profiling set, not from the launch configuration being
        // edited.
        Map map = manager.getDefaultSet().getAttributes();
        String pfx = "SETOPTION_";

        Object attrib = map.get(pfx + APP_KIND);
        // A missing app kind falls back to 0, and a value that is not an integer makes
        // Integer.parseInt throw.
        int app_kind = attrib != null ?
                       Integer.parseInt(((ProfilingAttribute)attrib).getValue()) :
                       0;

        attrib = map.get(pfx + USER_FLUSH_METHOD_SPECS);
        // Missing specs become the empty string before deserializing.
        String methodSpecs = attrib != null ?
                             ((ProfilingAttribute)attrib).getValue() : "";

        ui.initializeValues(app_kind, MethodSpec.deserialize(methodSpecs));
    }

    public String validateConfiguration(ProfilingSetsManagerCopy arg0)
    {
        // Always null, so the configuration is never rejected here.
        return null;
    }

    public ProfilingAttribute[] getAttributes()
    {
        String pfx = "SETOPTION_";

        List attribs = new ArrayList();
        for (int i = 0; i < OPTIONS_LINE_LEVEL_DATA.length; i++)
        {
            attribs.add(new ProfilingAttribute(pfx+
                                               OPTIONS_LINE_LEVEL_DATA[i][0],
                                               OPTIONS_LINE_LEVEL_DATA[i][1]));
        }


        ProbeLaunchConfigString pcs =
            new ProbeLaunchConfigString();

        // The probe-spec attribute name matches the option key that LaunchExtension looks for to
        // decide whether to upload the runtime classes.
        pcs.addProbescript(LLC_PROBE_SCRIPT);
        pcs.useDefaultFilters();
        attribs.add(new
                    ProfilingAttribute(pfx+"com.ibm.rational.pd.probekit.Probespec.LLC",
                    pcs.toString()));

        int app_kind = ui.getAppKind();
        attribs.add(new
                    ProfilingAttribute(pfx + APP_KIND,
                                       Integer.toString(app_kind)));

        List specs = ui.getSpecs();

        // With null specs, neither the specs attribute nor any flush probe is produced, whatever
        // the app kind.
        if (specs != null)
        {
            attribs.add(new ProfilingAttribute(pfx + USER_FLUSH_METHOD_SPECS,
                MethodSpec.serialize(specs)));
            // Both calls add under the same attribute name, so specs covering both events yield
            // two attributes named ...LLCUserDumpReturning.
            if(app_kind==1 && specs.size()>0)
            {
                addFlushScript(attribs, specs, "ONENTRY", true);
                addFlushScript(attribs, specs, "ONEXIT", false);
            }
        }


        ProfilingAttribute[] attrs = new ProfilingAttribute[attribs.size()];

        attribs.toArray(attrs);
        for(int i=0; i<attrs.length; i++){LineLevelCoveragePlugin.debugMsg(
attrs[i].getName()+"="+attrs[i].getValue());}
        return attrs;
    }

    /**
     * Builds one flush probe from the specs whose event kind matches entryEvent. With package p, class
     * C, method m and signature s it yields "PROBE\nRULE p C m s include\nRULE * * * *
     * exclude\nREF ONENTRY com/.../PKLLMCProbe _userFlush ...".
     */
    private void addFlushScript(List attribs, List specs, String execTime, boolean entryEvent){
        // Each matching spec adds one include rule in list order; two entry specs give "RULE p1 C1
        // m1 s1 include\nRULE p2 C2 m2 s2 include\n" ahead of the exclude-all rule.
        String probeScript = "";
        for(Iterator it=specs.iterator();it.hasNext();)
        {
            MethodSpec spec = (MethodSpec)it.next();
            // Specs are selected by entryEvent, while execTime only supplies the keyword written
            // after REF.
            if(entryEvent==spec.isEntryEvent())
            {
                probeScript +=LLC_PROBE_SCRIPT_FLUSH[1]+SPACE_STRING+
                              spec.getPackageSpec()+SPACE_STRING+
                              spec.getClassSpec()+SPACE_STRING+
                              spec.getMethodNameSpec()+SPACE_STRING+
                              spec.getMethodSignatureSpec()+SPACE_STRING+
                              LLC_PROBE_SCRIPT_FLUSH[2];
            }
        }

        // When no spec matches the event kind, no attribute is added.
        if(probeScript.length()>0)
        {
            ProbeLaunchConfigString pcs =
                new ProbeLaunchConfigString();
            String probeScriptResult=LLC_PROBE_SCRIPT_FLUSH[0]+
                                     probeScript+
                                     LLC_PROBE_SCRIPT_FLUSH[3]+
                                     execTime+
                                     LLC_PROBE_SCRIPT_FLUSH[4];

            pcs.addProbescript(probeScriptResult);
            String pfx = "SETOPTION_";
            attribs.add(new
                        ProfilingAttribute(pfx+"com.ibm.rational.pd.probekit.Probespec.LLCUserDumpReturning",
                        pcs.toString()));
        }
    }

    public String getDescription(ProfilingSetsManagerCopy arg0)
    {
        return description;
    }

    public Control getControl(String arg0)
    {
        // The argument is not consulted; the control from the last createControl is returned, or
        // null before that.
        return control;
    }

    public String launch(ILaunchConfiguration configuration)
    {
        // Returns null; this type does no launch work of its own.
        return null;
    }



}
