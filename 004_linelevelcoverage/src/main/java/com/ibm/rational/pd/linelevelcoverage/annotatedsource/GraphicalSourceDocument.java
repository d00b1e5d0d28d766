/*
 * Builds a rich DDocument report of line-level coverage for trace-model input and, in parallel, a
 * plain-text rendering of the same content in acc_text for getAccessibleText. Input set through
 * setInputElements is either a list whose first element is a TRCClass, which yields a class title,
 * run information, a class pie chart and then one section per method group, or any other list,
 * which is treated as one method group. Each section holds a title, a pie chart of covered,
 * partially covered and uncovered lines, and a table with one row per source line. Content is
 * assembled on a DStackCreator through paired push and pop calls, so every push must be matched
 * before the final DDocument is taken off the stack.
 */
package com.ibm.rational.pd.linelevelcoverage.annotatedsource;

import com.ibm.rational.jscrib.core.DAxis;
import com.ibm.rational.jscrib.core.DCell;
import com.ibm.rational.jscrib.core.DCellText;
import com.ibm.rational.jscrib.core.DColor;
import com.ibm.rational.jscrib.core.DDocument;
import com.ibm.rational.jscrib.core.DGraphic;
import com.ibm.rational.jscrib.core.DImage;
import com.ibm.rational.jscrib.core.DParagraph;
import com.ibm.rational.jscrib.core.DRow;
import com.ibm.rational.jscrib.core.DStyleRegistry;
import com.ibm.rational.jscrib.core.DTable;
import com.ibm.rational.jscrib.core.DText;
import com.ibm.rational.jscrib.core.DTitle;
import com.ibm.rational.jscrib.core.IDItem;
import com.ibm.rational.jscrib.core.IDStyle;
import com.ibm.rational.jscrib.tools.DChartCreator;
import com.ibm.rational.jscrib.tools.DStackCreator;
import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceImages;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceText;
import com.ibm.rational.pd.linelevelcoverage.internal.model.LLCData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.trace.ui.internal.util.TString;

public class GraphicalSourceDocument implements IAccessibleDocument {
	private DStackCreator creator;
	/**
	 * Row and header styles are read once when the class initializes, unlike the styles fetched
	 * from the registry during each build; cell styles the table header, and cell_r, cell_g and
	 * cell_o style uncovered, covered and partially covered rows.
	 */
	private static IDStyle cell = LineLevelCoveragePlugin.getCurrentGraphicStyles()
			.getFirstStyle("Table Heading");
	private static IDStyle cell_r = LineLevelCoveragePlugin.getCurrentGraphicStyles().getFirstStyle(
			"Uncovered Cell");
	private static IDStyle cell_g = LineLevelCoveragePlugin.getCurrentGraphicStyles().getFirstStyle(
			"Covered Cell");
	private static IDStyle cell_o = LineLevelCoveragePlugin.getCurrentGraphicStyles().getFirstStyle(
			"Partially Covered Cell");

	/**
	 * Every buildDocument call starts this text again.
	 */
	private String acc_text = "";
	/**
	 * Holds either TRCClass elements or one group of TRCMethod objects; buildDocument returns null
	 * while this is still null.
	 */
	List inputElements = null;
	public void setInputElements(List inputElements){
		this.inputElements = inputElements;
	}
	
	/**
	 * Rebuilds both the document and acc_text from scratch on every call, using a fresh
	 * DStackCreator.
	 */
	public DDocument buildDocument() {
		
		if(inputElements == null) {
			return null;
		}
		
		acc_text = "";
		creator = new DStackCreator();
		creator.push(new DDocument());
		List classes = null;
		Object object = null;
		List methods = null;
		// Only the first element decides the mode, so an empty list fails here with an
		// IndexOutOfBoundsException from get(0).
		if (inputElements.get(0) instanceof TRCClass) {
			// Each entry of methods is itself a List of TRCMethod treated as one method (see the
			// cast in the loop below); wrapping the whole input in the else branch makes that loop
			// run exactly once.
			methods = LLCData.getMethodsForClasses(inputElements.toArray());
			classes = inputElements;
		} else {
			methods = new ArrayList();
			methods.add(inputElements);
		}
		// Index 0, 1 and 2 match the order of the slice values and legend labels passed to
		// PieChart: covered, partially covered, uncovered.
		DChartCreator.IPalette palette = new DChartCreator.IPalette() {
			public int getNumColors() {
				return 3;
			}

			public DColor getColor(int p_index) {
				DColor color = null;

				Object object = null;
				DStyleRegistry styleRegistry = LineLevelCoveragePlugin.getCurrentGraphicStyles();
				switch (p_index) {
				case 0:
					color = (DColor) styleRegistry.getFirstStyle("Covered").getBackColor();

					break;
				case 1:
					color = (DColor) styleRegistry.getFirstStyle("Partially covered")
							.getBackColor();

					break;
				case 2:
					color = (DColor) styleRegistry.getFirstStyle("Uncovered").getBackColor();
					break;
				default:
					color = (DColor) styleRegistry.getFirstStyle("Default").getBackColor();
					break;
				}

				return color;
			}
		};
		DStyleRegistry styleRegistry = LineLevelCoveragePlugin.getCurrentGraphicStyles();
		int coveredLines = 0;
		int unCoveredLines = 0;
		int totalLines = 0;
		// Counts are summed over all classes; if LLCData throws, counts assigned before the
		// failure keep their values and the rest stay 0, and a totalLines of 0 leads to the
		// not-loaded branch.
		if (classes != null) {
			try {
				Object[] data = classes.toArray();
				coveredLines = LLCData.getCoveredLines(data);
				unCoveredLines = LLCData.getUnCoveredLines(data);
				totalLines = LLCData.getTotalLines(data);
			} catch (Exception exception) {
			}
		}

		if (classes != null) {

			creator.push(new DParagraph(36));
			// Only the first class's name appears in the title and the chart caption, even when
			// several classes are given.
			creator.push(new DText(" " + LLCResourceText.getString("STR_CLASS") + " "
					+ ((TRCClass) classes.get(0)).getName() + "\n\n"));
			acc_text = acc_text + " " + LLCResourceText.getString("STR_CLASS") + " "
					+ ((TRCClass) classes.get(0)).getName() + ". ";
			creator.get().setStyle(styleRegistry.getFirstStyle("Global Title"));
			creator.pop();
			creator.pop();
			// When the run-information paragraph has more than one child, its first two children
			// are read as DText and copied into acc_text.
			DParagraph paragraph = DocumentTools.getRunInformation(inputElements);
			creator.push(paragraph);
			creator.get().setStyle(styleRegistry.getFirstStyle("Default"));
			if(paragraph != null){
				if(paragraph.getChildCount()>1){
					DText del_p = (DText)paragraph.getFirstChild(); 
					acc_text = acc_text + del_p.getText() + ". " + ((DText)(del_p).getNext()).getText();
				}
			}
			creator.pop();

			if (totalLines > 0) {
				creator.push(new DParagraph(1));
				creator.pop();
				creator.get().setStyle(styleRegistry.getFirstStyle("Default"));
				// Partially covered lines are what remains after covered and uncovered; for
				// example 20 total, 12 covered and 5 uncovered give 3.
				int partiallyCoveredLines = totalLines - coveredLines - unCoveredLines;
				DGraphic chart = DChartCreator.PieChart(((TRCClass) classes.get(0)).getName()
						+ " " + LLCResourceText.getString("STR_CLASS_CHART_TITLE"),
						new String[] { LLCResourceText.getString("STR_DOC_SD_LEGEND_COV"),
								LLCResourceText.getString("STR_DOC_SD_LEGEND_PCOV"),
								LLCResourceText.getString("STR_DOC_SD_LEGEND_UCOV") },
						new double[] { coveredLines, partiallyCoveredLines, unCoveredLines },
						true, palette);
				acc_text = acc_text+" "+LLCResourceText.getString("STR_GRAPHDESCR")+" "+coveredLines+" "+
				LLCResourceText.getString("STR_GRAPHCOV");
				acc_text = acc_text+" "+LLCResourceText.getString("STR_GRAPHDESCR")+" "+partiallyCoveredLines+" "+
				LLCResourceText.getString("STR_GRAPHPARCOV");
				acc_text = acc_text+" "+LLCResourceText.getString("STR_GRAPHDESCR")+" "+unCoveredLines+" "+
				LLCResourceText.getString("STR_GRAPHUNCOV");

				chart.setStyle(styleRegistry.getFirstStyle("Title Second Level"));
				// Every child of the chart is visited once: axes take the Default style outright,
				// while other children keep their own style object and only take the Default font.
				IDItem current = chart.getFirstChild();
				if(current instanceof DAxis){
					current.setStyle(styleRegistry.getFirstStyle("Default"));
				}else{
					IDStyle dstyle1 = (IDStyle)(current.getStyle());
					dstyle1.setFont(styleRegistry.getFirstStyle("Default").getFont());
					current.setStyle(dstyle1);
				}
				for(int i=1; i<chart.getChildCount(); i++){
					current=current.getNext();
					if(current instanceof DAxis){
						current.setStyle(styleRegistry.getFirstStyle("Default"));
					}else{
						IDStyle dstyle = (IDStyle)(current.getStyle());
						dstyle.setFont(styleRegistry.getFirstStyle("Default").getFont());
						current.setStyle(dstyle);
					}
				} 
				chart.setWidthScale(0.8f);
				chart.setHeightScale(0.5f);
				creator.push(chart);
				creator.pop();
			} else {
				// With no lines counted, an uncovered icon and a not-loaded message replace the
				// chart; if the icon cannot be resolved, the message is still added without it.
				creator.push(new DParagraph());
				creator.add(new DText("\n\n"));
				DImage image = null;
				try {
					URL url = LLCResourceImages.makeIconFileURL("obj16","uncovered_obj.gif");
					image = new DImage(FileLocator.toFileURL(url).getPath());
				} catch (final MalformedURLException e) {
					e.printStackTrace();
				} catch (final IOException io_e) {
					io_e.printStackTrace();
				} 
				if (image != null){
					creator.add(image);
				}
				creator.add(new DText(LLCResourceText.getString("STR_CLASS_NOT_LOADED"))).setStyle(LineLevelCoveragePlugin.getCurrentGraphicStyles().getFirstStyle("Uncovered Cell"));	
				creator.pop();
				
			}
		}

		// In class mode, method sections are skipped entirely when the class totals are not
		// positive.
		if ((classes == null) || (totalLines > 0)) {

			for (int j = 0; j < methods.size(); j++) {

				// The first method of the group supplies the name, signature and link target; if
				// LLCData throws here, the counts keep the values from the previous group or from
				// the class totals.
				List sameMethods = (List) methods.get(j);
				Object[] data = sameMethods.toArray();
				try {
					coveredLines = LLCData.getCoveredLines(data);
					unCoveredLines = LLCData.getUnCoveredLines(data);
					totalLines = LLCData.getTotalLines(data);
				} catch (Exception exception) {
					
				}

				// In method mode each group gets a level-style paragraph heading followed by run
				// information; in class mode it gets a DTitle nested under the class content.
				if (classes == null) {
					creator.push(new DParagraph(36));

					creator.push(new DText(" " + LLCResourceText.getString("STR_METHOD") + " "
							+ ((TRCMethod) sameMethods.get(0)).getName()
							+ ((TRCMethod) sameMethods.get(0)).getSignature() + "\n\n"));
					acc_text = acc_text + " " + LLCResourceText.getString("STR_METHOD") + " "
							+ ((TRCMethod) sameMethods.get(0)).getName()
							+ ((TRCMethod) sameMethods.get(0)).getSignature() + ". ";
					creator.get().setStyle(styleRegistry.getFirstStyle("Title First Level"));
					creator.pop();
					
					creator.pop();
					DParagraph paragraph = DocumentTools.getRunInformation(inputElements);
					creator.push(paragraph);					
					if(paragraph != null){
						if(paragraph.getChildCount()>1){
							DText del_p = (DText)paragraph.getFirstChild(); 
							acc_text = acc_text + del_p.getText() + ". " + ((DText)(del_p).getNext()).getText();
						}
					}					
					creator.pop();
				} else {					
					creator.push(new DTitle(1));
					creator.get().setStyle(styleRegistry.getFirstStyle("Title First Level"));
					creator.push(new DText(" " + LLCResourceText.getString("STR_METHOD") + " "
							+ ((TRCMethod) sameMethods.get(0)).getName()
							+ ((TRCMethod) sameMethods.get(0)).getSignature()));
					acc_text = acc_text + " " + LLCResourceText.getString("STR_METHOD") + " "
					+ ((TRCMethod) sameMethods.get(0)).getName()
					+ ((TRCMethod) sameMethods.get(0)).getSignature() + ". ";
					creator.pop();
					creator.pop();
				}
				// This paragraph stays open for the chart and table and is closed by the pop after
				// the trailing blank text, or by the second pop in the no-data branch.
				creator.push(new DParagraph(36));
				if (LLCData.containsLLCData(sameMethods) == false) {
					creator.push(new DText(LLCResourceText.getString("STR_NO_DATA_FOR_METHOD")));
					acc_text = acc_text + LLCResourceText.getString("STR_NO_DATA_FOR_METHOD")+". ";
							
					creator.pop();
					creator.pop();
				} else {
					// When data exists but totalLines is 0, the section gets only the trailing
					// blank text.
					if (totalLines > 0) {

						int partiallyCoveredLines = totalLines - coveredLines - unCoveredLines;
						DGraphic chart1 = DChartCreator.PieChart("", new String[] {
								LLCResourceText.getString("STR_DOC_SD_LEGEND_COV"),
								LLCResourceText.getString("STR_DOC_SD_LEGEND_PCOV"),
								LLCResourceText.getString("STR_DOC_SD_LEGEND_UCOV") },
								new double[] { coveredLines, partiallyCoveredLines,
										unCoveredLines }, true, palette);
						acc_text = acc_text+" "+LLCResourceText.getString("STR_GRAPHDESCR")+" "+coveredLines+" "+
						LLCResourceText.getString("STR_GRAPHCOV");
						acc_text = acc_text+" "+LLCResourceText.getString("STR_GRAPHDESCR")+" "+partiallyCoveredLines+" "+
						LLCResourceText.getString("STR_GRAPHPARCOV");
						acc_text = acc_text+" "+LLCResourceText.getString("STR_GRAPHDESCR")+" "+unCoveredLines+" "+
						LLCResourceText.getString("STR_GRAPHUNCOV");
						
						chart1.setWidthScale(0.8f);
						chart1.setHeightScale(0.4f);
						creator.push(chart1);
						creator.pop();

						DTable tab = new DTable();
						// The five fractions sum to 1.0 (0.12 + 4 × 0.22) and cover the icon,
						// line, covered count, total count and percentage columns.
						float[] float_1 = new float[] { 0.12f, 0.22f, 0.22f, 0.22f, 0.22f };
						tab.setColumnWidth(float_1);
						DRow initialrow = new DRow();
						initialrow.setStyle(cell);
						
						DCell initialCell = new DCell();
						initialrow.addChild(initialCell);
						DCellText text_1 = new DCellText(LLCResourceText.getString("STR_GRAPH_TABLE_LINE"));
						
						// Each insertChild uses the previously added header cell as its anchor,
						// chaining the headers after the blank icon column.
						initialrow.insertChild(text_1, initialCell);
						DCellText cell_1 = text_1;
						
						
						DCellText text_11 = new DCellText(LLCResourceText.getString("STR_GRAPH_TABLE_COV_NB"));

						initialrow.insertChild(text_11, cell_1);
						cell_1 = text_11;
						DCellText text_12 = new DCellText(
								LLCResourceText.getString("STR_GRAPH_TABLE_TOTAL_NB"));
						initialrow.insertChild(text_12, cell_1);
						cell_1 = text_12;
						DCellText text_13 = new DCellText(
								LLCResourceText.getString("STR_GRAPH_TABLE_PERCENT"));
						initialrow.insertChild(text_13, cell_1);

						tab.addChild(initialrow);
						//end header
						
						acc_text = acc_text+LLCResourceText.getString("STR_TABLEHEAD")+" "+
						LLCResourceText.getString("STR_GRAPH_TABLE_LINE")+", "+
						LLCResourceText.getString("STR_GRAPH_TABLE_COV_NB")+", "+
						LLCResourceText.getString("STR_GRAPH_TABLE_TOTAL_NB")+", "+
						LLCResourceText.getString("STR_GRAPH_TABLE_PERCENT")+". ";
						
						// Keys are Integer line numbers (sortCollection casts them); each value is
						// an int[] whose [0] is the covered count, [1] the total count and [2] the
						// line number shown and linked.
						HashMap list_lines = LLCData.getCoveragebyLine(data);
						Collection collection1 = sortCollection(list_lines.keySet());
						for (int i = 0; i < collection1.size(); i++) {

							int[] array1 = (int[]) list_lines.get(collection1.toArray()[i]);
							// The ratio picks the row style and icon; for example 3 of 4 gives
							// 0.75, a partially covered row, while a total of 0 gives NaN or
							// Infinity, which falls through to the default icon with no row style.
							double dcool = (double) (array1[0])/(double) (array1[1]);
							DRow row_ = new DRow();
							// The coverage wording is replaced only after its icon loads, so a
							// failed icon lookup leaves the not-covered wording in acc_text.
							String coverage_info = LLCResourceText.getString("STR_TABLENOCOV")+" ";
							DImage image = null;
							if (dcool == 1.0){
								row_.setStyle(cell_g);
								try {
									URL url = LLCResourceImages.makeIconFileURL("obj16","covered_obj.gif");
									image = new DImage(FileLocator.toFileURL(url).getPath());
									coverage_info = LLCResourceText.getString("STR_TABLECOV")+" ";
								} catch (final MalformedURLException e) {
									e.printStackTrace();
								} catch (final Exception exc) {
									exc.printStackTrace();	
								}
							}
							else if (dcool == 0.0){
								row_.setStyle(cell_r);
								try {
									URL url = LLCResourceImages.makeIconFileURL("obj16","uncovered_obj.gif");
									image = new DImage(FileLocator.toFileURL(url).getPath());
									coverage_info = LLCResourceText.getString("STR_TABLEUNCOV")+" ";
								} catch (final MalformedURLException e) {
									e.printStackTrace();
								} catch (final IOException e_) {
									e_.printStackTrace();	
								}
							}
							else if ((dcool > 0.0) && (dcool < 1.0))	{
								row_.setStyle(cell_o);
								try {
									URL url = LLCResourceImages.makeIconFileURL("obj16","partially_covered_obj.gif");
									image = new DImage(FileLocator.toFileURL(url).getPath());
									coverage_info = LLCResourceText.getString("STR_TABLEPACOV")+" ";
								} catch (final MalformedURLException e) {
									e.printStackTrace();
								} catch (final Exception exc) {
									exc.printStackTrace();	
								}
							}else{
								try {
									URL url = LLCResourceImages.makeIconFileURL("obj16","default_as_obj.gif");
									image = new DImage(FileLocator.toFileURL(url).getPath());
								} catch (final MalformedURLException e) {
									e.printStackTrace();
								} catch (final Exception exc) {
									exc.printStackTrace();	
								}
							}
							DCell cell_0 = new DCell();
							
							cell_0.setAlignment(36);
							cell_0.addChild(image);
							row_.addChild(cell_0);
							DCell html_link = new DCell();
							// The line number is wrapped in an ASDMethodLineLink tied to the
							// group's first method and that line.
							ASDMethodLineLink link = new ASDMethodLineLink((TRCMethod)sameMethods.get(0),array1[2]);
							html_link.addChild(link);
							link.addChild(new DText(Integer.toString(array1[2])));
							row_.insertChild(html_link, cell_0);
							DCellText cell_00 = new DCellText(Integer.toString(array1[0]));
							// Each cell is inserted after the one before it, giving the same
							// column order as the header row.
							row_.insertChild(cell_00, html_link);
							DCellText cell_000 = new DCellText(Integer.toString(array1[1]));
							row_.insertChild(cell_000, cell_00);
							DCellText cell_0000 = new DCellText(
									TString.formatAsPercentage(dcool));
							row_.insertChild(cell_0000, cell_000);

							if (dcool == 1.0){
								row_.setStyle(cell_g);
							}
							else if (dcool == 0.0){
								row_.setStyle(cell_r);
							}
							else if ((dcool > 0.0) && (dcool < 1.0)){
								row_.setStyle(cell_o);
							}
							// Row numbers in acc_text come from i and therefore start at 0.
							tab.addChild(row_);
							//Accessible Text
							acc_text = acc_text+LLCResourceText.getString("STR_TABLEROW")+" "+String.valueOf(i)+". "+
							coverage_info+
							array1[2]+" "+LLCResourceText.getString("STR_GRAPH_TABLE_LINE")+", "+
							array1[0]+" "+LLCResourceText.getString("STR_GRAPH_TABLE_COV_NB")+", "+
							array1[1]+" "+LLCResourceText.getString("STR_GRAPH_TABLE_TOTAL_NB")+", "+
							TString.formatAsPercentage(dcool)+" "+LLCResourceText.getString("STR_GRAPH_TABLE_PERCENT")+". ";
						}

						// The table is appended inside the method paragraph opened above, after
						// its chart.
						creator.add(tab);
					}
					creator.add(new DText("\n\n"));
					creator.pop();
				}
			}			
		}

		// After every matched pop, the DDocument pushed at the start is the top of the stack; the
		// final pop empties it and creator is dropped.
		DDocument ddocument = (DDocument) creator.get();
		ddocument.setTitle(LLCResourceText.getString("STR_GRAPHICALSOURCE_TITLE"));
		creator.pop();
		creator = null;
		ddocument.setStyle(LineLevelCoveragePlugin.getCurrentGraphicStyles().getFirstStyle("Default"));
		return ddocument;
	}
	
	/**
	 * Returns the text of the last completed build; it is empty before any build and is left
	 * unchanged when buildDocument returns null early, because the reset comes after the null
	 * check.
	 */
	public String getAccessibleText(){
		return acc_text;
	}
	
	// Insertion sort of the line numbers in ascending order
	private List sortCollection(Collection myCollection){

		// Elements must be Integer or a ClassCastException is thrown; the keys come from a
		// HashMap, whose iteration order is not sorted, hence the sort.
		List mySortedList = new ArrayList(myCollection.size());
		if (myCollection.size() == 0)
			return mySortedList;
		mySortedList.add(0,myCollection.toArray()[0]);
		// Each key is compared against the sorted list from its end backward and inserted just
		// after the first entry not greater than it, so equal keys keep arrival order; for example
		// 7, 3, 9 gives [7], then [3, 7], then [3, 7, 9].
		for(int i=1;i < myCollection.size();i++){
			Object a = myCollection.toArray()[i];
			int tmp = ((Integer)a).intValue();
			boolean flag = false;
			// j starts at i, which equals the sorted list's current size, so the first comparison
			// is against its last entry.
			for(int j=i; j > 0; j--){
				if (tmp >= ((Integer)mySortedList.get(j-1)).intValue()){
					mySortedList.add(j,a);
					flag = true;
					break;
				}
			}
			// No entry was less than or equal to the key, so it becomes the new smallest and goes
			// to the front.
			if (flag == false){
				mySortedList.add(0,a);
			}
		}
		return mySortedList;	
	}
}
