/*
 * Shows the steps of a leak analysis run on an Eclipse progress monitor and can append messages to
 * a log file. The full constructor passes polling interval and timeout to the superclass, opens
 * the log file in append mode with auto-flush, and reads the "A+" debug flag. getTaskMessage maps
 * step ids to localized messages that are shown as subtasks, and progress amounts are divided by
 * 1000 before they are reported. cancelOperation sets both the wrapped monitor and a local flag,
 * and isOperationCanceled keeps honouring the local flag. closeLogFile flushes and closes the log
 * when logging is done.
 */
package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.analysis.AbstractLeakAnalysisProgressMonitor;
import com.ibm.rational.pd.leak.analysis.LeakAnalysisUtil;
import com.ibm.rational.pd.leak.analysis.leakbot.AbstractLeakbotProgressMonitor;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotExecutor;
import com.ibm.rational.pd.leak.ui.Messages;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Leak Analysis progress monitor
 */
public class LeakAnalysisProgressMonitor extends
  AbstractLeakAnalysisProgressMonitor
{
  /**
   * When true, writeToLog also prints each message to standard output.
   */
  private boolean debug = false;
  /**
   * Stays null when no log path is given or opening fails, and writeToLog then skips the file.
   */
  private PrintWriter logFilePrintWriter = null;
  /**
   * Once set it is never cleared, so cancellation persists even if the wrapped monitor's flag is
   * reset.
   */
  private boolean cancelRequested = false;

  /**
   * "EXPAND" selects the reference-loading cancel message; any other value, including null,
   * selects the analysis one.
   */
  private String jobType;
  
  /**
   * Leaves jobType and the log writer null, so cancellation uses the analysis message and
   * writeToLog only prints if setDebug turns debug on.
   */
  public LeakAnalysisProgressMonitor(IProgressMonitor progressMonitor)
  {
    // Default polling interval and process timeout, with no log file, no job type and debug off.
    super(progressMonitor, AbstractLeakbotProgressMonitor.DEFAULT_POLL_INTERVAL, AbstractLeakbotProgressMonitor.DEFAULT_PROC_TIMEOUT);
  }
  
  /**
   * Creates a progress monitor
   * 
   * @param progressMonitor
   * @param processPollingInterval
   * @param processTimeout
   */
  public LeakAnalysisProgressMonitor(IProgressMonitor progressMonitor,
      int processPollingInterval, int processTimeout, IPath logFilePath, String job)
  { 
    super(progressMonitor, processPollingInterval, processTimeout);
    this.jobType = job;
    debug = LeakAnalysisUtil.isDebugFlagSet("A+");
    if (logFilePath != null)
	  {
      File file = logFilePath.toFile();
      
      try {
        // FileWriter with append true keeps earlier content, and the PrintWriter flushes on each
        // println.
        if (!file.exists()) 
        {
          file.createNewFile();
        }
        logFilePrintWriter = new PrintWriter(
        		new FileWriter(file, true), true);
      }
      catch (IOException e) 
      {
        // On failure the writer stays null and construction still completes without file logging.
        e.printStackTrace();
      }
	  }
    
  }
  
  public LeakAnalysisProgressMonitor(IProgressMonitor progressMonitor,
    IPath logFilePath, String job)
  {
    this(progressMonitor, AbstractLeakbotProgressMonitor.DEFAULT_POLL_INTERVAL, AbstractLeakbotProgressMonitor.DEFAULT_PROC_TIMEOUT,
    		logFilePath, job);
  }

  public void start(String msg, int items)
  {
    // Only this method tolerates a null monitor; the other methods call it directly and need it
    // non-null.
    if (progressMonitor != null)
    {
	    progressMonitor.beginTask(msg,items);
    }
  }

  /**
   * @param leakAnalysisStepID
   * 
   * Starts monitor
   */
  public void beginProgressMonitor(short leakAnalysisStepID)
  {
    String workDescription = getTaskMessage(leakAnalysisStepID);
    
    beginProgressMonitor(workDescription);
  }
  
  /**
   * @param workDescription
   * 
   * Starts monitor with provided workDescription
   */
  public void beginProgressMonitor(String workDescription)
  {
    progressMonitor.subTask(workDescription);
  }
  
  /**
   * @return true if progress monitor or ltm job
   * was cancelled, otherwise false
   * 
   * Gets flag indicating progress monitor or 
   * leak tracker monitor was cancelled 
   */
  public boolean isOperationCanceled()
  {
    // If the monitor is not cancelled but a cancel was requested earlier, cancellation is
    // reapplied and true is returned.
    boolean cancelled = progressMonitor.isCanceled();
    
    if (!cancelled && cancelRequested)
    {
      cancelOperation();
      return true;
    }
    return cancelled;
  }
  
  /**
   * @param completed 
   *
   * Reports progress to managed progress monitor.
   */
  public void updateProgress(int completed)
  {
    // Integer division drops remainders: 2500 reports 2 units, 999 reports 0.
    progressMonitor.worked(completed / 1000);
  }
  
  public void endProgressMonitor(short leakAnalysisStepID)
  {
  }
  
  /**
   * Cancels the operation
   */
  public void cancelOperation()
  {
	  String strcancel = null;
	  // Written this way so a null jobType simply falls to the else branch.
	  if ("EXPAND".equals(jobType))
	    strcancel = Messages.getString("HeapDumpLoadReferences.STR_CANCEL_OPERATION");
	  else
		strcancel = Messages.getString("LeakAnalyzeActionDelegate.STR_LEAK_ANALYSIS_NOT_RESPONDING_MSG");
    progressMonitor.subTask(strcancel);
    progressMonitor.setCanceled(true);
    cancelRequested = true;
  }
  
  public void writeToLog(String msg)
  {
	  // Messages go to the file when one is open and to the console when debug is on,
	  // independently.
	  if (logFilePrintWriter != null)
	    this.logFilePrintWriter.println(msg);
	  
    if (this.debug)
    {
      System.out.println(msg);
    }
  }
  
  public void closeLogFile()
  {
	if (logFilePrintWriter != null)
	{
      logFilePrintWriter.flush();
      logFilePrintWriter.close();
	}
  }
  
  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }

  public void doingRACFileTransfer(String sourcePath) {
	  String msg = Messages.getString("LeakAnalyzeActionDelegate.STR_RAC_FILE_TRANSFER");
	  beginProgressMonitor(msg+sourcePath);
	  // 1000 reports exactly one unit of work.
	  updateProgress(1000);
	  }
  
  /**
   * Several step ids share one message, and any unknown id gets the unknown-step message instead
   * of null.
   */
  public static String getTaskMessage(short leakAnalysisStepID)
  {
    String msg = null;
    
    // leak analysis step ids
    switch (leakAnalysisStepID)
    {
      case LeakbotExecutor.LEAKBOT_HPROF_HEAPDUMP_TO_LEAKBOT:
        msg = Messages
                .getString("LeakAnalyzeActionDelegate.STR_CONVERT_HPROFDUMP_TO_INTERNAL");
        break;
      case LeakbotExecutor.LEAKBOT_IBM_HEAPDUMP_TO_LEAKBOT:
    	  //fall through
      case LeakbotExecutor.LEAKBOT_IBM_SVC_HEAPDUMP_TO_LEAKBOT:
        msg = Messages
                .getString("LeakAnalyzeActionDelegate.STR_CONVERT_IBMDUMP_TO_INTERNAL");
        break;
      case LeakbotExecutor.LEAKBOT_HPROF_SPLIT_GENERATIONS:
        msg = Messages.getString("LeakAnalyzeActionDelegate.STR_SPLIT_HPROFDUMP");
        break;
      case LeakbotExecutor.LEAKBOT_FRINGER:
      	//fall through
      case LeakbotExecutor.LEAKBOT_HEAP_DIFFERENCE:
        msg = Messages.getString("LeakAnalyzeActionDelegate.STR_RUNNING_FRINGER");
        break;
      case LeakbotExecutor.LEAKBOT_TORRERIO:
      //fall through
      case LeakbotExecutor.LEAKBOT_INFER:
      // LEAKBOT_TORRERIO, LEAKBOT_INFER, LEAKBOT_MATCH and LEAKBOT_XML_REPORT all fall through to
      // the running leak analysis message.
      case LeakbotExecutor.LEAKBOT_MATCH:
      case LeakbotExecutor.LEAKBOT_XML_REPORT:
        msg = Messages.getString("LeakAnalyzeActionDelegate.STR_RUNNING_LEAK_ANALYSIS");
        break;
      case LeakbotExecutor.LEAKBOT_IBM_DFS:
      //fall through
	  case LeakbotExecutor.LEAKBOT_DFS:
		msg = Messages.getString("LeakAnalyzeActionDelegate.STR_RUNNING_DFS");
		break;
	  case LeakbotExecutor.LEAKBOT_CONVERTER_INVOKER:
		msg = Messages.getString("ImportHeapDumpSelectFile.STR_STATUS_HEAP_DUMP_IMPORT_READING");
		break;
	  case LeakbotExecutor.LEAKBOT_DOMINATOR:
		msg = Messages.getString("LeakAnalyzeActionDelegate.STR_RUNNING_DOMINATOR");
		break;
      default:
        msg = Messages.getString("LeakAnalyzeActionDelegate.STR_UNKNOWN_LEAK_ANALYSIS_STEP");
      break;
    }
    
    return msg;
  }
}
