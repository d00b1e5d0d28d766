/*
 * Builds a scribble document that shows a source file line by line, marking each line Covered,
 * Partially covered, Uncovered or plain Default from line-level coverage data. buildDocument is
 * the entry point: it reads the source from the workspace IFile or from a path set by
 * setInputElements. showSourceFile then walks the lines, adding optional tooltip icons and styled
 * text to the DStackCreator. As it goes it counts lines into maxLine and groups runs of
 * same-status lines into Interval objects in linelist, which getMaxLine and getLinelist expose
 * afterwards. setInputElements must be called before buildDocument because the coverage lookup
 * reads inputElements.
 */
package com.ibm.rational.pd.linelevelcoverage.annotatedsource;

import com.ibm.rational.jscrib.core.DDocument;
import com.ibm.rational.jscrib.core.DImage;
import com.ibm.rational.jscrib.core.DLink;
import com.ibm.rational.jscrib.core.DPopup;
import com.ibm.rational.jscrib.core.DStyleRegistry;
import com.ibm.rational.jscrib.core.DText;
import com.ibm.rational.jscrib.core.IDStyle;
import com.ibm.rational.jscrib.tools.DStackCreator;
import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceImages;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceText;
import com.ibm.rational.pd.linelevelcoverage.internal.model.LLCData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.trace.TRCLineCoverageData;
import org.eclipse.hyades.models.trace.TRCSourceInfoWithLLData;

public class AnnotatedSourceDocument implements IAccessibleDocument {

	private DStackCreator creator;
	private String sourceFileLocation = null;
	List inputElements = null;
	IFile isourcefile = null;
	String psourcefile = null;
	int tabWidth;
	private String acc_text = "";

	public class Interval
	{
		public int startLine = 0;
		public int endline = 0;
		public String styleofinterval = null;
	}
	/**
	 * Return AS view based on tab width pref
	 */
	public DDocument buildDocument(int tab) {
		// Each build starts from a fresh creator and accessibility text, and the DDocument is
		// pushed so that later adds go into it.
		tabWidth= tab;
		acc_text = "";
		creator = new DStackCreator();
		creator.push(new DDocument(256));
		if (isourcefile != null)
		{
			try{
				showSourceFile(new BufferedReader(new InputStreamReader(isourcefile.getContents())));
			}
			catch(Exception e)
			{
				// If reading the workspace file throws, the document is returned with its title
				// and any lines already added, but without the alignment and Default style of the
				// normal path.
				DDocument doc = (DDocument)creator.get();
        		doc.setTitle(LLCResourceText.getString("STR_ASV_TITLE"));
        		 // acc_text is reset at the start of every build.
        		 acc_text += LLCResourceText.getString("STR_ASV_TITLE");
        		creator.pop();
        		creator = null;
        		return doc;
			}
		}
		else
		{	
			try{
				// getSource reports load failures as RuntimeException, which the catch below turns
				// into the same fallback document.
				showSourceFile(getSource());}
			
			catch(RuntimeException e)
			{
				DDocument doc = (DDocument)creator.get();
        		doc.setTitle(LLCResourceText.getString("STR_ASV_TITLE"));
        		acc_text += LLCResourceText.getString("STR_ASV_TITLE");
        		creator.pop();
        		creator = null;
        		return doc;
			}
		}
		
        DDocument doc = (DDocument)creator.get();
        doc.setAlignment(256);
        doc.setTitle(LLCResourceText.getString("STR_ASV_TITLE"));
        
        acc_text += LLCResourceText.getString("STR_ASV_TITLE");
        
        creator.pop();
        creator = null;
        // Styles the whole document with the first registered Default style, which
        // ASBaseViewer.setDocument also reads for its background colour.
        doc.setStyle(LineLevelCoveragePlugin.getCurrentSourceStyles().getFirstStyle("Default"));
        return doc;
		
	}

	private BufferedReader getSource() {
		BufferedReader bufferedReader= null;
		try {
			Class cl = getClass();
			if (isourcefile != null) {
				// In this branch the text comes from a class-path resource named by
				// setSourceFileLocation, not from the IFile itself.
				InputStream input = cl.getResourceAsStream(sourceFileLocation);
				InputStreamReader inputStreamReader = new InputStreamReader(input);
				bufferedReader= new BufferedReader(inputStreamReader);
			}
			else if (psourcefile != null) {
				bufferedReader= new BufferedReader(new FileReader(new File(psourcefile)));
			}
		} catch (Throwable th) {
			String msg = "";
			if (isourcefile != null) {
				msg = "LLC: Cannot load "+sourceFileLocation+" file";
			}
			else if (psourcefile != null) {
				msg = "LLC: Cannot load "+psourcefile+" file";
			}
			throw new RuntimeException(msg);
		}
		return bufferedReader;
	}

	private int maxLine = 0;
	
	private List linelist = null;
    private void showSourceFile(BufferedReader is) {
		// Read back that point for the source
		List fileInfo = LLCData.getSourceInfoList(inputElements.toArray());
		if ((fileInfo == null) || (fileInfo.size() == 0) || (fileInfo.get(0) == null)) {
			// This really shouldn't happen but let's make sure before continuing
			closeQuietly(is);
			return;
		}
		List sia = (List)fileInfo.get(0);
       
 
        List lbInfoArray = new ArrayList();
        DStyleRegistry styles = LineLevelCoveragePlugin.getCurrentSourceStyles();
        // Collects the non-empty line-data lists of every entry that carries them; the first list
        // drives the line lookup, and all of them are consulted for hits.
        for (int i=0; i < sia.size(); i++) {
        	if ((sia.get(i) != null) &&
        		(sia.get(i) instanceof TRCSourceInfoWithLLData)) {
        	
        	
        		
        		EList q_lineData = ((TRCSourceInfoWithLLData)sia.get(i)).getLLDatas();
        		if ((q_lineData != null) && (q_lineData.size() > 0)) {
        			// Add this in to the list
        			lbInfoArray.add(q_lineData);
        		}
        	}
        }

        // This preference decides whether each line gets a status icon with a tooltip in front of
        // its text.
        boolean showLeftBar = LineLevelCoveragePlugin.getDefault().getPreferenceStore().getBoolean("ASV_SHOW_LEFT_BAR");
        
        
		try{
			// lineCount and maxLine both hold the 1-based number of the current line while it is
			// processed.
			int lineCount = 1;
			maxLine = 0;
			linelist = new ArrayList();
			Interval interval = null;
			
			
		
			while (true) {
				String nextLine = is.readLine();
				// At end of file the open interval is flushed so that the last run is recorded.
				if (nextLine == null) {
					if (interval != null) {
						linelist.add(interval);
						interval = null;
					}
					is.close();
					break;
				}

	        	maxLine++;
			
				int fileIndex = 0, hitIndex = 0;
				hitIndex = 0;
				EList thisQLLData = null;
				EList mainLineData = null;
				boolean found_in_file = false, notFoundInEntry = false; 
				
				thisQLLData = (lbInfoArray.size() > 0) ? (EList)lbInfoArray.get(0) : null;
				mainLineData = thisQLLData;
				
				if (thisQLLData != null) {	//There is at least one line data.
					fileIndex = 0;
					found_in_file = false;
					// Searches each coverage entry's line table for the current line and stops a
					// table at the first larger number, so tables are taken as ascending;
					// fileIndex and hitIndex keep the position of the first match.
					while (fileIndex < mainLineData.size()) {
						TRCLineCoverageData classLineData = (TRCLineCoverageData)mainLineData.get(fileIndex);
						int[] lines = classLineData.getLineTable();
						hitIndex = 0;
						notFoundInEntry = true;
						for (; hitIndex < lines.length; hitIndex++) {
							if (lines[hitIndex] == lineCount) {
								found_in_file = true;
								notFoundInEntry = false;
								break;
							}
							else if (lines[hitIndex] >= lineCount) {
								break;
							}
						} // end of for hitIndex for lines.
						if (notFoundInEntry == false) {
							break;
						}
						fileIndex++;
						hitIndex = 0;
					} // end while calling for each q_lineData in this file.
				}	
				// If we found one,check whether it is partial-covered, completely statements covered, or partial coverage statements covered
				if (found_in_file == true) {
					// hasHit means some entry for the line was hit in any list; noHit stays true
					// unless one list hits the line with no missed entry.
					boolean hasHit = false;
					boolean noHit = true; 
					
					// Check for all lineData.
					for (int j = 0; j < lbInfoArray.size(); j++) {
						List q_lineData = (List)lbInfoArray.get(j);
						// Reads the same fileIndex in every list, so each list must hold entries
						// laid out like the first one.
						boolean[] hits = ((TRCLineCoverageData)q_lineData.get(fileIndex)).getHitTable();
						int[] lines = ((TRCLineCoverageData)q_lineData.get(fileIndex)).getLineTable();
						boolean fallTrough = false;

						// All line data hit table for line.
						for (int i = hitIndex; i < hits.length; i++) {
							if (lines[i] == lines[hitIndex]) {
								if (hits[i]) {
									hasHit = true;
								} else {
									fallTrough = true;
								}
							} else {
								break;
							}
						}
						if (hasHit == true && fallTrough == false) {
							noHit = false;
							break;
						}
					}
										
					// At this point, we know whether this line has any hits, and whether
					// some line data covers it without a miss.
					if (hasHit == true) {
						// The line was hit somewhere but never fully within one list, so it counts
						// as partially covered.
						if (noHit == true) {
							
							
							// Extends the open interval when its style matches; otherwise it
							// closes that interval and starts a new one at this line.
							if (interval == null)
			            	{
			            		interval = new Interval();
			            		interval.startLine = maxLine;
			            		interval.endline = maxLine;
			                	interval.styleofinterval = "Partially covered";
			            	}
			            	else
			            	{
			            		if (interval.styleofinterval.equals("Partially covered"))
			            			interval.endline = maxLine;
			            		else
			            		{
			            			linelist.add(interval);
			            			interval = new Interval();
			            			interval.startLine = maxLine;
			            			interval.endline = maxLine;
			                		interval.styleofinterval = "Partially covered";
			            		}
			            		
			            	}
							
							if(showLeftBar){	
								// The popup and the link share the id mytooltip plus the line
								// number, which ties the icon to its tooltip text.
								DPopup tltip_popmatext = new DPopup("mytooltip"+lineCount);
								DText x = new DText(LLCResourceText.getString("STR_LINESTATUS") + " " + lineCount+", "+LLCResourceText.getString("STR_PARTIALLYCOVERED")+", "+nextLine);
								tltip_popmatext.addChild(x);
								creator.add(tltip_popmatext);
								
								
								DLink w = new DLink("jscrib-tooltip","mytooltip"+lineCount);
								URL imgURL = LLCResourceImages.makeIconFileURL("obj16", "partially_covered_obj.gif");
								// FileLocator.toFileURL can throw IOException, which leaves the
								// loop through the catch below and cuts the document off at this
								// line.
								w.addChild(new DImage(FileLocator.toFileURL(imgURL).getPath()));
								creator.add(w);
							}
							createDTextForLine(nextLine);
							List styleList = styles.getStyles("Partially covered");
							// creator.getLast() is the DText just added, so only the line text
							// gets the coverage style, not the icon.
							if (styleList.size() > 0)
								creator.getLast().setStyle((IDStyle)styleList.get(0));

						} else {
							
							if (interval == null)
			            	{
			            		interval = new Interval();
			            		interval.startLine = maxLine;
			            		interval.endline = maxLine;
			                	interval.styleofinterval = "Covered";
			            	}
			            	else
			            	{
			            		if (interval.styleofinterval.equals("Covered"))
			            			interval.endline = maxLine;
			            		else
			            		{
			            			linelist.add(interval);
			            			interval = new Interval();
			            			interval.startLine = maxLine;
			            			interval.endline = maxLine;
			                		interval.styleofinterval = "Covered";
			            		}
			            		
			            	}
							if(showLeftBar){
								DPopup tltip_popfull = new DPopup("mytooltip"+lineCount);
								DText y = new DText(LLCResourceText.getString("STR_LINESTATUS") + " " + lineCount+", "+LLCResourceText.getString("STR_FULLYCOVERED")+", "+nextLine);
								tltip_popfull.addChild(y);
								creator.add(tltip_popfull);
								
								DLink z = new DLink("jscrib-tooltip","mytooltip"+lineCount);
								URL imgURL = LLCResourceImages.makeIconFileURL("obj16", "covered_obj.gif");
								z.addChild(new DImage(FileLocator.toFileURL(imgURL).getPath()));
								creator.add(z);
							}
							createDTextForLine(nextLine);
							List styleList = styles.getStyles("Covered");
							if (styleList.size() > 0)
								creator.getLast().setStyle((IDStyle)styleList.get(0));
						}				
					} else {
						// The line is in the tables but was never hit, so it counts as uncovered.
						if (interval == null)
		            	{
		            		interval = new Interval();
		            		interval.startLine = maxLine;
		            		interval.endline = maxLine;
		                	interval.styleofinterval = "Uncovered";
		            	}
		            	else
		            	{
		            		if (interval.styleofinterval.equals("Uncovered"))
		            			interval.endline = maxLine;
		            		else
		            		{
		            			linelist.add(interval);
		            			interval = new Interval();
		            			interval.startLine = maxLine;
		            			interval.endline = maxLine;
		                		interval.styleofinterval = "Uncovered";
		            		}
		            		
		            	}
						if(showLeftBar){
							DPopup tltip_popun = new DPopup("mytooltip"+lineCount);
							DText z = new DText(LLCResourceText.getString("STR_LINESTATUS") + " " + lineCount+", "+LLCResourceText.getString("STR_UNCOVERED")+", "+nextLine);
							tltip_popun.addChild(z);
							creator.add(tltip_popun);
							
							DLink w = new DLink("jscrib-tooltip","mytooltip"+lineCount);
							URL imgURL = LLCResourceImages.makeIconFileURL("obj16", "uncovered_obj.gif");
							w.addChild(new DImage(FileLocator.toFileURL(imgURL).getPath()));
							creator.add(w);
						}
						createDTextForLine(nextLine);
						List styleList = styles.getStyles("Uncovered");
						if (styleList.size() > 0)
							creator.getLast().setStyle((IDStyle)styleList.get(0));
											
					}
				} else {
					// Add plain default text
					if (interval != null)
					{
						// A line without coverage data ends the current run, and plain lines are
						// never recorded in linelist.
						linelist.add(interval);
	            		interval = null;
					}
					
					if(showLeftBar){
						DPopup tltip_pop = new DPopup("mytooltip"+lineCount);
						DText x = new DText(LLCResourceText.getString("STR_LINESTATUS") + " " + lineCount+", "+LLCResourceText.getString("STR_NOCOVERAGE")+", "+nextLine);
						tltip_pop.addChild(x);
						creator.add(tltip_pop);
						
						DLink y = new DLink("jscrib-tooltip","mytooltip"+lineCount);
						URL imgURL = LLCResourceImages.makeIconFileURL("obj16", "default_as_obj.gif");
						y.addChild(new DImage(FileLocator.toFileURL(imgURL).getPath()));
						creator.add(y);
					}
					// An empty plain line becomes one space so that its row still has text.
					if(nextLine.equals("")){
						nextLine = " "; //a blank line gets a single space
					}
					createDTextForLine(nextLine);
					List styleList = styles.getStyles("Default");
					if (styleList.size() > 0)
						creator.getLast().setStyle((IDStyle)styleList.get(0));
					
				}
				lineCount++;
			}
		} catch (IOException e) {
			// Read errors are only printed, and the lines added so far stay in the document.
			e.printStackTrace();
		} finally {
			// After the explicit close at end of file, closing again has no further effect.
			closeQuietly(is);
		}
	}

	private void createDTextForLine(String line) {
		String displayLine = dealWithTabs(line);
				
		// Each line ends with a newline so that it forms its own row.
		DText text =  new DText(displayLine+"\n");
		creator.add(text);
	}

	private void closeQuietly(BufferedReader reader) {
		if (reader == null)
			return;
		try {
			reader.close();
		} catch (IOException e) {
			// nothing more to do
		}
	}

	private String dealWithTabs(String line) {
		String displayLine = "";
		char ch;
		int j, nChars, xpos = 0;

		nChars = line.length();
		for (j = 0; j < nChars; j++) {
			ch = line.charAt(j);
			if (ch != '\t') {
				displayLine += ch;
				xpos++;
			} else {
				// Pads to the next multiple of tabWidth; with width 4, "ab\tc" becomes "ab", two
				// spaces, then "c".
				int spacesToDo = tabWidth - (xpos % tabWidth);
				while (spacesToDo > 0) {
					displayLine += ' ';
					xpos++;
					spacesToDo--;
				}
			}
		}
		return displayLine;
	}


	public void setSourceFileLocation(String sourceFileLocation) {
		this.sourceFileLocation = sourceFileLocation;
	}	
	/**
	 * An empty list or a null first element still stores the list but leaves the source file
	 * unset.
	 */
	public void setInputElements(List items, IFile sourcefile) {
		inputElements = items;
		if ((inputElements == null) || (inputElements.size() == 0) || (inputElements.get(0) == null)) {
			// This really shouldn't happen but let's make sure before continuing
			return;
		}
		isourcefile = sourcefile;
	}
	
	/**
	 * This is the path variant; buildDocument uses the path only when no IFile was set.
	 */
	public void setInputElements(List items, String sourcefile) {
		inputElements = items;
		if ((inputElements == null) || (inputElements.size() == 0) || (inputElements.get(0) == null)) {
			// This really shouldn't happen but let's make sure before continuing
			return;
		}
		psourcefile = sourcefile;
	}
 
	public int getMaxLine() {
		return maxLine;
	}
	
	/**
	 * Stays null until the first walk of a source file begins.
	 */
	public List getLinelist(){
		return linelist;
	}
	/**
	 * Holds only the document title after a build.
	 */
	public String getAccessibleText(){
		return acc_text ;
	}
	

}
