package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.util.MyStringTokenizer;

import java.io.IOException;

public class IBMHeapdumpToLeakbot
	extends AbstractHeapdumpConverter
{
	public IBMHeapdumpToLeakbot() {
		super();
	}

	public IBMHeapdumpToLeakbot(String nullDevice) throws IOException {
		super(nullDevice);
	}
	
	/**
	 * Parse oids as a long with a 0x prefix.
	 * 
	 */

	class IBM_OIDFactory
		implements OIDFactory
	{
		public OID parseOID(String id)
		{
			// Strips the two-character "0x" prefix and reads the rest as base 16, so "0x1a2b"
			// becomes 6699. A non-hex remainder throws NumberFormatException.
			return new DefaultOIDImpl(Long.parseLong(id.substring(2), 16));
		}
	}

	protected OIDFactory makeOIDFactory()
	{
		return new IBM_OIDFactory();
	}

	public void outputTraceHeader()
	{
		out().println('h');
	}
	
	/**
	 * The order of the passes matters. Pass 2 resolves class names through lookupClassId, and pass
	 * 1 registers those names through setClassNameMapping.
	 */
	public void process(boolean verbose, String ibmHeapDump)
	throws IOException, Exception
	{
		if (verbose)
			System.err.println("\t|- Pass 1: classes");
		onePass(ibmHeapDump, new ProcessClasses());
		if (verbose)
			System.err.println("\t|- Pass 2: instances and arrays");
		onePass(ibmHeapDump, new ProcessObjects());
		outputGenerationMarker();
	}
	
	
	/**
	 * Process objects. Handles lines starting with
	 * 
	 * O A P R
	 * 
	 * Tracks the current state so the correct action is taken.
	 *
	 */

	protected class ProcessObjects
		implements AbstractHeapdumpProcessor.EventHandler
	{
		/**
		 * Possible states of the dispatcher. In the Default state, it is
		 * waiting for one of the lines starting with:
		 * 
		 * O A P
		 */

		protected static final byte STATE_UNDEFINED = 0;

		/**
		 * This state indicates the last line processed was a primitive array
		 */

		protected static final byte STATE_ARRAY_OF_PRIMITIVES = 1;

		/**
		 * This state indicates the last line processed was an array of objects
		 */

		protected static final byte STATE_ARRAY_OF_OBJECTS = 2;

		/**
		 * This state indicates the last line processed was an instance
		 */

		protected static final byte STATE_INSTANCE = 3;

		/**
		 * This state indicates the references for an object are being
		 * processed.
		 */

		protected static final byte STATE_REFS = 4;
		
		protected byte _currentState = STATE_UNDEFINED;
		
		protected final ReuseableRefs _instanceRefs = new InstanceRefs();
		public final ReuseableRefs _arrayRefs = new ArrayRefs();
		protected Refs _currentRefs;
		
		public boolean isPrimArray(String s)
		{
			boolean result = false;
			// A primitive array is a line containing "] primitive array" after the id, or a line
			// ending in "[]".
			if   (s.indexOf("] primitive array", 2) != -1
			   ||((s.length() >= 2) 
			   	&& (s.charAt(s.length() - 1) == ']') 
			   	&& (s.charAt(s.length() - 2) == '['))
			   )
				result = true;
			return result;
		}

		public boolean interestedIn(String s)
		{
			// A line starting with "0x" opens a new record. The previous record's references are
			// flushed before the new record is classified.
			if (s.charAt(0) == '0' && s.charAt(1) == 'x')
			{
				flushRefs();
				if (isPrimArray(s))
				{
					_currentState = STATE_ARRAY_OF_PRIMITIVES;
				}
				else if (s.indexOf("] array of", 2) != -1)
				{
					_currentState = STATE_ARRAY_OF_OBJECTS;
				}
				else if (s.indexOf("] class", 2) == -1)
				{
					_currentState = STATE_INSTANCE;
				}
				else
				{
					_currentState = STATE_UNDEFINED;
					return false;
				}
				return true;
			}
			else if (_currentState == STATE_REFS)
			{
				// ignore root marker
				if (s.charAt(0) != '/')
				return true;
			}
			return false;
		}
		
		protected void handleArrayOfPrimitives(MyStringTokenizer mst)
		{
			OID id = _OIDFactory.parseOID(mst.nextToken());     // '0x...'
			String s = mst.nextToken();                         // '[N]'
			// "[24]" loses its brackets and gives a size of 24.
			int size = Integer.parseInt(s.substring(1, s.length() - 1));
			CID cid = _CIDFactory.unknown();
			out().println("P " + id + " " + size + " " + cid);
		}
		
		protected void handleArrayOfObjects(MyStringTokenizer mst)
		{
			OID id = _OIDFactory.parseOID(mst.nextToken()); // '0x...'
			String s = mst.nextToken();                             // '[N]'
			int size = Integer.parseInt(s.substring(1, s.length() - 1));
			mst.nextToken();    // 'array'
			mst.nextToken();    // 'of'
			// The token after "array of" is the element class name.
			s = mst.nextToken();
			Identifier cid = lookupClassId(s);
			out().println("A " + id + " " + size + " " + cid);
			// The lines that follow this header are references of the array, until the next "0x"
			// line.
			this._currentState = STATE_REFS;
			this._arrayRefs.reinit(id);
			this._currentRefs = this._arrayRefs;
		}
		
		protected void handleInstance(MyStringTokenizer mst)
		{
			OID id = _OIDFactory.parseOID(mst.nextToken()); // '0x...'
			String s = mst.nextToken(); // '[N]'
			int size = Integer.parseInt(s.substring(1, s.length() - 1));
			s = mst.nextToken(); // classname
			Identifier cid = lookupClassId(s);
			out().println("O " + id + " " + size + " " + cid);
			this._currentState = STATE_REFS;
			this._instanceRefs.reinit(id);
			this._currentRefs = this._instanceRefs;
		}

		protected void handleRefs(MyStringTokenizer mst)
		{
			while (mst.hasMoreTokens())
			{
				String t = mst.nextToken();
				DefaultOIDImpl oid = (DefaultOIDImpl) _OIDFactory.parseOID(t);
				// Zero ids are null references and are not recorded.
				if (oid._oid != 0)
					_currentRefs.addRef(oid);
			}
		}
	
		/**
		 * The state was set by interestedIn for this same line. Anything other than the three
		 * header states is read as references.
		 */
		public void dispatch(MyStringTokenizer mst)
		throws IOException
		{
			if (this._currentState == STATE_ARRAY_OF_PRIMITIVES)
			{
				handleArrayOfPrimitives(mst);
			}
			else if (this._currentState == STATE_ARRAY_OF_OBJECTS)
			{
				handleArrayOfObjects(mst);
			}
			else if (this._currentState == STATE_INSTANCE)
			{
				handleInstance(mst);
			}
			else
				handleRefs(mst);
		}
		
		public void finish()
		{
			flushRefs();
		}
		
		/**
		 * Resets the state and flushes both buffers. This runs on every new "0x" line and at
		 * finish.
		 */
		void flushRefs()
		{
			this._currentState = STATE_UNDEFINED;
			this._instanceRefs.flush();
			this._arrayRefs.flush();
		}
	}
	
	
	/**
	 * Process classes. Handles lines starting with
	 * 
	 * C D
	 * 
	 * Tracks the current state so the correct action is taken.
	 *
	 */
	
	protected class ProcessClasses
		implements AbstractHeapdumpProcessor.EventHandler
	{
		/**
		 * Possible states of the dispatcher. In the Default state, it is
		 * waiting for one of the lines starting with:
		 * 
		 * C D
		 */

		protected static final byte STATE_UNDEFINED = 0;

		/**
		 * This state indicates the last line processed was a class
		 */

		protected static final byte STATE_CLASS = 1;

		/**
		 * This state indicates the references for an class are being
		 * processed.
		 */

		protected static final byte STATE_CLASS_REFS = 2;
		
		protected byte _currentState = STATE_UNDEFINED;

		protected final ReuseableRefs _refs = new StaticRefs();


		public boolean interestedIn(String s)
		{
			if (s.charAt(0) == '0' && s.charAt(1) == 'x')
			{
				// Any "0x" line, even a non-class one, resets the state. References after a
				// non-class header are therefore ignored.
				flushRefs(); // flush references of previous class
				if (s.indexOf("] class", 2) != -1)
				{
					_currentState = STATE_CLASS;
					return true;
				}
			}
			else if (_currentState == STATE_CLASS_REFS)
			{
				// ignore root marker
				if (s.charAt(0) != '/')
				return true;
			}
			return false;
		}
		
		protected void handleRefs(MyStringTokenizer mst)
		{
			while (mst.hasMoreTokens())
			{
				String t = mst.nextToken();
				// Unlike ProcessObjects, zero ids are not filtered out here.
				_refs.addRef(_OIDFactory.parseOID(t));
			}
			// Staying in STATE_CLASS_REFS means every line up to the next "0x" header is read
			// as references.
			this._currentState = STATE_CLASS_REFS;
		}

		protected void handleClass(MyStringTokenizer mst)
		{
			OID id = _OIDFactory.parseOID(mst.nextToken());	// 0x...
			mst.nextToken();		// '[N]'
			mst.nextToken();        // 'class'
			String s = mst.nextToken();
			// A class is identified by its own object id.
			OID cid = id;
			out().println("C " + id + " " + s);
			setClassNameMapping(s, cid);
			this._currentState = STATE_CLASS_REFS;
			this._refs.reinit(id);
		}

		public void dispatch(MyStringTokenizer mst)
		throws IOException
		{
			if (this._currentState == STATE_CLASS_REFS)
				handleRefs(mst);
			else
				handleClass(mst);
		}
	
		public void finish()
		{
			flushRefs();
		}
		
		void flushRefs()
		{
			this._currentState = STATE_UNDEFINED;
			this._refs.flush();
		}
	}
	
	public static void main(String args[])
	{
		try
		{
			boolean verbose = true;
			if (args.length == 1)
			{
				new IBMHeapdumpToLeakbot().doit(verbose, args[0]);
			}
			else if (args.length == 2)
			{
				// The second argument is passed to the constructor as nullDevice.
				new IBMHeapdumpToLeakbot(args[1]).doit(verbose, args[0]);
			}
			else
			{
				System.err.println("USAGE!");
			}							
		}
		catch (Exception e)
		{
			System.err.println("Got an error: " + e);
			System.exit(-1);
		}
	}
}
