package com.ibm.rational.pd.leak.analysis;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCOption;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.trace.ui.internal.util.TString;

public class LeakAnalysisUtil {

	/**
	 * Creates a directory to save files received from remote machine.
	 * 
	 * @param _event
	 *            the heap dump used to get the workspace root to create remote
	 *            file directory
	 * @return the absolute file path of the local directory
	 */
	public static IPath createLocalRACHeapDumpDir(TRCHeapDump _event) {
		// mkdir creates only the last level, so the project directory must already exist. The
		// method returns null when creation fails.
		IPath remoteHeapDumpFileDir = getLocalRACHeapDumpFileDir(_event);
		File remoteDir = new File(remoteHeapDumpFileDir.toString());
		// Create directory if needed.
		if (!remoteDir.exists())
			if (!remoteDir.mkdir()) {
				return null;
			}
		return remoteHeapDumpFileDir;
	}

	public static IPath getLocalRACHeapDumpFileDir(TRCHeapDump _event) {
		return getProjectLocation(_event).append("leakanalysisheapdir");
	}

	public static IPath createTempDir(TRCHeapDump _event) {
		// The temp directory sits inside leakanalysisheapdir, so that directory is created first.
		if (createLocalRACHeapDumpDir(_event) == null)
			return null;

		IPath tempHeapDumpFileDir = getTempDir(_event);
		File tempDir = new File(tempHeapDumpFileDir.toString());
		// Create directory if needed.
		if (!tempDir.exists())
			if (!tempDir.mkdir()) {
				return null;
			}
		return tempHeapDumpFileDir;
	}

	public static IPath getTempDir(TRCHeapDump _event) {
		return getLocalRACHeapDumpFileDir(_event).append("temp");
	}

	/**
	 * No interaction with local file system. Determine source of heap file
	 * 
	 * @return HEAP_FILE_SOURCE for this heap file
	 */
	protected static String getHeapDumpSource(TRCHeapDump heapDump) {
		// The first HEAP_FILE_SOURCE option across the configurations is returned, or null if none
		// is found.
		TRCAgentProxy agentProxy = heapDump.getProcess().getAgent()
				.getAgentProxy();
		EList configs = agentProxy.getConfigurations();
		Iterator it = configs.iterator();

		boolean keyFound = false;
		String source = null;

		while (it.hasNext() && !keyFound) {
			TRCConfiguration config = (TRCConfiguration) it.next();

			EList options = config.getOptions();
			if (options != null) {
				Iterator iter = options.iterator();
				while (iter.hasNext() && !keyFound) {
					TRCOption option = (TRCOption) iter.next();
					if ((option.getKey()).equals("HEAP_FILE_SOURCE")) {
						source = option.getValue();
						keyFound = true;
					}
				}
			}
		}

		return source;
	}

	/**
	 * @return the heap dump file name
	 */
	public static String getHeapDumpFileName(TRCHeapDump heapDump) {
		// This drops any directory part, so "/a/b/x.02.trchoh" gives "x.02.trchoh".
		return new File(heapDump.getName()).getName();
	}

	/**
	 * @return the heap dump file path
	 */
	public static String getHeapDumpFilePath(TRCHeapDump heapDump) {
		// A relative name is resolved against the JVM's current working directory.
		return new File(heapDump.getName()).getAbsolutePath();
	}

	public static String determineLeakAnalysisJarLocation()
			throws java.io.FileNotFoundException {
		String returnedPath = null;
		File leakbotAbsoluteFile = null;
		String tmpFileName = "leakAnalysis.jar";
		Path leakbotRelativePath = new Path(tmpFileName);

		if (leakbotRelativePath == null) {
			String message = Messages.format(
					"LeakAnalysis.STR_ERR_NO_LEAKBOT_FILE", //$NON-NLS-1$
					new Object[] { new String(" " + tmpFileName) });
			throw new java.io.FileNotFoundException(message);
		}

		// Try to find a jar file in the com.ibm.rational.pd.leak.analysis plugin directory first
		URL entryPoint = FileLocator.find(LeakAnalysisPlugin.getDefault().getBundle(),
				leakbotRelativePath, null);
		if (entryPoint != null) {
			try {
				URL resolvedURL = FileLocator.toFileURL(entryPoint);
				returnedPath = resolvedURL.getFile();

				if (returnedPath != null) {
					// take care of case where the returnedPath may represent a
					// relative path
					leakbotAbsoluteFile = new File(returnedPath.trim());
					// The canonical path resolves relative and ".." segments.
					returnedPath = leakbotAbsoluteFile.getCanonicalPath();
				}
			} catch (IOException ioe) {
				returnedPath = null;
			}
		}

		// The null test must stay first, because leakbotAbsoluteFile is assigned only when
		// returnedPath was non-null.
		if ((returnedPath == null) || (!leakbotAbsoluteFile.exists())) {
			String message = Messages.format(
					"LeakAnalysis.STR_ERR_NO_LEAKBOT_FILE", //$NON-NLS-1$
					new Object[] { new String(
							" " + ((tmpFileName == null) ? Messages.getString("LeakAnalysis.UnknownFile") : tmpFileName)) }); //$NON-NLS-1$
			throw new java.io.FileNotFoundException(message);
		}
		return returnedPath;
	}

	/**
	 * @return the location of the leak analysis log file in the project
	 *         directory where the heap dump is stored
	 */
	public static IPath getLogFileLocation(TRCHeapDump heapDump) {
		IPath path = getProjectLocation(heapDump);

		// Create the project directory if needed
		File projDir = new File(path.toString());
		// mkdirs also creates missing parents, and its result is not checked.
		if (!projDir.exists())
			projDir.mkdirs();

		return path.append("LeakAnalysis.log");
	}

	/**
	 * @return the path of the project location
	 */
	public static IPath getProjectLocation(TRCHeapDump heapDump) {
		String eventURI = TString.resourcePath(heapDump.eResource().getURI());
		IPath resourcePath = new Path(eventURI);

		// Compute the project path relative to the workspace
		if (resourcePath.segmentCount() > 1) {
			// The last segment, the resource file itself, is dropped to get its folder. A
			// single-segment path is kept as is.
			resourcePath = resourcePath.removeLastSegments(1);
		}

		IWorkspaceRoot currWorkspaceRoot = LeakAnalysisPlugin.getWorkspaceRoot();
		currWorkspaceRoot.getFullPath();

		IPath workspaceRootLocation = currWorkspaceRoot.getLocation();

		return workspaceRootLocation.append(resourcePath);
	}

	// constants for debug function
	public static final String DEBUG_LOGGING = "RADLEAKDEBUG";

	public static final String DEBUG_VALUE_ANALYSIS = "A+";

	public static final String DEBUG_VALUE_CONVERTER = "C+";

	public static final String DEBUG_VALUE_ALL = "ALL";

	/**
	 * Compares the debug variable to the various debug flags to determine if
	 * this method should return true.
	 * 
	 * @param debugFlagToCheck -
	 *            The value that we want to determine whether the debug variable
	 *            holds or not
	 * @return true if the passed in debug value matches the debug variable
	 */
	public static boolean isDebugFlagSet(String debugFlagToCheck) {
		// get the debug flags variable and set to upper case
		// case of the variable does not need to correspond to the
		// constants
		String debugFlags = System.getProperty(DEBUG_LOGGING);
		if (debugFlags == null) {
			return false;
		}

		if (debugFlagToCheck == null) {
			return false;
		}

		// Only the property value is upper-cased, so an argument is matched as given, and "a+"
		// never matches.
		debugFlags = debugFlags.toUpperCase();

		// "ALL" enables everything only when it is the entire value. Otherwise any flag found as a
		// substring matches, so "A+,C+" enables both.
		if (debugFlags.compareTo(DEBUG_VALUE_ALL) == 0) {
			return true;
		}

		if (debugFlags.indexOf(debugFlagToCheck) >= 0) {
			return true;
		}

		return false;
	}

}
