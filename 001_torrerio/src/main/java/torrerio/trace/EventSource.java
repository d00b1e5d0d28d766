package torrerio.trace;

import com.ibm.leakbot.entities.LBEventSource;
import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.exceptions.LeakbotException;
import com.ibm.leakbot.regions.RegionChangeDetector;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import torrerio.data.Slice;
import torrerio.entities.Burst;
import torrerio.event.BOBEvent;
import torrerio.event.BOBHandler;
import torrerio.event.EOBEvent;
import torrerio.event.EOBHandler;
import torrerio.event.GenerationEvent;
import torrerio.event.GenerationHandler;
import torrerio.event.TorrerioPAConnectionDesiredEvent;
import torrerio.event.TorrerioPAConnectionDesiredHandler;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.event.WSADPAConnectionDesiredEvent;
import torrerio.main.Torrerio;
import torrerio.ui.LiveConfiguration;
import torrerio.util.MyInteger;

/**
 *  Represents a Torrerio connection.  Can be a trace file or a
 *  "live" connection made through an opened socket.  Manages
 *  pacing of the loading of the trace data, and exports an API to 
 *  send commands to the back-end agent on the other end of the socket
 *  for live connections.
 *
 */
 
public final class EventSource
    implements LBEventSource, BOBHandler, EOBHandler, GenerationHandler,
               TraceProgressHandler, TorrerioPAConnectionDesiredHandler
{

    // source types - used also as indices into _connectionStrings array
    public static final int CONNECT = 1;
    public static final int FILE = CONNECT+1;
    public static final int UNKNOWN = FILE+1;
    public static final int SOCKET = UNKNOWN+1;

    /**
     * The order must follow the source constants: index 1 is CONNECT, 2 FILE, 3 UNKNOWN and 4
     * SOCKET. Entry 0 matches no type.
     */
    public static final String _connectionStrings[] = {
        "BOGUS",
        "shared memory connection",
        "file",
        "unknown",
        "socket" };

	// commands to send to the VM

	// settings
	public static final String VM_MAX_EVENTS = "maxevents";
	public static final String VM_BURST_TIMEOUT = "bursttimeout";
	public static final String VM_RESET_FILTER = "resetfilters";
	public static final String VM_FILTER_OFF = "filteroff";
	public static final String VM_TRACE_METHOD = "tracemethod"; // followed by method-id
	public static final String VM_TRACE_ARG_VALUES = "traceargvalues";
	public static final String VM_TRACE_RETURN_VALUE = "tracereturnvalue";
	public static final String VM_TRACE_FIELD_VALUES = "tracefieldvalues";
	public static final String VM_RESET_ARG_VALUES = "resetargvalues";
	public static final String VM_RESET_RETURN_VALUE = "resetreturnvalue";
	public static final String VM_RESET_FIELD_VALUES = "resetfieldvalues";

	// controls
	public static final String VM_DP = "dp";
	public static final String VM_DR = "dr";
	public static final String VM_STOP = "stop";
	public static final String VM_GO = "go";

	public static final String VM_RESET_TRIGGER = "resettrigger";
	public static final String VM_TRIGGER_METHOD = "triggermethod";
	public static final String VM_TRACE_THIS_THREAD = "traceonethread";
	public static final String VM_TRACE_ALL_THREADS = "traceallthreads";
	public static final String VM_PROFILE = "dumpmethodprofiles";
	public static final String VM_FILTER_CALLEES = "filtercallees"; // followed by method-id
	public static final String VM_RESET_FILTER_CALLEES = "resetfiltercallees";
	public static final String VM_END_BURST_ON_TRIGGER = "endburstontrigger";
	public static final String VM_RESET_END_BURST_ON_TRIGGER = "resetendburstontrigger";
	public static final String VM_STATUS = "status";

	public static final String VM_PRETTY_PRINT_STRINGS = "prettyprintstrings";
	public static final String VM_PRETTY_PRINT_COLORS = "prettyprintcolors";
	public static final String VM_PRETTY_PRINT_ARRAYS_MAX = "prettyprintarraysmax";

	public static final String VM_REPORT_THREADS_AND_CLASSES = "reportthreadsclasses";

	// flashlight
	public static final String VM_FLASHLIGHT_GO = "flashlight_go";

	// force garbage collection when burst ends
	public static final String VM_GC_AT_BURST_END = "forcegc";

	// Enable/disable Java Monitor information
	public static final String VM_MONITOR_CONTENTION_TRACKING = "watchmonitors";

	// Leakbot commands
	public static final String VM_MARK_GENERATION = "markgeneration";
	public static final String VM_PUBLISH_REGION_CHANGE_DETECTOR = "publishlct";
	public static final String VM_PUBLISH_TRAVERSAL = "publishtraversal";
	public static final String VM_ENABLE_LEAK_ANALYSIS = "enableleaky";
	public static final String VM_PAUSE_LEAK_ANALYSIS = "pauseleaky";
	public static final String VM_RESET_LEAK_ANALYSIS = "resetleaky";
	public static final String VM_REGION_CHANGE_DETECTOR_SAMPLE_PROBABILITY =
		"sampleprobability";
	public static final String VM_SET_PROBE_INTERVAL = "setprobeinterval";
	public static final String VM_BEGIN_LEAKBOT_PUBLICATION = "publishbegin";
	public static final String VM_END_LEAKBOT_PUBLICATION = "publishend";


	private String _name; // receives whatever was "opened"

	// indicates that the back-end is currently producing events
    private boolean _running;

	// indicates whether server is in single-step mode
    private boolean _step;

	// when a connection has successfully been made, this flag is set
    private boolean _operative;

    private int _source;
    private InputStream _in;
	private String _theSocketHostname;
	private Socket _theSocket;
    private DataOutputStream _out = null;

    private Reader _reader;
    private Writer _writer;
    private Transceiver _transceiver;
    
    final Object _samplerCondVar = new Object();
    
    /**
     * Flag set by external entities that requests
     * the background tracing to stop.
     */
    boolean _forceBackgroundTracingToStop = false;

    /**
     * A thread that moves sampling into the background.
     */    
	Thread _samplerThread = null;
	
	/**
	 * indicates that the back-end is currently sampling
	 */
	boolean _sampling = false;
	
	/**
     * indicates that the backend is currently generating a burst
     */
    boolean _bursting = false;
    
    /**
     * received a BOBEvent during burst in progress
     */
    boolean _haveReceivedBOBEvent = false;
    
    /**
     * Slice to use with this.  Note the set method for this has to get called
     * or nothing will work.
     */
    
    Slice _slice;
    
    /**
     * Creates an EventSource with no open trace and registers it
     * for the trace, burst, generation and connection events.
     */    
    public EventSource() {
        super();
        _name = null;
        _running = false;
        _source = UNKNOWN;
        _operative = false;
        
        TraceProgressEvent.register(this);
        BOBEvent.register(this);
        EOBEvent.register(this);
        GenerationEvent.register(this);
        
        TorrerioPAConnectionDesiredEvent.register(this);
    }

    public void analyze() {
        if (_transceiver != null) {
            _transceiver.analyze();
        }
    }

	/**
	 * Sends a command down the connection without checking if
	 * operative or catching the IOExcpetion.  Should only be used
	 * within a try-catch block.
	 */
	public void applyCommand_nocatch(String cmd) throws IOException
	{
		if (!isWSADConnection()) {
			// Needs _out, which only openTorrerioPASocket creates; for file sources it is null.
			// Each command is one line ending in a newline.
			_out.writeBytes(cmd + "\n");
			_out.flush();
		}
	}

	/**
	 * Sends a command down the connection.  Does nothing if no
	 * connection is in effect.
	 */
	public void applyCommand(String cmd)
	{
        if (operative()) {
            try {
				applyCommand_nocatch(cmd);
            } catch (IOException e) {
                System.err.println("Exception while sending command to VM: "
                    + e);
                // After a failed write the connection counts as not operative, so later commands
                // are dropped without error.
                _operative = false;
            }
        }
	}

	/**
	 * Sends a command down the connection.  Does nothing if no
	 * connection is in effect.
	 */
	public void applyCommand(String cmd, String arg)
	{
        if (operative()) {
            try {
				if (!isWSADConnection()) {
					// The argument follows after one space, e.g. "go 2".
					_out.writeBytes(cmd + " " + arg + "\n");
					_out.flush();
				}
            } catch (IOException e) {
                System.err.println("Exception while sending command to VM: "
                    + e);
                _operative = false;
            }
        }
	}

	/**
	 * Sends a command down the connection.  Does nothing if no
	 * connection is in effect.
	 */
	public void applyCommand(String cmd, boolean arg)
	{
		// Booleans are sent as "1" or "0".
		if (arg) {
			applyCommand(cmd, "1");
		} else {
			applyCommand(cmd, "0");
		}
	}

	/**
	 * Returns whether a burst is in progress.
	 */
	public boolean bursting()
	{
		return _bursting;
	}


    /**
     * Attempts to close this connection.
     */
    public void close() {
        try {
            // The source and operative flags are cleared first, so applyCommand stops writing
            // while the streams close.
            _source = UNKNOWN;
            _operative = false;
            closeTorrerioPASocket();
            closeWSADConnection();
            if (_in != null) {
				if (_in instanceof TeeInputStream && _reader != null) {
					// Only a binary tee stream needs an end-of-trace marker added: readStreamHeader
					// sets _reader only for type codes 'o' and 'b', and text traces just close. The
					// cast below requires the transceiver to be a BufferTransceiver; a
					// ClassCastException is not caught here.
					if (!_reader.getReadEndOfTrace()) {
						// the tee stream didn't get an end-of-trace, so
						// stop the transceiver and write one
						// this probably indicates that the target VM exited
						// unexpectedly

						// stop the transceiver -- asynchronously, since the
						// whole point of this is to deal with the case where
						// the receiver may not want to keep going.
						getTransceiver().stopAsync();
						BufferTransceiver im_transceiver =
							(BufferTransceiver)getTransceiver();
						((TeeInputStream)_in).closeAndAddEndOfTrace(
							                  im_transceiver.traceIsBigEndian());
					} else {
						_in.close();
					}
				} else {
					_in.close();
				}
			}
            if (_out != null) {
                _out.close();
            }
        } catch (IOException e) {
            // Close failures are only printed; the flags were already cleared.
            System.err.println(e);
        }
    }

    /**
     * A common private method invoked from close() above.
     */
    private void closeTorrerioPASocket() {
        _source = UNKNOWN;
    }

    /**
     * Closes the streams and socket left by a connection attempt that did not complete.
     */
    private void closeFailedConnection() {
        try {
            if (_in != null) {
                _in.close();
            }
        } catch (IOException e) {
        }
        try {
            if (_theSocket != null) {
                _theSocket.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Override the finalize method in Object and make sure
     * we close all resources held by instances of this class.
     */
    protected void finalize() {
        // make sure to close all resources
        // used
        close();
    }

    /**
     * Returns whether the thread running tracing in the 
     * background should stop operating.
     */
    synchronized boolean forcedToStop() {
    	return _forceBackgroundTracingToStop;
    }

	/**
	 * Returns the hostname of the agent, or null if no socket connection
	 * exists
	 */
	public String getServerHostname() {
		return _theSocketHostname;
    }

	/**
	 * Returns the port of the agent's socket connection.
	 */
	public int getServerPort() {
		// _theSocket is null until openTorrerioPASocket has created it; calling this earlier
		// throws NullPointerException.
		return _theSocket.getPort();
    }

    /**
     * Returns data source type.
     *
     * @return Source type.
     */
    public int getSourceType() {
        return _source;
    }

    /**
     * Returns the type of this connection as an English-language string.
     *
     * No check for operative connection.
     *
     * @return String describing type of connection.
     */
    public String getSourceTypeAsString() {
        // The source type is used directly as an index, so it must stay within 1 to 4.
        return _connectionStrings[getSourceType()];
    }

    public Transceiver getTransceiver() {
		return _transceiver;
	}

    public void handle(BOBEvent event) {
        _haveReceivedBOBEvent = true;
    }

    public void handle(EOBEvent event) {
        if (isSocketConnection()) {
			// A burst counts as complete only if its event duration is positive; this decides
			// whether stop() publishes its progress event.
			boolean gotFullBurst = Burst.current().eventDuration() > 0;
            stop(true, gotFullBurst);
            /*
             * Wake up the sampler, which waits for the end of each burst.
             */
            synchronized (_samplerCondVar) {
            	_samplerCondVar.notifyAll();
            }
		}
        // Reset on every EOBEvent, including non-socket sources, so haveReceivedBOBEvent() covers
        // only the current burst.
        _haveReceivedBOBEvent = false;
    }

    public void handle(GenerationEvent event) {
        if (isSocketConnection()) {
	        // Either loading stops at the generation and the sampler is woken just as at end of
	        // burst, or loading goes on and listeners get the same (STOP, 1) progress event that
	        // stop(..., true) would send.
	        if (_transceiver.stopLoadingOnGeneration()) {
    	        stop(true, true);
            	synchronized(_samplerCondVar) {
            		_samplerCondVar.notifyAll();
            	}
            } else {
				/*
				 * Loading continues past the generation event --
				 * send a TraceProgressEvent to tell the user that the generation
				 * event and the events up to that point
				 * have been processed.
				 */
				new TraceProgressEvent(TraceProgressEvent.STOP, 1).deliver();
	        }
        }
    }
    
    public void handle(TraceProgressEvent event) {
        if (isSocketConnection()) {
            // The stop is published only when the progress event reports a positive event number.
            stop(true, event.eventNumber() > 0);
        } else if (isWSADConnection()) {
        	// need to close the log file...
        	close();
            // Have to stop the trace, otherwise weirdness with Main window can occur
            stop(true, true);
            if (event.eventType() == TraceProgressEvent.END) {
	           	closeWSADConnection();
			}
        }
	}

    /**
     * Returns whether a BOBEvent has been received since the
     * last EOBEvent.
     */
    public boolean haveReceivedBOBEvent() {
        return _haveReceivedBOBEvent;
    }

    public boolean interestedIn(BOBEvent event) {
        return true;
    }

    public boolean interestedIn(EOBEvent event) {
        return true;
    }

    public boolean interestedIn(GenerationEvent event) {
        return true;
    }

    public boolean interestedIn(TraceProgressEvent event) {
        // Only progress types END_OF_REPORT and END reach handle(TraceProgressEvent).
        return event.eventType() == TraceProgressEvent.END_OF_REPORT ||
            event.eventType() == TraceProgressEvent.END;
    }

    /**
     * Whether this connection is currently sampling events.
     */
    public boolean isInSamplingMode() {
		synchronized (_samplerCondVar) {
			return _sampling;
		}
    }
    
	public boolean isJVMPI() {
		// Requires a transceiver, which is null before a trace is opened.
		return _transceiver.is_JVMPI_trace();
	}

	public boolean isSocketConnection() {
		return (getSourceType() == SOCKET);
	}

    /**
     * Returns the name (filename or host) associated with this.  This is the
     * plain name, not one suitable for viewing.
     */
    public String name() {
        return _name;
    }

	/**
	 * Initiates opening of a socket connection.  Never fails, that is,
	 * always returns.  Whether it succeeds can be determined by asking
	 * operative() on this EventSource after openTorrerioPASocket
	 * returns.
	 */
	public void openTorrerioPASocket(final String host, final int port,
			                         final String filename,
									 final boolean noProcess) {
		// Passes a fresh condition object that no caller can hold, so this overload cannot be
		// waited on; callers check operative() instead.
		openTorrerioPASocket(host, port, filename, noProcess, new Object(), true);
	}

    public void openTorrerioPASocket(final String host, final int port,
                    final String filename, final boolean noProcess,
					final Object condVar, final boolean verbose) {
		////// start thread
		new Thread() {
		    public void run() {
				try {
					if (verbose) {
						System.err.println("opening socket connection...");
						System.err.println("\t|- to this machine: \"" + host + "\"");
						System.err.println("\t|- at this port: " + port);
					} 
					InetAddress address = InetAddress.getByName(host);
					// Assigned before the socket is created, so getServerHostname() returns this
					// host even if the connection then fails.
					_theSocketHostname = host;
					_theSocket = new Socket(address, port);
					// A null or empty filename means no tee file.
					if ((filename != null) && (filename.length() != 0)) {
						// write what comes over the connection to a file as well -
						// use a tee stream
						if (verbose) {
							System.err.println("\t|- and saving socket information "
											 + "to this file: \"" + filename + "\"");
						} 
						if (noProcess && verbose) {
							System.err.println("\t|- and not processing any events");
						} 
						_in = new TeeInputStream(_theSocket.getInputStream(),
												 filename);
					} else {
						_in = new BufferedInputStream(_theSocket.getInputStream());
					} 
					_out = new DataOutputStream(_theSocket.getOutputStream());
					// _source must already be SOCKET when readStreamHeader runs, because that
					// method skips the leading connection byte only when isSocketConnection() is
					// true. _operative stays false until the transceiver is registered, so
					// applyCommand drops commands during the handshake.
					_source = SOCKET;
					_name = host + ":" + port;
					_out.flush();
					// tell the listeners that the connection is starting
					(new TraceProgressEvent(TraceProgressEvent.PENDING_OPEN)).deliver();	
					_transceiver = readStreamHeader(verbose, false);
					_transceiver.setNoProcess(noProcess);
					Torrerio.registerComponent(
						"torrerio.trace.Transceiver", _transceiver);
					_operative = true;
					if (verbose) {
						System.err.println("...socket open successful");
					}
					// tell the listeners that the connection has started
					(new TraceProgressEvent(TraceProgressEvent.OPEN)).deliver();
				} catch (SocketException e) {
					Torrerio.showErrorDialog("Socket error: " + e, "Socket Error");
					_operative = false;
					_transceiver = null;
					_source = UNKNOWN;
					_in = null;
				} catch (UnknownHostException e) {
					Torrerio.showErrorDialog("I can't find this host: " + host,
											 "Unknown host");
					_operative = false;
					_transceiver = null;
					_source = UNKNOWN;
					_in = null;
				} catch (IOException e) {
					Torrerio.showErrorDialog("I can't open the this output trace " +
											 "file: " + filename,
											 "Error opening output trace file");
					closeFailedConnection();
					_operative = false;
					_transceiver = null;
					_source = UNKNOWN;
					_in = null;
				// catch other exceptions
				} catch (Exception e) {
					closeFailedConnection();
					_operative = false;
					_transceiver = null;
					_source = UNKNOWN;
					_in = null;
				}
				////// signal to main code that we're done here
				synchronized (condVar) {
					condVar.notifyAll();
				}
		    }
		}.start();
    }

    /**
     * Opens a trace file.
     *
     * @param fileName File name to open.
     */
    public void openTraceFile(String fileName) {
        // State is reset first. If no stream can be opened, the source stays UNKNOWN and not
        // operative.
        _operative = false;
        _transceiver = null;
        _source = UNKNOWN;
        _in = null;
        
        // See if the file is compressed.
        try {
            _in = new BufferedInputStream(new FileInputStream(fileName));
            if (fileName.endsWith(".gz")) {
                try {
                    // If the file has no valid gzip header, it is read uncompressed from the
                    // start.
                    _in = new GZIPInputStream(_in);
                } catch (IOException exc2) {
                    _in = new BufferedInputStream(new FileInputStream(fileName));
                }
            } else if (fileName.endsWith(".zip")) {
            	try {
            		// Only the first zip entry is used: ZipInputStream finds it and ZipFile
            		// supplies its data stream. An empty archive leaves _in null, so nothing is
            		// opened.
            		ZipFile zipFile = new ZipFile(fileName);
            		ZipInputStream zipStream = new ZipInputStream(_in);
            			
            		ZipEntry zipEntry = zipStream.getNextEntry();
            		if (zipEntry != null) {
            			zipStream.closeEntry();
            			_in = zipFile.getInputStream(zipEntry);
            		} else {
            			_in = null;
            			zipFile.close();
            		}
            		zipStream.close();
            	} catch (ZipException exc2) {
            		// Not a readable zip archive, so the file is read as is.
            		_in.close();
            		_in = new BufferedInputStream(new FileInputStream(fileName));
            	}
            }
        } catch (FileNotFoundException exc) {
            Torrerio.showErrorDialog("File not fond", "I can't find this " +
                                                    "trace file: " + fileName);
        } catch (IOException exc) {
            Torrerio.showErrorDialog("Error reading trace file", "I can't read " +
                                                    "this trace file: " + fileName);
        }

        if (_in != null) {
            _source = FILE;
            _name = fileName;

            // Determine type of trace.
            try {
                // File traces have no leading connection byte; mark support picks the loader.
                _transceiver = readStreamHeader(true, _in.markSupported());
                Torrerio.registerComponent("torrerio.trace.Transceiver", _transceiver);
                _operative = true;
            } catch (IOException e) {
                Torrerio.showErrorDialog("Error reading trace header",
                            "Error reading trace header: " + e);
            } catch (Exception e) {
                Torrerio.showErrorDialog("Error reading trace header",
                            "Error reading trace header: " + e);
            }
            
        }
    }


    /**
     * Indicates whether this instance is operative or not.
     *
     * @return Whether this instance is operative or not.
     */
    public boolean operative() {
        return _operative;
    }
    

    /**
     * Reads stream header.
     *
     * @param isTestPlatformTrace Indicates whether this is a test platform trace.
     * @param isMarkSupported Indicates whether the input stream supports mark.
     *
     * @return The newly created trace file reader.
     */
    public Transceiver readStreamHeader(boolean isTestPlatformTrace, boolean isMarkSupported)
        throws Exception {
        if (_in == null)
            return null;
            
        // Socket streams start with one byte that signals the connection is up; it comes before
        // the type code and is skipped here. openTraceFile makes no such skip and takes the first
        // byte as the type code.
        if (isSocketConnection()) {
			if (_in instanceof torrerio.trace.TeeInputStream) {
				// read the initial bar that shows that the connection has
				// been made
				((TeeInputStream)_in).readNoWriteBack();
			} else {
				_in.read();
			}
        }

        // Every type code, including the ASCII fallback, is consumed here before the transceiver
        // gets the stream. At end of stream read() gives -1, which becomes byte -1 and matches no
        // letter, so an empty stream gets an AsciiTransceiver.
        byte b = (byte)(_in.read() & 0xFF);

        if (b == 'h') {
            return new IBMTransceiver(_name, _in);
        } else if (b == 'j') {
            // HPROF
            return new HPROFTransceiver(_name, _in);
        } else if (b == 'i') {
            // SVC-metrics
            return new SVCTransceiver(_name, _in);
        } else if (b == 's' || b == 'S') {
            return new SummarizedHeapsnapshotTransceiver(_name, _in);
        } else if (b == 'o' || b == 'b') {
            if (b == 'o') {
                // Two-pass loading needs mark support on _in. openTraceFile passes
                // markSupported(): a plain file behind BufferedInputStream gets the two-pass
                // loader, but a .gz file does not, since GZIPInputStream has no mark support.
                // Socket connections always pass false.
                if (isMarkSupported) {
                    return new TwoPassOutOfProcessBinaryLoader(
                        this,
                        isTestPlatformTrace,
                        _name,
                        0);
                } else {
                    _reader = new FileReader(_in);

                    return new OnePassOutOfProcessBinaryLoader(this,
                                                        isTestPlatformTrace,
                                                        _name,
                                                        _reader,
                                                        0);
                }
            } else {
                // "b" code (implies inpro binary prototype header)
                _reader = new FileReader(_in);
                return new BufferTransceiver(
                    this,
                    isTestPlatformTrace,
                    _name,
                    _reader,
                    0);
            }
        } else {
            return new AsciiTransceiver(_name, _in);
        }
    }

	/**
	 * If current source is a connection, sends stop command.
	 */
	public void requestJVMStop() {
		if (isSocketConnection()) {
			if (isWSADConnection()) {
				
			}
			// The stop command goes out first; it is dropped silently if the connection is not
			// operative.
			applyCommand(VM_STOP);
			// The flag is raised and the thread interrupted under _samplerCondVar, then join is
			// retried until the thread has cleared _sampling.
			if (_samplerThread != null) {
				synchronized (_samplerCondVar) {
					_forceBackgroundTracingToStop = true;
					_samplerThread.interrupt();
				}
				// make sure the sampling thread has stopped
				while (_sampling) {
					try {
						_samplerThread.join();
					} catch (InterruptedException ie) {
						continue;
					}
				}
				// Cleared only after the thread has ended, so the next sample() starts without a
				// join.
				synchronized (_samplerCondVar) {
		    		_samplerThread = null;
		    	}
		    	// Reset so that a later sampler thread is not stopped at once.
		    	_forceBackgroundTracingToStop = false;
		    }
		    // handle(EOBEvent) normally calls stop(). When no BOBEvent has arrived since the last
		    // end of burst, stop locally here without publishing.
		    if (!haveReceivedBOBEvent()) {
    	        stop(true, false);
			}
		} else {
			// not a JVM connection -- simply stop the current loading
            stop(false, true);
		}
	}

	/**
	 * Repeatedly sample events while continuously updating the views,
	 * but continue sampling until the main thread tells us to stop.
	 */
	public void sample() {
		sample(-1, 1);
	}

	/**
	 * Repeatedly sample events while continuously updating the views.
	 * @param numSamples number of samples to take, -1 means forever (until  
	 *        asked to stop).
	 * @param burstChainLength consecutive number of bursts to execute in 
	 *        sampling.
	 */
	public void sample(final int numSamples, final int burstChainLength) {
		if (!operative()) {
			return;
		}

			// Waits for any previous sampler thread to finish before replacing it. If interrupted
			// while waiting, no new sampling starts.
			if (_samplerThread != null) {
				// need to wait until any previous sampling
				// and/or forcing to go to foreground has completed
				try {
					_samplerThread.join();
				} catch (InterruptedException ie) {
					return;
				}
				// Cleared only after the old thread has ended, so the stop request cannot reach
				// the new one.
				_forceBackgroundTracingToStop = false;
			}

		synchronized (_samplerCondVar) {
			_samplerThread = new Thread() {
				public void run() {
					// _sampling is set and cleared only inside this thread; requestJVMStop polls
					// it to learn when the thread has finished.
					_sampling = true;
		            (new TraceProgressEvent(TraceProgressEvent.SAMPLE_MODE_ENTER, 0)).deliver();
					int  counter = 0;
					// counter is post-incremented. With numSamples 3 the test passes for 0, 1 and
					// 2, so exactly three samples run. Any negative numSamples loops until
					// forcedToStop().
					while (!forcedToStop()
							&& ((numSamples < 0) || (counter++ < numSamples))) {
						EventSource.this.start(burstChainLength);
						if ((numSamples < 0) || (counter <= numSamples)) {
							for (int counter2 = 0; counter2 < burstChainLength && !forcedToStop(); counter2++) {
	                            // The first burst of a chain was started by
	                            // start(burstChainLength), whose go command carries the chain
	                            // length; later bursts in the chain only restart local loading.
	                            if (counter2 != 0) {
	                                // start only for the 2nd and later bursts in a chain,
	                                // first one occured above
	                                _bursting = true;
	                                startLoading();
	                            }
	                            // notify clients about the (chained) burst having started
	                            new TraceProgressEvent(TraceProgressEvent.SAMPLE_LOADING, 0).deliver();
	                            // wait until the burst has ended
								while (!forcedToStop()) {
									try {
										synchronized (_samplerCondVar) {
										    if (_bursting) {
										        _samplerCondVar.wait();
										    }
										}
									} catch (InterruptedException ie) {
										continue;
									}
									break;
								}
	                        }
						}
		                new TraceProgressEvent(TraceProgressEvent.SAMPLE_WAITING, 0).deliver();
					    try {
                            // An interrupt from requestJVMStop cuts this pause short, and the loop
                            // condition then sees the stop flag.
                            Thread.sleep(LiveConfiguration.getSamplingInterBurstTime());
                        } catch (InterruptedException e) {
                        }
					}
			        _sampling = false;
			        (new TraceProgressEvent(TraceProgressEvent.SAMPLE_MODE_EXIT, 0)).deliver();
				}
			};
		}
		_samplerThread.start();
	}


	public int source() {
		return _source;
	}

	public boolean supportsBurstChaining() {
		return (isSocketConnection() && transceiver().traceVersionSupportsBurstChaining());
	}

	/**
	 * Use single burst length of 1.
	 * @see #start(int)
	 */
	public void start() {
		start(1);
	}
	
	/**
	 * starts the load - if it's a connection, also creates an actual burst
	 * Will create burstChainLength consecutive bursts in the database for
	 * Leakbot. This is in support of Leakbot requiring a full generational
	 * snapshot on two consecutive samples. It does not make sense for
	 * other client apps (e.g. Flashlights, standard profilers, etc.) to use
	 * this.
	 * @param burstChainLength number of bursts to execute consecutively.
	 * @see #start
	 */
	public void start(int burstChainLength) {
		if (_transceiver != null) {
			if (isSocketConnection()) {
				/* Have to do this _before_ the burst starts.  Otherwise, 
				 * as soon as the start-of-burst event is generated,
				 * VM activity can be reported to the views and
				 * interfere with publication to the database.
				 */
		        Torrerio.getLiveConfiguration().publish(this);
				_bursting = true;
				// The VM is told the chain length; with a length of 2 the line sent is "go 2".
				applyCommand(VM_GO, Integer.toString(burstChainLength));
	 			if (isWSADConnection()) {
	 			}
			}
			startLoading();
		}
	}

	/**
	 * starts the load, does not generate an actual burst
	 * @see #start(int)
	 * @see #start
	 */
	
	public void startLoading() {
		if (_transceiver != null) {
			_transceiver.start();
			(new TraceProgressEvent(TraceProgressEvent.START, 0)).deliver();
		}
	}
	
	/**
	 * Start the VM and Take a Flashlight Sample. ONLY call from Flashlight
	 * sampler thread! Calling this outside of flashlight will cause all
	 * sorts of confusion!!!! (uncleared flags, can't stop sampling thread
	 * which thinks it is already running and won't start again, etc...)
	 */
	public void startFlashlight(int burstChainLength) {
		if (_transceiver != null && isSocketConnection()) {
	        Torrerio.getLiveConfiguration().publish(this);
			// The argument is 1 followed by the chain length; with a chain length of 3 the line is
			// "flashlight_go 1 3".
			applyCommand(VM_FLASHLIGHT_GO,
						Integer.toString(1) + " " +
						Integer.toString(burstChainLength));
			_bursting = true;
			startLoading();
		}
	}

	/** 
	 * do a single "step" for data loading
	 */
	public void step() {
		if (_transceiver != null) {
			_transceiver.step();
		}
	}

	/** 
	 * stops data "pacing"; makes no attempt to send a STOP command to
	 * the run-time JVM.  Visible for torrerio.trace only (for now).
	 */
	void stop(boolean async, boolean publishEvent) {
		if (_transceiver != null) {
			// a burst might not actually be running when this gets called,
			// but we'll set the flag to false in any case
			_bursting = false;
			if (async) {
				_transceiver.stopAsync();
			} else {
				_transceiver.stop();
			}
			(new TraceProgressEvent(TraceProgressEvent.STOP, (publishEvent ? 1 : 0))).deliver();
		}
	}
	
	/**
	 * Actually waits for a single burst to complete before returning. Do
	 * not call from within SWING! 
	 * Only call from the sampling Thread!!!
	 */
	public void synchronousBurst(int burstChainLength) {
		// Starts a one-sample thread and joins it. sample() returns without a new thread when not
		// operative, and any exception from join is ignored.
		sample(1, burstChainLength);
		try {
			_samplerThread.join();
		} catch(Exception e) {
		}
		// Cleared so that the next sample() does not join a finished thread.
		synchronized (_samplerCondVar) {
    		_samplerThread = null;
    	}
	}

	public Transceiver transceiver() {
		return _transceiver;
	}

    /**
     * Only interested in Torrerio PA connection request if there is not 
     * already one being serviced 
     */
    public boolean interestedIn(TorrerioPAConnectionDesiredEvent event)
    {
        // A connection request is ignored while a connection is already operative.
        return !operative();
    }
    
    public boolean interestedIn(WSADPAConnectionDesiredEvent event)
    {
        return !operative();
    }
    
    public boolean isWSADConnection() {
    	return false;
    }
    
    void closeWSADConnection() {
    }
    
    public void handle(TorrerioPAConnectionDesiredEvent event) 
    {
    	openTorrerioPASocket(event.host(), event.port(), event.teeFileName(), event.onlyToFile());
    }
    
    public String toString()
    {
		return _name;
    }

	/**
	 * Set the leakbot probe interval
	 */
	public void setLeakbotOnlineProbeInterval(int leakbotProbeInterval)
	{
		applyCommand(VM_SET_PROBE_INTERVAL, Integer.toString(leakbotProbeInterval));
	}

	/**
	 * Begin leakbot publication to DB
	 */
	public void beginLeakbotPublication(String rcdId)
	{
		applyCommand(VM_BEGIN_LEAKBOT_PUBLICATION, rcdId);
    }

	/**
	 * End leakbot publication to DB
	 */
	public void endLeakbotPublication()
	{
		applyCommand(VM_END_LEAKBOT_PUBLICATION);
    }

	/**
	 * enable leakbot probing so that RCD information gets collected
	 */
	public void enableLeakbotOnlineProbing()
	{
		applyCommand(VM_ENABLE_LEAK_ANALYSIS);
		// start the batch tracing
		startLoading();
	}

	/**
	 * pause leakbot probing -- keeps the vm in paused state. 
	 */
	public void pauseLeakbotOnlineProbing()
	{
		applyCommand(VM_PAUSE_LEAK_ANALYSIS);
		// After pausing, the VM is stopped through requestJVMStop like any other stop.
		requestJVMStop();
	}

	/**
	 * reset leakbot probing -- wipes out all previous RCD information
	 */
	public void resetLeakbotOnlineProbing()
	{
		applyCommand(VM_RESET_LEAK_ANALYSIS);
		requestJVMStop();
	}

	/**
	 * update the sample the rate for a particular detector
	 */
	public void setChangeDetectorSampleProbability(
				RegionChangeDetector rcd, float probability)
	{
		// Sent as the detector id, a space and the probability; 0.25 goes out as
		// "sampleprobability <id> 0.25".
		StringBuffer str = new StringBuffer();
		str.append(rcd.id());
		str.append(" ");
		str.append(Float.toString(probability));
		applyCommand(
			VM_REGION_CHANGE_DETECTOR_SAMPLE_PROBABILITY, str.toString());
	}

	/**
	 * identify a detector that should be sent on the next snapshot
	 */
	public void publishRegionChangeDetector(String id)
	{
		applyCommand(VM_PUBLISH_REGION_CHANGE_DETECTOR, id);
	}
	
    /**
     * Command sent to VM when a user triggers the creation of an 
     * Allocation Count heap-snapshot.
     * @param traversalIdCommand command to set the traversal id
     */
    public void publishTraversal(String traversalIdCommand) {
        applyCommand(VM_PUBLISH_TRAVERSAL, traversalIdCommand);
    }


	public void loadTraceFile() {
		Object progressSync = new Object();
		MyInteger progress = new MyInteger(0);
		
		// The waiter is registered before start() so that a load finishing quickly still sets
		// progress; it waits for progress type END.
		TraceProgressEvent.waitForAsync(progressSync, progress, TraceProgressEvent.END);

		start();

		while (progress.intValue() == 0) {
			// progress is checked again under the lock, so a notification that came before wait()
			// is not waited for.
			synchronized (progressSync) {
				if (progress.intValue() != 0) {
					break;
				}
				try {
					progressSync.wait();
				} catch (InterruptedException ie) {
					continue;
				}
			}

		}
		// setSlice turned on explicit validation, so the slice is validated here after loading;
		// _slice must already be set.
		_slice.runValidate(true);
		_slice.waitTillValidationCompletes();
		
	}
	
	/**
	 * validateTraceFile assumes that the trace is already loaded.
	 * Use loadTraceFile to load into the Slice from scratch
	 */
	public void validateTraceFile()  throws LeakbotException {
		_transceiver.validate();
	}
	
	/**
	 * Mark generation on the DB and in the VM
	 *
	 *@see torrerio.ui.LiveConfiguration#markGeneration
	 */
	public void markGeneration() {
		Torrerio.getLiveConfiguration().markGeneration();
		// Blocks until a GenerationEvent arrives, then validates the slice.
		_waiter.waitForGeneration();
	}

	/**
	 * Tell VM to dump its references to the DB/viewer, but don't
	 * mark a new generation
	 *
	 *@see torrerio.ui.LiveConfiguration#dumpReferences
	 */
	public void dumpReferences() {
		Torrerio.getLiveConfiguration().dumpReferences();
		_waiter.waitForGeneration();
	}
	
	public boolean tryConnectingToJVM(boolean forced) {
		return Torrerio.possiblyConnectToJVM(forced);
	}
	
	/**
	 * Must be called before loadTraceFile or any generation wait, since both use _slice. Only the
	 * leakbot validates explicitly; otherwise the slice validates itself when a burst, a live
	 * generation or the trace ends, so the views see the new data.
	 */
	public void setSlice(Slice slice) {
		_slice = slice;
		_slice.setExplicitValidation(LeakbotPreferences.inLeakbotMode());
	}

    /**
     * As a field initializer, the waiter registers for GenerationEvents before the constructor
     * body registers this object.
     */
    final GenerationWaiter _waiter = new GenerationWaiter();
    
    class GenerationWaiter implements GenerationHandler {
        final Object _condVar = new Object();
        /**
         * _gotIt holds a generation that arrives before waitForGeneration so it is not lost;
         * several such events collapse into one.
         */
        boolean _gotIt = false;

        public GenerationWaiter() {
            GenerationEvent.register(this);
        }
        
        public void finalize() {
            GenerationEvent.unregister(this);
        }

        public boolean interestedIn(GenerationEvent evt) {return true;}
        public void handle(GenerationEvent evt) {
            synchronized(_condVar) {
                _gotIt = true;
                _condVar.notify();
            }
        }

        public void waitForGeneration() {
            synchronized(_condVar) {
                // An interrupt ends the wait early; the flag is still cleared and the slice still
                // validated.
                if (!_gotIt) {
                    try {
                        _condVar.wait();
                    } catch (InterruptedException e) {
                    }
                }
                _gotIt = false;
            }

            _slice.runValidate(true);
            _slice.waitTillValidationCompletes();
        }
    }
	
	
}
