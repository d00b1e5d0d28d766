/*
 * Uploads the line-level coverage runtime classes to a profiling agent just before it becomes
 * active. handlePreAgentActive scans the agent's active configurations for the LLC probe-spec
 * option and stops early if the LLC_RUNTIME_SENT marker option is present. When the LLC option was
 * found, it reads a fixed list of class files from this plugin's class loader and sends them
 * through a LaunchPad bound to the agent. Afterwards it attaches the marker option to the
 * configuration, so later activations skip the upload. All other launcher callbacks are empty.
 */
package com.ibm.rational.pd.linelevelcoverage.internal.launcher;

import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;
import com.ibm.rational.pd.probekit.launchpad.LaunchPad;

import java.io.InputStream;
import java.util.Iterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.internal.execution.local.control.Agent;
import org.eclipse.hyades.loaders.util.LoadersUtils;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCOption;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.trace.ui.launcher.ILauncherHandler;

public class LaunchExtension
  implements ILauncherHandler
{
    /**
     * Key of the marker option; its presence in any active configuration means the upload already
     * happened.
     */
    private static final String LLC_RUNTIME_SENT =
      "com.ibm.rational.pd.linelevelcoverage.LLC_RUNTIME_SENT";

    public LaunchExtension()
    {
    }

    public void handleProcessLaunched(TRCProcessProxy tRCProcessProxy)
    {}

    public void handlePreAgentActive(TRCAgentProxy agent)
    {
        LineLevelCoveragePlugin.debugMsg("in handlePreAgentActive()");

        // Agents that are missing or detached from a process are skipped without any upload.
        if (agent == null || agent.getProcessProxy() == null)
            return;

        EList config = agent.getConfigurations();
        TRCConfiguration cfgUsed = null;
        Iterator configIt = config.iterator();
        boolean bRACFound = false;
        TRCConfiguration cfgLLC = null;

        // Inactive configurations are skipped; if several active ones carry the LLC option, cfgLLC
        // ends up as the last of them.
        while (configIt.hasNext())
        {
            cfgUsed = (TRCConfiguration)configIt.next();
            if (!cfgUsed.isActive())
                continue;
            LineLevelCoveragePlugin.debugMsg("TRCConfiguration: " +
                                             cfgUsed.getName());
            Iterator optIt = cfgUsed.getOptions().iterator();
            while (optIt.hasNext())
            {
                TRCOption opt = (TRCOption)optIt.next();
                LineLevelCoveragePlugin.debugMsg("  TRCOption: " +
                                                 opt.getKey() + "=" +
                                                 opt.getValue());
                LineLevelCoveragePlugin.debugMsg(opt.getKey() + "=" +
                                                 opt.getValue());

                if (opt.getKey().equals(
                    "com.ibm.rational.pd.probekit.Probespec.LLC"))
                {
                    bRACFound = true;
                    cfgLLC = cfgUsed;
                    LineLevelCoveragePlugin.debugMsg("found " +
                        "com.ibm.rational.pd.probekit.Probespec.LLC");
                }
                else if (opt.getKey().equals(LLC_RUNTIME_SENT))
                {
                    LineLevelCoveragePlugin.debugMsg(
                          "Runtime classes already sent " +
                          LLC_RUNTIME_SENT);
                    // The marker is checked in every active configuration, so a marked agent
                    // returns here even when the LLC option appears in a later configuration.
                    return;
                }
            }
        }

        if (!bRACFound)
        {
            return;
        }

        try
        {
            LineLevelCoveragePlugin.debugMsg("Sending the RAC runtime classes");
            LaunchPad lp = new LaunchPad();
            // The LaunchPad sends classes to the live Agent instance behind the model proxy.
            Agent agentRT = (Agent)LoadersUtils.locateAgentInstance(agent);
            lp.setAgent(agentRT);

            // Order of deployment follows this array, from the profiler workaround and dump
            // classes through the probe runtime and its nested thread classes.
            String[] classes = new String[]
                {
                "com/ibm/rational/pd/linelevelcoverage/WorkaroundOne.class",
                "com/ibm/rational/pd/linelevelcoverage/WorkaroundTwo.class",
                "org/eclipse/hyades/collection/profiler/Profiler.class",
                "org/eclipse/hyades/collection/profiler/ProfilerNotAvailableException.class",

                "com/ibm/rational/pd/linelevelcoverage/IDumpModule.class",
                "com/ibm/rational/pd/linelevelcoverage/HyadesProfilerDumpModule.class",
                "com/ibm/rational/pd/linelevelcoverage/HyadesProfilerNonUTF8DumpModule.class",

                "com/ibm/rational/pd/linelevelcoverage/PKLLMCClass.class",
                "com/ibm/rational/pd/linelevelcoverage/PKLLMCClassPass.class",
                "com/ibm/rational/pd/linelevelcoverage/PKLLMCRuntime.class",
                "com/ibm/rational/pd/linelevelcoverage/PKLLMCProbe.class",
                "com/ibm/rational/pd/linelevelcoverage/PKLLMCProbe$ThreadFountain.class",
                "com/ibm/rational/pd/linelevelcoverage/PKLLMCProbe$ThreadShutdown.class",
                "com/ibm/rational/pd/linelevelcoverage/PKLLMCProbe$ThreadWaiting.class"
                };

            // An exception from any class aborts the rest of the list, and the marker below is
            // then not created, so a later activation tries again.
            deployRuntimeClasses(lp, classes);

            // The marker records LLC_RUNTIME_SENT=true on cfgLLC, the active configuration
            // carrying the LLC option.
            TRCOption markRAC =
                UIPlugin.getDefault().getPerftraceFactory().createTRCOption();
            markRAC.setKey(LLC_RUNTIME_SENT);
            markRAC.setValue(Boolean.toString(true));
            markRAC.setConfiguration(cfgLLC);

        }
        catch (Exception ex)
        {
            // Failures are printed and swallowed, so the launch itself continues.
            ex.printStackTrace();
        }
        return;
    }

    /**
     * Reads each class resource twice: once to learn its length, then into an array of exactly
     * that size, which is passed to lp.deployClass.
     */
    private void deployRuntimeClasses(LaunchPad lp, String[] classes) throws
        Exception
    {
        ClassLoader classLoader = this.getClass().getClassLoader();
        for (int i = 0; i < classes.length; i++)
        {
            InputStream is =
                classLoader.getResourceAsStream(classes[i]);
            byte[] b = null;
            if (is == null)
            {
                // A missing resource is logged and skipped; it does not stop the remaining
                // classes.
                LineLevelCoveragePlugin.debugMsg("Class resource not found: " +
                    classes[i]);
            }
            else
            {
                int n, total = 0, bufSize = 4096;
                byte[] buf = new byte[bufSize];
                // First pass only determines the resource size
                while ((n = is.read(buf, 0, bufSize)) != -1)
                    total += n;
                b = new byte[total];
                is.close();
                is =
                classLoader.getResourceAsStream(classes[i]);
                int off = 0;
                // Loops because a single read may return fewer bytes than requested; it stops when
                // total bytes are filled or the stream ends.
                while (off < total && (n = is.read(b, off, total - off)) != -1)
                    off += n;
                is.close();
                LineLevelCoveragePlugin.debugMsg(
                    "deployRuntimeClasses(): sending " + classes[i] +
                    ", size=" + total);
                // Strip the ".class" suffix
                lp.deployClass(b, classes[i].substring(0, classes[i].length() - 6));
                LineLevelCoveragePlugin.debugMsg(
                    "deployRuntimeClasses(): " + classes[i] +
                    " sent on the wire, size=" + total);
                b = null;
            }
        }
    }

    public void handlePostAgentActive(TRCAgentProxy tRCAgentProxy)
    {}

    public void handleProcessExited(TRCProcessProxy tRCProcessProxy)
    {}

    public void handleAgentInactive(TRCAgentProxy tRCAgentProxy)
    {}
}
