/*
 * Shows the details of one call-graph node on a page with three tables: a node table of eight rows
 * (method, calls, base, cumulative, average, min and max time, source file), a callers table with
 * a pie chart, and a callees table with a pie chart. The constructor registers a listener that
 * maps integer graph event codes to clearing, refocusing, refreshing or rehighlighting the page.
 * createControl must run first: it fills the highlight choices and builds the columns, sorters and
 * label providers, then focuses the current node or the root. loadTableData turns a node's in and
 * out arcs into chart slices and records a color image per node in each table's nodeColorMap,
 * which MethodDetailLabelProvider reads back to draw the label column images. fillContextMenu
 * builds the filter, subtree and navigate menus from actions owned by the MethodDetailViewer.
 */
package com.ibm.rational.pd.prof.ui.views;

import com.ibm.rational.pd.prof.callgraph.command.CGCOMMAND;
import com.ibm.rational.pd.prof.callgraph.core.CallGraph;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraphListener;
import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallArc;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.IProfilingUIHelpContextIDs;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractNodeDetailViewerPage;
import com.ibm.rational.pd.prof.ui.views.adapter.CHARTDATA;
import com.ibm.rational.pd.prof.ui.views.adapter.NodeDetailTableSorter;
import com.ibm.rational.pd.prof.ui.views.adapter.NodeDetailTableViewer;

import java.text.NumberFormat;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.trace.ui.TraceViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 *  The viewer page assist the MethodDetailViewer with the display of the detail
 *  data in the left hand side of the Method Detail viewer.
 */
public class MethodDetailViewerPage extends AbstractNodeDetailViewerPage
{
      
   /**
    * Cleared to null when the graph sends event code 1.
    */
   private GRFNode currentSelectedNode;
   /**
    * Constructor for MethodDetailViewerPage.
    * @param model the model.
    */
   public MethodDetailViewerPage(EObject model, TraceViewer viewer, CallGraph graph )
   {
       super( model, viewer, graph);
       // now add callgraph view listener
      this.addDirectedGraphListener( new CallGraphListener() );
      
   }
	/**
	 * listens to graph change events and changes method detail content accordingly
	 *
	 */    
   private class CallGraphListener implements DirectedGraphListener
   {      
       /**
        * The event source must be an Integer event code, or the cast throws ClassCastException;
        * each case handles one code, and codes not listed are ignored.
        */
       public void directedGraphChanged(EventObject event)
       {
          // The code is passed to graph.printHint with this view's prefix before it is dispatched.
          Integer here = (Integer)event.getSource(); 
          graph.printHint("MethodDetailView: ", here);
          switch(here.intValue())
          {
             case 1:
             { 
            	 currentSelectedNode = null;
            	 break;
             }
             // Code 2 focuses the page on the graph's current node, falling back to the root when
             // no node is current.
             case 2:
             {
               
               GRFNode node = graph.getCurrentNode();
               if( node == null)
                  node = graph.getRoot(); 
                  
               focusOnNode(node);
               break;
             }
             case 128:
             {
                refresh();
                break;
             }
             // Unlike code 2, there is no root fallback here, so focusOnNode may receive null when
             // no node is current.
             case 8:
             {
                // take the current node focus the callgraph onto it
                GRFNode node = graph.getCurrentNode();
                focusOnNode( node);
                break;
             }
             case 4:
             {
                processHighlight();
                break;
             }
             case 64:
             {
                navHistoryChangedAction();
                break;
             }
             // Code 16 selects the max path highlight in the combo again; createControl uses the
             // same call to set the initial choice.
             case 16:
             {
               // reset to the max path highlight
                changeHighlight( hlCombo, COMMAND.HIGHLIGHT_MAXPATH_LITERAL.getName());
                break;
             }
                          
          }          
       }

      // bit mask of the graph events this listener receives
      private int eventMask = 255;
       /**
        * @return the event mask.
        */
      public int getEventMask() {                        
         // The default of 255 is 1+2+4+8+16+32+64+128, so every bit of every code handled in
         // directedGraphChanged is set.
         return eventMask;
      }

      /**
       * @param eventMask The eventMask to set.
       */
      public void setEventMask(int eventMask) {
         // Replaces the whole mask; bits are not merged with the old value.
         this.eventMask = eventMask;
      }

      

    
   } // end of inner class CallGraphListener
   
   /**
    * Entry i of the titles, aligns, widths and sortTypes arrays describes the same column, so all
    * four arrays must keep four entries in the same order.
    */
   private String[] parentTableTitles = { Messages.getString("VIEWER.STR_CALLER_TITLE"), Messages.getString("VIEWER.STR_PERCENT_TITLE"),  
                                          Messages.getString("VIEWER.STR_CALLS_TITLE"), Messages.getString("VIEWER.STR_PROPAGATED_TIME_TITLE") };

   private int parentTableAligns[] = { SWT.LEFT, SWT.RIGHT, SWT.RIGHT, SWT.RIGHT };
   private int parentTableWidths[] = {200, 50, 50, 125};

   private String[] descTableTitles = { Messages.getString("VIEWER.STR_DESCENDENT_TITLE"), Messages.getString("VIEWER.STR_PERCENT_TITLE"),  
                                         Messages.getString("VIEWER.STR_CALLS_TITLE"), Messages.getString("VIEWER.STR_PROPAGATED_TIME_TITLE") };
   private int descTableAligns[] = { SWT.LEFT, SWT.RIGHT, SWT.RIGHT, SWT.RIGHT };
   private int descTableWidths[] = {200, 50, 50, 125};   
   
   /**
    * Index of the fourth column, whose title loadTitle rewrites to show the graph's time units.
    */
   private static int COL_PROPAGATED_TIME = 3;


   /**
    * Maps column index to sort criterion: column 0 sorts by label, 1 by percent, 2 by calls and 3
    * by propagated time.
    */
   private int[] sortTypes = new int[] {  
         MethodDetailSorter.NODE_DETAIL_SORT_LABEL,
         MethodDetailSorter.NODE_DETAIL_SORT_PERCENT,
         MethodDetailSorter.NODE_DETAIL_SORT_CALLS,
         MethodDetailSorter.NODE_DETAIL_SORT_PROPAGATED_TIME 
          };

    /**
     * Arcs whose percent is under this value get no slice of their own; their percents are summed
     * into one "others" slice, e.g. arcs of 0.4 and 0.7 give others = 1.1.
     */
    private static final double PIESLICE_PERCENT_CUTOFF = 1.0;

    /**
     * The order matters: the base controls must exist before columns are added, and the columns
     * and label providers must exist before focusOnNode fills the tables.
     */
    public void createControl(Composite parent) {
       
       super.createControl(parent);   
       // Each command becomes a choice in the highlight combo; the max path choice is then
       // selected as the starting highlight.
       this.loadHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_CALLS_LITERAL);
       this.loadHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_BASE_TIME_LITERAL);
       this.loadHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_CUMULATIVE_TIME_LITERAL);
       this.loadHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_MIN_TIME_LITERAL);
       this.loadHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_MAX_TIME_LITERAL);
       this.loadHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_AVG_TIME_LITERAL);
       this.loadHighlightCommand(COMMAND.HIGHLIGHT_DESCENDANTS_LITERAL);
       this.loadHighlightCommand(COMMAND.HIGHLIGHT_IMMEDIATE_DESCENDANTS_LITERAL);
       this.loadHighlightCommand(COMMAND.HIGHLIGHT_PARENTS_LITERAL);
       this.loadHighlightCommand(COMMAND.HIGHLIGHT_IMMEDIATE_PARENTS_LITERAL);
       this.loadHighlightCommand(COMMAND.HIGHLIGHT_MAXPATH_LITERAL);
       this.loadHighlightCommand(CGCOMMAND.HIGHLIGHT_METHODS_WITH_SOURCE_LITERAL);
       this.loadHighlightCommand(CGCOMMAND.HIGHLIGHT_METHODS_WITH_HIDDEN_METHODS_LITERAL);
       // set initial value
       this.changeHighlight(hlCombo, COMMAND.HIGHLIGHT_MAXPATH_LITERAL.getName());
       
       // The node table gets a 125-wide label column and a value column; neither has a title or a
       // sorter.
       nodeTableViewer.addColumn( null, 125, 
            SWT.LEFT, null);
      nodeTableViewer.addColumn( null, -1, 
               SWT.LEFT, null);
      nodeTableViewer.setLabelProvider( new MethodDetailLabelProvider(this, 1) );
      // Eight rows, matching row cases 0 to 7 in MethodDetailLabelProvider.getColumnText.
      nodeTableViewer.setNodeDetailRows(8);
       
       // load the column titles
       for( int i = 0; i < parentTableTitles.length; i++)
       {
          String title = parentTableTitles[i];
          // Type 2 makes the sorter compare arcs by caller (from) nodes and caller percent.
          parentTableViewer.addColumn( title, parentTableWidths[i], 
             parentTableAligns[i], new MethodDetailSorter(this, 2,
                sortTypes[i]));
       }
       parentTableViewer.setLabelProvider( new MethodDetailLabelProvider(this, 2) );
       
       for( int i = 0; i < descTableTitles.length; i++)
       {
          String title = descTableTitles[i];
          // Type 3 makes the sorter compare arcs by callee (to) nodes and callee percent.
          descTableViewer.addColumn( title, descTableWidths[i], 
                descTableAligns[i], new MethodDetailSorter(this, 3,
                      sortTypes[i]));
       } 
       // now load the table column values               
       loadTableTitle();
       descTableViewer.setLabelProvider( new MethodDetailLabelProvider(this, 3) );

       // Once all columns, titles and providers are in place, the page shows the current node, or
       // the root if none is current.
       GRFNode node = graph.getCurrentNode();
       if( node == null)
          node = graph.getRoot();   
       this.focusOnNode(node);     
       // now register the context id with the help
       UiPlugin.setHelp( this.getControl(), IProfilingUIHelpContextIDs.METHOD_DETAILS_VIEW);           
       // Gives keyboard focus to the node table so the page opens on it.
       nodeTable.setFocus();
    }
    
    /**
     * load table data for a given node
     */    
	public void loadTableData( GRFNode node )
    {    	 
       GRFCallNode root = (GRFCallNode)graph.getRoot();
       // Casting null is allowed, so this runs before the null check below.
       GRFCallNode currentNode = (GRFCallNode)node;  
       // A null node only empties both charts; the tables keep their old input and the current
       // node is unchanged.
       if( node == null)
       {
		  if( parentChart != null)
			  parentChart.removeData();
		  if( descChart != null)
			  descChart.removeData();
			  
           return;
       }
       
       // Label provider type 1 reads this field to fill the node table rows.
       this.currentNode = node;
       
       String label = node.getLabel();
       Log.info("Load data for: "+label);       
       graph.setCurrentNode( node);
       
	   // Charts are emptied before new data is built, so slices of the previous node never remain.
	   if( parentChart != null)
		  parentChart.removeData();
	   if( descChart != null)
		  descChart.removeData();

       
       /********** Load chart data for parent node *********/
       int size = currentNode.getInArcs().size();
       // The colored slices are capped at the number of chart colors; arcs above the cutoff that
       // come after the cap get no slice and are not added to others.
       if( size > chartColors.length )
       {
          size = chartColors.length;
       }
       // One spare slot holds the "others" slice; unused slots stay null. E.g. three in-arcs with
       // one at 0.5 percent fill data[0] and data[1], put others in data[2] and leave data[3]
       // null.
       CHARTDATA[] data = new CHARTDATA[size+1];    
       Iterator iter = currentNode.getInArcs().iterator();
       int index = 0;
       // Cleared so that nodes of the previous selection keep no color image in the callers table.
       parentTableViewer.nodeColorMap.clear();
       double others = 0.0;
       while (iter.hasNext()) {
          GRFCallArc arc = (GRFCallArc)iter.next();
          GRFCallNode fromNode = (GRFCallNode)arc.getFromNode();
          String parent = fromNode.getLabel(graph, prefs.showPackage, prefs.showClassName, prefs.showArgs, 1024);
          double callerPercent = arc.getPercentOfCaller();
          Image image = null;
          // A skipped caller gets no entry in nodeColorMap, so its row shows no image in the label
          // column.
          if( callerPercent < PIESLICE_PERCENT_CUTOFF )
          {
             others += callerPercent;
             continue;
          }
          if( index < size )
          {
             RGB color = chartColors[index];          
             data[index] = new CHARTDATA( parent, callerPercent, chartColors[index], fromNode);  
             // The same index picks both the slice color and its image, so a row's image matches
             // its chart slice.
             parentTableViewer.nodeColorMap.put( fromNode, chartColorImages[index]);
             index++;
          }
       }
       // store others value      
       if( others > 0.0)
       {          
          // The others slice uses miscColors[1] and has no node attached.
          data[index] = new CHARTDATA( Messages.getString("VIEWER.STR_OTHERS_CHART"), others, miscColors[1], null);           
       }             
       this.parentChart.setData( data );       
       
       // The callees chart is built the same way as the callers chart but uses the percent of
       // callee for each out-arc.
       iter = currentNode.getOutArcs().iterator();
       size = currentNode.getOutArcs().size();
       if( size > chartColors.length)
          size = chartColors.length;
       // +2 is one extra for base time and one for others
       data = new CHARTDATA[size + 2];
       index = 0;    
       descTableViewer.nodeColorMap.clear();
       others = 0.0;
       while (iter.hasNext()) {
          GRFCallArc arc = (GRFCallArc)iter.next();
          GRFCallNode toNode = (GRFCallNode)arc.getToNode();
          String child = toNode.getLabel(graph, prefs.showPackage, prefs.showClassName, prefs.showArgs, 1024);
          double calleePercent = arc.getPercentOfCallee();          
          Image image = null;
          if( calleePercent < PIESLICE_PERCENT_CUTOFF  )
          {
             others += calleePercent;
             continue;
          }
          if( index < size )
          {
             RGB color = chartColors[index];          
             data[index] = new CHARTDATA( child, calleePercent, chartColors[index], toNode);   
             descTableViewer.nodeColorMap.put( toNode, chartColorImages[index]);
             index++;
          }
       }
       // add in base time label entry to name
       if( currentNode.getBaseTime() > 0.0)
       {
          // The share of cumulative time spent in the method itself, e.g. base 20 and cumulative
          // 80 give 25 percent.
          double percent = currentNode.getBaseTime() / currentNode.getCumulativeTime() * 100;
          data[index++] = new CHARTDATA(currentNode.getLabel(graph, prefs.showPackage, prefs.showClassName, prefs.showArgs, 1024), 
            percent, miscColors[0], null);
       }
       // With the cap reached, index is size after the base time slice, so others lands in slot
       // size+1, the last slot of the size+2 array.
       if( others > 0.0)
       {
          data[index] = new CHARTDATA( Messages.getString("VIEWER.STR_OTHERS_CHART"), others, miscColors[1], null);           
       }             
       // now fill it with data
       this.descChart.setData( data );       
      
       // expanded view entry
       this.nodeTableViewer.setInput( node );
       // All three tables take the node itself as input; their content providers turn it into
       // rows.
       this.parentTableViewer.setInput( node );
       this.descTableViewer.setInput( node );       
       
       // make sure that column 1 is updated
       this.nodeTable.getColumn(1).pack();
    }
	
	/**
	 * Removes an old units suffix before adding the current one, so repeated calls don't stack
	 * suffixes; e.g. "Propagated Time (seconds)" has '(' at 16 and is cut to its first 15
	 * characters, "Propagated Time". A '(' at index 0 is not treated as a suffix.
	 */
	private void loadTitle( NodeDetailTableViewer viewer)
	{
	   viewer.getTable(); 
	   String title = viewer.getTitle(COL_PROPAGATED_TIME);
	   int parenIndex = title.indexOf('(');
	   if( parenIndex > 0)
	   {
		   title = title.substring(0, parenIndex - 1);// -1=preceding space  
	   }
       String formatTitle = title + Messages.getString("VIEWER.STR_TITLE_PROPAGATED_TIME", graph.getUnitsLiteral() );   
       viewer.setTitle( COL_PROPAGATED_TIME, formatTitle);
       // Setting the stored title alone is not enough; this call pushes it to the visible column
       // header.
       viewer.updateColumnTitle( COL_PROPAGATED_TIME);
	}

	/**
	 * Must run after the columns exist, as createControl does, since it rewrites column
	 * COL_PROPAGATED_TIME of both arc tables.
	 */
	public void loadTableTitle()
	{
		// the propagated time column name includes the time units
		loadTitle(parentTableViewer);
		loadTitle(descTableViewer);			
	}   

    /**
     * LabelProvider for MethodDetailViewer
     */
    class MethodDetailLabelProvider implements ITableLabelProvider
    {
       /**
        * 1 for the node table, whose elements are Integer row numbers; 2 for the callers table and
        * 3 for the callees table, whose elements are GRFCallArc.
        */
       int type = -1;

       AbstractNodeDetailViewerPage page;

      /**
       * constructor 
       */
      public MethodDetailLabelProvider( AbstractNodeDetailViewerPage page, int type) {      
          this.type = type;
          this.page = page;
       }
      
      /**
       * Images come only from maps filled by loadTableData, so they match the pie charts.
       */
      public Image getColumnImage(Object element, int index) {
    	 GRFCallNode node = null;    
    	 Map map = null;
    	 if( type == 1)
    	 {    		 
    		 node = (GRFCallNode)page.currentNode;
    		 // Only the value cell of row 0 gets an image, and only when the node has base time,
    		 // the same case in which loadTableData adds a base time slice.
    		 if( index == 1 && // value column
    			 ((Integer)element).intValue() == 0 && // method row
    			 node.getBaseTime() > 0.0 )
    		 {
    			 return page.miscColorImages[0];
    		 }
    		 return null;
    	 } 
		 
    	 // In the arc tables only the label column has images; for other columns map stays null
    	 // and null is returned.
    	 if( index == 0)
    	 { // label column
	     	GRFCallArc arc = (GRFCallArc)element;
	          
	     	if( type == 2 )
	    	{
	    		map = page.parentTableViewer.nodeColorMap; 
	    		node = (GRFCallNode)arc.getFromNode();
	    	}
	    	else
	    	{
	    		map = page.descTableViewer.nodeColorMap; 
	    		node = (GRFCallNode)arc.getToNode();
	    	}
	     		    	
    	 }
    	 if( map == null || node == null )
    	 {
    		 return null;
    	 }
         
    	 // Nodes with no slice, below the cutoff or beyond the color cap, are not in the map and
    	 // give null.
    	 return (Image)map.get(node);
      }

      /**
       * For the node table the element is a row number and index 0 gives the row label and 1 the
       * value; for the arc tables the element is an arc and the index picks the column.
       */
      public String getColumnText(Object element, int index) {
         if(type == 1)
         {
            GRFCallNode node = (GRFCallNode)page.currentNode;
            // what rows should it provide info
            switch(((Integer)element).intValue())
            {
               case 0: // "Method" is a special case := label col = Method, value col = actual method's name
               {
                  if( index == 0)
                     return Messages.getString("VIEWER.STR_METHOD_COLUMN");
                     else // value
                  {
                     return graph.getNodeLabel(node);
                     
                  }
               }
               case 1: // calls
               {
                  if( index == 0)
                     return Messages.getString("VIEWER.STR_CALLS_TITLE");
                     else // value
                  {
                     return graph.formatValue(node.getCalls());
                     
                  }
               }
               case 2: // base time
               {
                  if( index == 0)
                     return Messages.getString("VIEWER.STR_BASE_TIME_COLUMN");
                     else // value
                  {
                  	// Time values are formatted by the graph and combined with the units through
                  	// the VIEWER.MD_FORMAT message.
                  	String ret = graph.formatValue(node.getBaseTime());
                     return Messages.format("VIEWER.MD_FORMAT", new Object[] {ret, graph.getUnitsLiteral()});                     
                  }
               }
               case 3: // cumulative time
               {
                  if( index == 0)
                     return Messages.getString("VIEWER.STR_CUMULATIVE_TIME_COLUMN");
                     else // value
                  {
					  String ret = graph.formatValue(node.getCumulativeTime());
                      return Messages.format("VIEWER.MD_FORMAT", new Object[] {ret, graph.getUnitsLiteral()});
                     
                  }
               }
               case 4: // average time
                {
                   if( index == 0)
                      return Messages.getString("VIEWER.STR_AVG_TIME_COLUMN");
                   else // value
                   {
					   String num = graph.formatValue(node.getAvgTime());
					   return Messages.format("VIEWER.MD_FORMAT", new Object[] {num, graph.getUnitsLiteral()});
                   }
                }
               case 5: // min time
               {
                  if( index == 0)
                     return Messages.getString("VIEWER.STR_MIN_TIME_COLUM");
                  else // value
                  {
					String num = graph.formatValue(node.getMinTime());
					return Messages.format("VIEWER.MD_FORMAT", new Object[] {num, graph.getUnitsLiteral()});
                  }
               }
               case 6: // max time
               {
                  if( index == 0)
                     return Messages.getString("VIEWER.STR_MAX_TIME_COLUMN");
                  else // value
                  { 
					String num = graph.formatValue(node.getMaxTime());
					return Messages.format("VIEWER.MD_FORMAT", new Object[] {num, graph.getUnitsLiteral()});
                  }
               }
               case 7: // source file
               {
               	  if( index == 0)
                     return Messages.getString("VIEWER.STR_SOURCE_FILE_COLUMN");
                  else // value
                  {
					  // When the graph has no source location, the localized "none" text is shown.
					  String retStr = graph.getSourceLocation(node);
                  	  if( retStr == null)
                  	  {
						retStr = Messages.getString("VIEWER.STR_SOURCE_NONE");							  
                  	  }	                  	    
					return retStr;					
                  }
               }
            }
                   
            // Row numbers beyond 7 give an empty cell.
            return ""; // default
         }
         // now figure out the column to provide and the row and return it            
		 GRFCallArc arc = (GRFCallArc)element;
		 GRFCallNode node;
		 if( type == 2 )
		 {			 
			 // The callers table describes the calling node of each in-arc; the callees table the
			 // called node of each out-arc.
			 node = (GRFCallNode)arc.getFromNode();			 
		 }
		 else
		 {			 
			 node = (GRFCallNode)arc.getToNode();
		 }

		 // Percents always show two decimals in the default locale, e.g. 12.5 gives "12.50" and
		 // 3.14159 gives "3.14".
		 NumberFormat nf = NumberFormat.getInstance();
		 nf.setMaximumFractionDigits(2);    	  
		 nf.setMinimumFractionDigits(2);    	  
         switch (index) {
            case 0 : // name
                return graph.getNodeLabel(node);
            case 1 : // percent
               if( type == 2 )
               {               
                  return nf.format(arc.getPercentOfCaller());
               }
               else
               {
                  return nf.format(arc.getPercentOfCallee());
               }
            case 2 : // calls
               return graph.formatValue(arc.getCalls());
            case 3 : // propagated time
               return graph.formatValue(arc.getPropagatedTime());
         }
         // Column indexes beyond 3 give null.
         return null;
      }

      /**
       * Labels don't depend on element properties, so no property change needs a relabel.
       */
      public boolean isLabelProperty(Object element, String property) {
         return false;
      }

      /**
       * No listeners are kept, so no label change events are ever sent.
       */
      public void addListener(ILabelProviderListener listener) {
         
      }

      public void dispose() {
         
      }

      public void removeListener(ILabelProviderListener listener) {
         
      }      

      
   } 
    
   /**
    * Content Sorter for NodeDetailTableViewer.
    */
   static class MethodDetailSorter extends NodeDetailTableSorter
   {
      /**
       * criteria picks one of the NODE_DETAIL_SORT values; type is 2 for callers and otherwise
       * callees, as in the label provider.
       */
      protected int criteria;
      protected int type;

      public static final int NODE_DETAIL_SORT_LABEL = 1;
      public static final int NODE_DETAIL_SORT_PERCENT = 2;
      public static final int NODE_DETAIL_SORT_CALLS = 3;      
      public static final int NODE_DETAIL_SORT_PROPAGATED_TIME = 4;    
      
      private final MethodDetailViewerPage page;     
      /**
       * constructor
       */
      public MethodDetailSorter(MethodDetailViewerPage page, int type, int criteria)
      {
         // The value 1 is passed to the base sorter, whose inherited order field compare reads.
         super(1);
         this.page = page;
         this.type = type;
         this.criteria = criteria;
         
      }
      
      public int compare(Viewer viewer, Object o1, Object o2)
      {
         // When order is 1 the arcs keep their places; any other value swaps them, which reverses
         // every comparison below.
         GRFCallArc arc1 = order == 1 ? (GRFCallArc)o1 : (GRFCallArc)o2;
         GRFCallArc arc2 = order == 1 ? (GRFCallArc)o2 : (GRFCallArc)o1;
         GRFCallNode node1, node2;
         
         if( type == 2)
         {            
            node1 = (GRFCallNode)arc1.getFromNode();
            node2 = (GRFCallNode)arc2.getFromNode();
         }
         else
         {                  
            node1 = (GRFCallNode)arc1.getToNode();
            node2 = (GRFCallNode)arc2.getToNode();            
         }
      
         switch(criteria)
         {
            case NODE_DETAIL_SORT_LABEL:
            {
               
               // Labels come from the graph, so sorting follows what the label column shows,
               // compared with the base sorter's collator.
               return collator.compare(page.graph.getNodeLabel(node1), page.graph.getNodeLabel(node2));    
            }
            case NODE_DETAIL_SORT_PERCENT:
            {
                  if( type == 2)
                  {
                     return Double.compare(arc1.getPercentOfCaller(), arc2.getPercentOfCaller());
                  }
                  else // child viewer
                  {
                     return Double.compare(arc1.getPercentOfCallee(), arc2.getPercentOfCallee());
                  }                  
            }
            case NODE_DETAIL_SORT_CALLS:
            {
                  // Sorts by the difference in call counts, cast to int.
                  return (int)(arc1.getCalls() - arc2.getCalls());
             }
            case NODE_DETAIL_SORT_PROPAGATED_TIME:
            {
                  return Double.compare(arc1.getPropagatedTime(), arc2.getPropagatedTime());
            }
            // An unknown criterion leaves rows in their current order.
            default:
            {               
               return 0;
            }
         }
      }     
      
   }

   /**
    * Builds the menu each time it opens, so the entries reflect the selection and the viewer at
    * that moment.
    */
   public void fillContextMenu(IMenuManager menuManager) {
   	// now add the action stuff
   	MethodDetailViewer pageController = (MethodDetailViewer)_viewer;   	
   	// Node actions apply only when the selected node is not the root and the node table is the
   	// active viewer.
   	boolean nodeSelected = !graph.isSelectedNodeRoot()
   	   && currentViewer == nodeTableViewer;
	
   	MenuManager filterMenu = new MenuManager( Messages.getString("VIEWER.STR_MENU_FILTER") );
	// Delete and hide actions need a node; undo and reset are always offered.
	if( nodeSelected )
	{
	   filterMenu.add(pageController.getFilterDeleteNodeAction());	 
	   filterMenu.add(pageController.getFilterHideNodeAction() );
	   filterMenu.add(pageController.getFilterDeleteClassAction());
	   filterMenu.add(pageController.getFilterHideClassAction());	
	   filterMenu.add( pageController.getFilterHidePackageAction());     
	   filterMenu.add(pageController.getFilterDeletePackageAction());
	}
	filterMenu.add(pageController.getFilterUndoAction());
	filterMenu.add(new Separator());
	filterMenu.add(pageController.getFilterResetAction());
	
	MenuManager subTreeMenu = new MenuManager( Messages.getString("VIEWER.STR_MENU_SUBTREE") );      	
	// Focus, hide and delete act on the selected subtree, so they also need a node.
	if( nodeSelected )
	{
	   subTreeMenu.add(pageController.getSubTreeFocusAction());
	   subTreeMenu.add(pageController.getSubTreeHideAction() );
	   subTreeMenu.add(pageController.getSubTreeDeleteAction());      	      	   
	}
	subTreeMenu.add(pageController.getSubTreeUndoAction() );
	subTreeMenu.add(new Separator());      	   
	subTreeMenu.add(pageController.getSubTreeResetAction() );
	
	      MenuManager navigateMenu = new MenuManager( Messages.getString("VIEWER.STR_MENU_NAVIGATE") );      
	navigateMenu.add(pageController.getNavigateBackAction());
	navigateMenu.add(pageController.getNavigateForwardAction());  
	menuManager.add(pageController.getRefreshViewsAction());    
	menuManager.add(new Separator());
	menuManager.add(filterMenu);
	menuManager.add(subTreeMenu);
	menuManager.add(new Separator());
	menuManager.add(navigateMenu);
	menuManager.add(new Separator());
	menuManager.add(pageController.getShowNodeGraphAction());      	
	if( nodeSelected )
	{      		
		// Offered only for a selected node and enabled only when the graph reports source for the
		// current node.
		Action openSourceAction = pageController.getOpenSourceAction();   	   	   		  
		boolean enable = false;
		if( graph != null && graph.hasSource( graph.getCurrentNode()))
		   enable = true;
		openSourceAction.setEnabled( enable );
	 	menuManager.add(openSourceAction);      		      
	}      	
   }
   
   
}
