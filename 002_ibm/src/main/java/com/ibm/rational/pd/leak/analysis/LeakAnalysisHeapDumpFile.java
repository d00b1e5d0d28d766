/*
 * Base for a heap-dump file pair that can either be checked as local imported files or copied from
 * a remote agent over RAC. doRACTransfer makes a local directory, asks the subclass for the remote
 * directory and, through getListOfFilesForTransfer, for FilePath entries in
 * _listOfFilesForTransfer; transfer then copies each one over a single node connection. Subclasses
 * fill _listOfFiles for later analysis and record failures in _error before throwing.
 */
package com.ibm.rational.pd.leak.analysis;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.hyades.execution.core.file.IFileManager;
import org.eclipse.hyades.execution.local.file.FileManagerImpl;
import org.eclipse.hyades.internal.execution.local.control.Node;
import org.eclipse.hyades.internal.execution.local.control.NodeFactory;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCHeapDump;

public abstract class LeakAnalysisHeapDumpFile implements IImportHeapDumpFile, IRACHeapDumpFile {
	
	public LeakAnalysisHeapDumpFile(TRCHeapDump hd1, TRCHeapDump hd2) {
		_hd1= hd1;
		_hd2= hd2;
		transferAllFiles= false;
	}
	
	/**
	 * The single-dump form leaves _hd2 null and sets transferAllFiles, a flag this class never
	 * reads.
	 */
	public LeakAnalysisHeapDumpFile(TRCHeapDump hd1) {
		_hd1= hd1;
		transferAllFiles= true;
	}
	
	protected abstract IPath getRemoteWorkDir() throws LeakAnalysisValidationException;
	protected abstract boolean getListOfFilesForTransfer(IPath localWorkDir, IPath remoteWorkDir) throws LeakAnalysisValidationException;
	public abstract boolean validateExistenceOfImportedHeapDumpFiles() throws LeakAnalysisValidationException;
	
	public boolean doRACTransfer(ILeakAnalysisProgressMonitor progressMonitor) throws LeakAnalysisValidationException {
		boolean rc=false;
		
		// the remote files are copied into the local machine
		
		// create a local directory to copy heap dumps from remote machine to local machine		
		IPath localWorkDirIPath=LeakAnalysisUtil.createLocalRACHeapDumpDir(_hd1);
		// Without a local directory the method returns false instead of throwing, which makes
		// LeakAnalysis stop quietly.
		if (localWorkDirIPath==null) {
			return rc;
		}
		
		IPath remoteWorkDirIPath= getRemoteWorkDir();
		if (remoteWorkDirIPath== null) {
			throw new LeakAnalysisValidationException(LeakAnalysisConstants.REMOTE_WORK_DIR_NOT_DEFINED);
		}
		
		// The subclass must fill _listOfFilesForTransfer here; a false result aborts with
		// LIST_OF_FILES_NOT_AVAILABLE.
		if(!getListOfFilesForTransfer(localWorkDirIPath, remoteWorkDirIPath)) {
			throw new LeakAnalysisValidationException(LeakAnalysisConstants.LIST_OF_FILES_NOT_AVAILABLE);
		}
		
		// An empty list counts as success, since nothing needs copying.
		if (_listOfFilesForTransfer.size()>0) {
			rc=transfer(progressMonitor);
		} else {
			rc=true;
		}
		
		return rc;
			
		
	}
	
	private boolean transfer(ILeakAnalysisProgressMonitor progressMonitor) throws LeakAnalysisValidationException {
		boolean rc=false;
		
	    TRCAgentProxy agentProxy = _hd1.getProcess().getAgent().getAgentProxy();
	    
	    // Validate that the agent still exists on the profiler side. If not,
	    // then there is no point in continuing the processing.
	    if (agentProxy == null) {
	    	_error=LeakAnalysisConstants.AGENT_NOT_EXISTS;
	        throw new LeakAnalysisValidationException(_error);
	    }
	    
	    // Only heap dumps collected by the profiler agent are transferred.
	    if (agentProxy.getType().equals("Profiler")) {
	        TRCProcessProxy procProxy = agentProxy.getProcessProxy();
	        String profilerNodeName = procProxy.getNode().getName();
	        int port = procProxy.getNode().getPort();
	        Node aNode = null;
	        IFileManager rfm = null;
	        // Any failure in resolving or connecting to the node becomes CONNECT_RAC_FAILED.
	        try {
	          aNode = NodeFactory.createNode(profilerNodeName);
	          aNode.connect(port);
	          rfm = new FileManagerImpl(aNode.getConnection());
	        } catch (Exception oe) {
	          _error= LeakAnalysisConstants.CONNECT_RAC_FAILED;
	          throw new LeakAnalysisValidationException(_error);
	        }

	        FilePath fileInfo= null;
	        String source= null, destination= null;
	        try {
	        for (int i = 0; i < _listOfFilesForTransfer.size(); i++) {
	        	fileInfo= (FilePath)_listOfFilesForTransfer.get(i);
	        	source= fileInfo.getSource();
	        	destination= fileInfo.getDestination();
	        	try {
	        		progressMonitor.doingRACFileTransfer(source);
		        	// Each file is fetched to its local destination and then deleted on the remote
		        	// side; the first failure stops the loop with FILE_TRANSFER_FAILED, and files
		        	// copied before it stay copied.
		        	rfm.getFile(destination, source);	 
		        	rfm.deleteFile(source);
		          	rc=true;
	        	} catch (Exception ee) {
	        		_error= LeakAnalysisConstants.FILE_TRANSFER_FAILED;
	        		throw new LeakAnalysisValidationException(_error);
	        	}
	        }
	        } finally {
	        	// The node is disconnected whether the copy loop ends normally or by exception.
	        	aNode.disconnect();
	        }
	      }
	    
	    return rc;
	}
	
	/**
	 * Returns whether the path exists, as either a file or a directory.
	 */
	public static boolean checkIfFileExists(String filename) {
		boolean rc=true;
		File fileObj=null;
		
		fileObj= new File(filename);
		if (!fileObj.exists()) {
			rc=false;
		}
		return rc;
	}
	
	/**
	 * Pairs one file name with both directories: for name a.phd, remote /r and local /l it holds
	 * source /r/a.phd and destination /l/a.phd.
	 */
	class FilePath {
		public FilePath(String file, IPath remote, IPath local) {
			_destination= local.append(file).toString();
			_source= remote.append(file).toString();
			
		}
		public String getSource() {
			return _source;
		}
		public String getDestination() {
			return _destination;
		}
		String _source=null;
		String _destination=null;		
	}
	
	protected boolean transferAllFiles=false;
	protected TRCHeapDump _hd1,_hd2;
	protected int _error=LeakAnalysisConstants.SUCCESS;
	/**
	 * Holds FilePath entries, filled by getListOfFilesForTransfer.
	 */
	protected ArrayList _listOfFilesForTransfer = new ArrayList ();
	/**
	 * Path strings in the order the dumps are compared, read through getListOfFilesForAnalysis.
	 */
	protected ArrayList _listOfFiles = new ArrayList ();
	

}
