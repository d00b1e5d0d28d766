/*
 * Holds the converter's command-line settings, which the constructor fills once through parse and
 * the getters then expose. Options come first, in any order. The first argument that does not
 * start with a dash, together with everything after it, becomes the input file list.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import java.util.Arrays;

public class ConverterArgs{
	   /**
	    * Fields that no option sets keep the Java defaults of false, 0 or null.
	    */
	   private boolean xml;
	   private int portNum;
	   private String outFileName; 
	   private String errFile;
	   private boolean abbrvHeapDumps;
	   private int pid;
	   private int heapid;
	   /**
	    * Index of the first input file, or the argument count when no file is given.
	    */
	   private int numOptions;
	   /**
	    * Stays null when no file argument is given, so getFile and getImportedHeapDumpFile then
	    * throw NullPointerException.
	    */
	   private String[] inputFiles = null;
	   private String nodeName;
	   private String nodeIpAddress;
	   private String nodeRuntimeId;
	   private String processName;
	   private String processRuntimeId;
	   private String agentRuntimeId;
	   
	   public ConverterArgs(String[] args){
	      parse(args);
	   }

	   public boolean isXML(){
	      return xml;
	   }
	   
	   public boolean isAbbrv(){
	      return abbrvHeapDumps;
	   }
	   
	   public boolean isFull(){
	      return !abbrvHeapDumps;
	   }
	   
	   public int getPort(){
	      return portNum;
	   }
	   
	   public int getPID(){
	      return pid;
	   }
	   
	   public int getHeapID(){
	      return heapid;
	   }
	   
	   public String getOutName(){
	      return outFileName;
	   }
	   
	   public String getErrName(){
	      return errFile;
	   }
	   
	   public int getNumOptions(){
	      return numOptions;
	   }
	   

	   
	   /**
	    * The list is sorted only when -abbrv appeared before the first file; otherwise it keeps
	    * command-line order.
	    */
	   String[] getSortedFileList(){
	      return inputFiles;
	   }
	   String getFile(){	   
	      return inputFiles[0];   
	   }
	   
	   // an option's value either follows as the next argument or is joined
	   // to the option name by one separator character
	   private void parse(String[] args){
	      int i=0;
	      for(i=0; i<args.length; i++){
	         // -xml must match exactly; a dash argument that matches no option is skipped.
	         if (args[i].equals("-xml")){
	            xml = true;
	         }
	         else if (args[i].startsWith("-port")){
	            // The separate form takes the next argument; the joined form drops one character
	            // after the name, e.g. "-port=8080" gives 8080. A missing value throws
	            // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
	            if (args[i].equals("-port")){
	               i++;
	               portNum = Integer.parseInt(args[i]);
	            }
	            else{
	               portNum = Integer.parseInt(args[i].substring("-port".length() + 1));
	            }
	         }
	         else if (args[i].startsWith("-out")){
	            if (args[i].equals("-out")){
	               i++;
	               outFileName = args[i];
	            }
	            else{
	               // Because options are matched by prefix, "-outfile" is read in the joined form
	               // and yields "ile".
	               outFileName = args[i].substring("-out".length() + 1);
	            }
	         }
	         else if (args[i].startsWith("-err")){
	            if (args[i].equals("-err")){
	               i++;
	               errFile = args[i];
	            }
	            else{
	               errFile = args[i].substring("-err".length() + 1);
	            }
	         }
	         else if (args[i].startsWith("-abbrv")){
	            // Any argument starting with -abbrv counts, and the later of -abbrv and -full
	            // wins.
	            abbrvHeapDumps = true;
	         }
	         else if (args[i].startsWith("-full")){
	            abbrvHeapDumps = false;
	         }
	         else if (args[i].startsWith("-pid")){
	            if (args[i].equals("-pid")){
	               i++;
	               pid = Integer.parseInt(args[i]);
	            }
	            else{
	               pid = Integer.parseInt(args[i].substring("-pid".length() + 1));
	            }
	         }
	         else if (args[i].startsWith("-heapid")){
	            if (args[i].equals("-heapid")){
	               i++;
	               heapid = Integer.parseInt(args[i]);
	            }
	            else{
	               heapid = Integer.parseInt(args[i].substring("-heapid".length() + 1));
	            }
	         } else if(args[i].startsWith("-nodeName")){
	        	 if (args[i].equals("-nodeName")){
		               i++;
		               nodeName = args[i];
		            }
		            else{
		            	nodeName = args[i].substring("-nodeName".length() + 1);
		            }
	         } else if(args[i].startsWith("-nodeIpAddress")){
	        	 if (args[i].equals("-nodeIpAddress")){
		               i++;
		               nodeIpAddress = args[i];
		            }
		            else{
		            	nodeIpAddress = args[i].substring("-nodeIpAddress".length() + 1);
		            }
	         } else if(args[i].startsWith("-nodeRuntimeId")){
	        	 if (args[i].equals("-nodeRuntimeId")){
		               i++;
		               nodeRuntimeId = args[i];
		            }
		            else{
		            	nodeRuntimeId = args[i].substring("-nodeRuntimeId".length() + 1);
		            }
	         } else if(args[i].startsWith("-processName")){
	        	 if (args[i].equals("-processName")){
		               i++;
		               processName = args[i];
		            }
		            else{
		            	processName = args[i].substring("-processName".length() + 1);
		            }
	         } else if(args[i].startsWith("-processRuntimeId")){
	        	 if (args[i].equals("-processRuntimeId")){
		               i++;
		               processRuntimeId = args[i];
		            }
		            else
		            	processRuntimeId = args[i].substring("-processRuntimeId".length() + 1);
	         } else if(args[i].startsWith("-agentRuntimeId")){
	        	 if (args[i].equals("-agentRuntimeId")){
		               i++;
		               agentRuntimeId = args[i];
		            }
		            else
		            	agentRuntimeId = args[i].substring("-agentRuntimeId".length() + 1);
	         } else if (!args[i].startsWith("-")){
	            // The first non-dash argument ends option parsing; it and all later arguments,
	            // including dashed ones, become input files.
	            inputFiles =  new String[args.length - i];
	            System.arraycopy(args, i, inputFiles, 0, args.length-i);
	            if (abbrvHeapDumps){
	               Arrays.sort(inputFiles);
	            }
	            break;
	         }
	      }      
	      numOptions = i;
	   }


		public String getImportedHeapDumpFile() {
			// Returns the last input file, which after an -abbrv sort is the greatest name.
			int last = inputFiles.length-1;
			return inputFiles[last];
		}

		public String getAgentRuntimeId() {
			return agentRuntimeId;
		}

		public void setAgentRuntimeId(String agentRuntimeId) {
			this.agentRuntimeId = agentRuntimeId;
		}

		public String getNodeIpAddress() {
			return nodeIpAddress;
		}

		public void setNodeIpAddress(String nodeIpAddress) {
			this.nodeIpAddress = nodeIpAddress;
		}

		public String getNodeName() {
			return nodeName;
		}

		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}

		public String getNodeRuntimeId() {
			return nodeRuntimeId;
		}

		public void setNodeRuntimeId(String nodeRuntimeId) {
			this.nodeRuntimeId = nodeRuntimeId;
		}

		public String getProcessName() {
			return processName;
		}

		public void setProcessName(String processName) {
			this.processName = processName;
		}

		public String getProcessRuntimeId() {
			return processRuntimeId;
		}

		public void setProcessRuntimeId(String processRuntimeId) {
			this.processRuntimeId = processRuntimeId;
		}

}
