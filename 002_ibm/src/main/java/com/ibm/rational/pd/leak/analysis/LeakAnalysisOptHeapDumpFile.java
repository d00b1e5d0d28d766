package com.ibm.rational.pd.leak.analysis;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCOption;
import org.eclipse.hyades.models.trace.TRCHeapDump;

/**
 * Heap dump files here are named "<prefix>.NN.trchoh". For "heap.04.trchoh" the prefix is "heap",
 * the dump number is "04", and "heap.00.trchoh" is the header file.
 */
public class LeakAnalysisOptHeapDumpFile extends LeakAnalysisHeapDumpFile {
	/**
	 * Construct class with specified heap dumps
	 */
	public LeakAnalysisOptHeapDumpFile(TRCHeapDump hd) {
		super(hd);
	}

	/**
	 * Construct class with specified heap dumps
	 */
	public LeakAnalysisOptHeapDumpFile(TRCHeapDump firstHeapDump,
			TRCHeapDump secondHeapDump) {
		super(firstHeapDump, secondHeapDump);
	}

	protected boolean getListOfAllFilesForTransfer(IPath localDir,
			IPath remoteDir) {
		// get heap dump file name
		String firstHeapDumpFileName = LeakAnalysisUtil
				.getHeapDumpFileName(_hd1);
		// remove the last two extensions from the heap dump file name and
		// create file name appended with all the moves and frees
		String heapDumpPrefix = getHeapDumpPrefix(firstHeapDumpFileName);

		FilePath currDumpFilePath = null;
		String currDumpNum;

		// Numbers are formatted to exactly two digits, so 3 becomes "03". A value of 100 or more
		// would lose its high digits, so 123 gives "23".
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumIntegerDigits(2);
		nf.setMaximumIntegerDigits(2);

		// Parse current dump file number
		int currHeapDumpNumber = Integer.parseInt(firstHeapDumpFileName
				.substring(heapDumpPrefix.length() + 1,
						heapDumpPrefix.length() + 3));

		// The loop includes the current dump's own number. Dump 04 queues 00 through 04, five
		// files, and only those not already present locally are added.
		for (int i = 0; i <= currHeapDumpNumber; i++) {
			currDumpNum = nf.format(i);
			currDumpFilePath = new FilePath(heapDumpPrefix + '.' + currDumpNum
					+ '.' + "trchoh", remoteDir, localDir);

			// now we have a list of files eligible to transfer if they don't
			// already exist locally
			if (!checkIfFileExists(currDumpFilePath.getDestination())) {
				_listOfFilesForTransfer.add(currDumpFilePath);
			}
		}

		// A dump number that is not two digits throws an unchecked NumberFormatException from
		// parseInt. It is not turned into a LeakAnalysisValidationException here.
		return true;
	}

	/**
	 * Gets files for transfer. Throws exception if the heap dump file names
	 * cannot be parsed. Return value indicates success or failure.
	 */
	protected boolean getListOfFilesForTransfer(IPath localDir, IPath remoteDir)
			throws LeakAnalysisValidationException {
		// check default transfer files option
		if (transferAllFiles)
			return getListOfAllFilesForTransfer(localDir, remoteDir);

		FilePath headerFilePath = null;
		FilePath firstHeapDumpFilePath = null;
		FilePath secondHeapDumpFilePath = null;
		FilePath currMoveFilePath = null;
		ArrayList movesandFreesFiles;

		// get heap dump file name
		String firstHeapDumpFileName = LeakAnalysisUtil
				.getHeapDumpFileName(_hd1);
		String secondHeapDumpFileName = LeakAnalysisUtil
				.getHeapDumpFileName(_hd2);
		// remove the last two extensions from the heap dump file name and
		// create file name appended with all the moves and frees
		String heapDumpPrefix = getHeapDumpPrefix(firstHeapDumpFileName);

		// transfer headerfile:
		String heapFilePathOrg = getHeapDumpHeaderFileName(heapDumpPrefix);
		// The header is always the .00 file that shares the first dump's prefix.
		headerFilePath = new FilePath(heapFilePathOrg, remoteDir, localDir);
		if (!checkIfFileExists(headerFilePath.getDestination())) {
			_listOfFilesForTransfer.add(headerFilePath);
		}
		// Every file goes into _listOfFiles whether or not it needs transfer. The order is header,
		// first dump, moves/frees files, then second dump.
		_listOfFiles.add(headerFilePath.getDestination());

		// queue first heap dump file for transfer if not present locally
		String firstHeapDumpName = LeakAnalysisUtil
				.getHeapDumpFileName(_hd1);
		firstHeapDumpFilePath = new FilePath(firstHeapDumpName, remoteDir,
				localDir);

		if (!checkIfFileExists(firstHeapDumpFilePath.getDestination())) {
			_listOfFilesForTransfer.add(firstHeapDumpFilePath);
		}
		_listOfFiles.add(firstHeapDumpFilePath.getDestination());

		movesandFreesFiles = getMovesandFreesFiles(heapDumpPrefix,
				firstHeapDumpFileName, secondHeapDumpFileName);
		if (movesandFreesFiles != null) {
			int i, numOfFiles = movesandFreesFiles.size();

			for (i = 0; i < numOfFiles; i++) {
				currMoveFilePath = new FilePath(
						(String) movesandFreesFiles.get(i), remoteDir, localDir);
				// now we have a list of files eligible to transfer if they don't
				// already exist locally
				if (!checkIfFileExists(currMoveFilePath.getDestination())) {
					_listOfFilesForTransfer.add(currMoveFilePath);
				}

				_listOfFiles.add(currMoveFilePath.getDestination());
			}
		} else {
			return false;
		}

		// queue second heap dump file for transfer if not present locally
		String secondHeapDumpName = LeakAnalysisUtil.getHeapDumpFileName(_hd2);
		secondHeapDumpFilePath = new FilePath(secondHeapDumpName, remoteDir,
				localDir);
		if (!checkIfFileExists(secondHeapDumpFilePath.getDestination())) {
			_listOfFilesForTransfer.add(secondHeapDumpFilePath);
		}

		// add the second heap dump file to list for analysis
		_listOfFiles.add(secondHeapDumpFilePath.getDestination());

		return true;
	}

	/**
	 * This strips the last two extensions, so "heap.03.trchoh" becomes "heap". A name with fewer
	 * than two dots makes lastIndexOf return -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getHeapDumpPrefix(String heapdumpFileName) {
		String origHeapPathFile = null;

		// remove the last two extensions from the heap dump file name
		origHeapPathFile = heapdumpFileName.substring(0, heapdumpFileName
				.lastIndexOf("."));
		origHeapPathFile = origHeapPathFile.substring(0, origHeapPathFile
				.lastIndexOf("."));

		return origHeapPathFile;
	}

	private String getHeapDumpHeaderFileName(String heapDumpPrefix) {
		// create header file name from heap dump prefix
		return heapDumpPrefix + ".00.trchoh";
	}

	private ArrayList getMovesandFreesFiles(String heapDumpPrefix,
			String firstHeapDumpFilePath, String secondHeapDumpFilePath)
			throws LeakAnalysisValidationException {
		ArrayList movesandFreesFiles = new ArrayList();

		// Any failure here becomes validation error code 5. That covers a name too short to hold a
		// number after the prefix, as well as non-digit characters.
		try {
			int i;
			// Create a NumberFormat that formats all numers to 2 digits
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMinimumIntegerDigits(2);
			nf.setMaximumIntegerDigits(2);

			// Parse first dump file number
			int firstHeapDumpNumber = Integer
					.parseInt(firstHeapDumpFilePath
							.substring(heapDumpPrefix.length() + 1,
									heapDumpPrefix.length() + 3));

			// Parse second dump file number
			int secondHeapDumpNumber = Integer
					.parseInt(secondHeapDumpFilePath
							.substring(heapDumpPrefix.length() + 1,
									heapDumpPrefix.length() + 3));

			// This lists the numbers strictly between the two dumps, in steps of two. First 02 and
			// second 08 give 03, 05 and 07. If the second number is not above first + 1, the list
			// is empty.
			for (i = (firstHeapDumpNumber + 1); i < secondHeapDumpNumber; i += 2) {
				String currMoveIndex = nf.format(i);
				String currMoveFilePath = heapDumpPrefix + "." + currMoveIndex
						+ ".trchoh";
				movesandFreesFiles.add(currMoveFilePath);
			}
		} catch (Exception e) {
			// throw exception if not able to extract the moves and frees files
			// from heapdump file name
			_error = LeakAnalysisConstants.MOVES_AND_FREES_FILE_INDEX_WRONG;
			throw new LeakAnalysisValidationException(_error);
		}
		return movesandFreesFiles;
	}

	/**
	 * No interaction with local file system. Get location of work
	 *         directory
	 * @throws LeakAnalysisValidationException 
	 */
	protected IPath getRemoteWorkDir() throws LeakAnalysisValidationException {
		// The first WORK_DIR option found in any configuration wins.
		TRCAgentProxy agentProxy = _hd1.getProcess().getAgent().getAgentProxy();
		EList configs = agentProxy.getConfigurations();
		Iterator it = configs.iterator();

		boolean keyFound = false;
		Path dirPath = null;
		String remoteDirName = null;

		while (it.hasNext() && !keyFound) {
			TRCConfiguration config = (TRCConfiguration) it.next();

			EList options = config.getOptions();
			if (options != null) {
				Iterator iter = options.iterator();
				while (iter.hasNext() && !keyFound) {
					TRCOption option = (TRCOption) iter.next();
					if ((option.getKey()).equals("WORK_DIR")) {
						remoteDirName = option.getValue();
						dirPath = new Path(remoteDirName);
						keyFound = true;
					}
				}
			}
		}

		if (dirPath == null) {
			// If work directory was not found, throw an exception
			_error = LeakAnalysisConstants.REMOTE_WORK_DIR_NOT_DEFINED;
			throw new LeakAnalysisValidationException(_error);
		}

		return dirPath;		
	}

	/**
	 * @return true if existent on the local filesystem; false otherwise
	 * @throws LeakAnalysisValidationException 
	 */
	public boolean validateExistenceOfImportedHeapDumpFiles() throws LeakAnalysisValidationException {
		// These are absolute paths, so the prefix and header path keep the first dump's directory.
		String firstHeapDumpFilePath = LeakAnalysisUtil.getHeapDumpFilePath(_hd1);
		String secondHeapDumpFilePath = LeakAnalysisUtil.getHeapDumpFilePath(_hd2);
		
		// remove the last two extensions from the heap dump file name
		String heapDumpPrefix = getHeapDumpPrefix(firstHeapDumpFilePath);

		// get header file name
		String headerFilePath = getHeapDumpHeaderFileName(heapDumpPrefix);

		// check if header file exists
		boolean fileExists = checkIfFileExists(headerFilePath);
		if (fileExists)
			_listOfFiles.add(headerFilePath);
		else {
			_error = LeakAnalysisConstants.FILE_NOT_EXISTS;
			throw new LeakAnalysisValidationException(_error);
		}

		// check if first heap dump file exists
		fileExists = checkIfFileExists(firstHeapDumpFilePath);
		if (fileExists)
			_listOfFiles.add(firstHeapDumpFilePath);
		else {
			_error = LeakAnalysisConstants.FILE_NOT_EXISTS;
			throw new LeakAnalysisValidationException(_error);
		}

		// add move/frees files
		ArrayList movesandFreesFiles = getMovesandFreesFiles(heapDumpPrefix,
				firstHeapDumpFilePath, secondHeapDumpFilePath);
		// The moves/frees files are added without checking that they exist. Only the header and
		// the two dumps are checked.
		if (movesandFreesFiles != null) {
			_listOfFiles.addAll(movesandFreesFiles);
		}

		// validate existence of second heap dump file
		fileExists = checkIfFileExists(secondHeapDumpFilePath);
		if (fileExists)
			_listOfFiles.add(secondHeapDumpFilePath);
		else {
			_error = LeakAnalysisConstants.FILE_NOT_EXISTS;
			throw new LeakAnalysisValidationException(_error);
		}

		// This is always true whenever the method returns, because a missing file throws instead.
		return fileExists;
	}

	/* Access to variable */
	public ArrayList getListOfFilesForAnalysis() {
		// This returns the live list, so callers see and share later additions.
		return _listOfFiles;
	}
}
