/*
 * Extends the scribble-document SWT viewer for annotated source. Mouse movement shows the hovered
 * line, 1-based, in the workbench status line and remembers its index. A double-click inside
 * accessible child 0 or 1 selects a whole IASDLink range, and Tab toggles accessible focus between
 * children 0 and 1. The focusedWidget field is shared by the focus, traverse and double-click
 * listeners, so double-click selection works only after a Tab has set it to 0 or 1. Link
 * activations go through isADLinkActivated to the overridable resolveASDLink hook, and
 * clearLinkActivated drops added receivers but reconnects that default.
 */
package com.ibm.rational.pd.linelevelcoverage.annotatedsource;

import com.ibm.rational.jscrib.core.IDBreak;
import com.ibm.rational.jscrib.core.IDDocument;
import com.ibm.rational.jscrib.core.IDLink;
import com.ibm.rational.jscrib.core.IDStyle;
import com.ibm.rational.jscrib.drawutil.SWTDStyle;
import com.ibm.rational.jscrib.drivers.ui.SWTViewer;
import com.ibm.rational.jscrib.drivers.ui.layout.TLineLayout;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceText;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ASBaseViewer extends SWTViewer {
	private int maxLine = 0;

	// Accessible child that has the focus; -1 means the viewer itself
	protected int focusedWidget = -1;
	
	protected void contentsMouseMoveEvent(MouseEvent e) {
		super.contentsMouseMoveEvent(e);
		
		// Final coding for line: A lineno is 0.
		int lineno = 0; 

		// Add layout_height for each line until exceed mouse point's y.
		int layout_height = 0;
		TLineLayout.ILine currline = getLineAtPosition(lineno);
		while (currline != null) {
			layout_height += currline.getHeight();
			if( e.y < layout_height ){
				ApplicationWindow appwin = (ApplicationWindow)(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				// Display as new coding: a new lineno is 1. 
				int new_coding_lineno = lineno + 1;
				appwin.setStatus	(
					LLCResourceText.getString("STR_LINESTATUS")
					+ " "
					+ new_coding_lineno
				);
				break;
			}
			currline = currline.getNext();
			// Add 1 to lineno. 
			lineno++;
		}
		// Store lineno into protected int variable name last_lineno_mouse_flied_over_
		last_lineno_mouse_flied_over_ = lineno;
	}
	
	/**
	 * Holds the 0-based index of the line under the pointer at the last move; when the pointer is
	 * below every line it equals the number of lines.
	 */
	protected int last_lineno_mouse_flied_over_;
	public int getLastLineMouseFliedOver(){
		return last_lineno_mouse_flied_over_;
	}
	
	public ASBaseViewer(Composite parent, int style) {
		super(parent, style);
         
        addMouseListener(
                new MouseListener()
                {
    			/**
    			 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
    			 */  
                                        
    			public void mouseDoubleClick(MouseEvent e)
    			{
    				// The event's widget is this viewer, since the listener is registered on it.
    				int wntFocus = ((ASBaseViewer)e.widget).focusedWidget;
    		
    				int caretPos = ((ASBaseViewer)e.widget).getCaretPosition();
    				int from, to = -1;
    				if (wntFocus == 0 || wntFocus == 1) //if focus is not in 0 or 1 do nothing
    				{
    					
    					// now find whether the mouse-double-click occured in html or adl 
    					// by trying to find from the previous caret movement
    					int linkPos = caretPos - 1;
    					// Examines the element just left of the caret to decide whether the click
    					// landed on link text.
    					Object fromElement = ((ASBaseViewer)e.widget).getParentElement(linkPos);
    					
    					//if the caret is at the end of the line of code find the adl
    					if(fromElement instanceof IDBreak && (caretPos - 2 >=0) )	
    					{
    						// At a line end the element before the caret is the line break, so one
    						// more step back reaches the link text.
    						linkPos = caretPos - 2;
    						fromElement = ((ASBaseViewer)e.widget).getParentElement(linkPos);
    					}
    					
    					//if it is adl then get the caret position of the textarea
    					if( fromElement instanceof IASDLink) 
    							
    					{
    						
    						
    						// Selects the whole element range of the found link and leaves the
    						// caret at its end.
    						from = ((ASBaseViewer)e.widget).getParentElementRangeFrom(linkPos);
    						// Selects the link's whole element range and moves the caret to its
    						// end.
    						to = ((ASBaseViewer)e.widget).getParentElementRangeTo(linkPos);
    						
    						((ASBaseViewer)e.widget).setSelection(from, to);
    						((ASBaseViewer)e.widget).setCaretPosition(to);
    						
    						
    						
    					}
    				}}

    			/**
    			 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
    			 */
    			public void mouseDown(MouseEvent e) {}

    			/**
    			 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
    			 */
    			public void mouseUp(MouseEvent e) {}
                }
        );
		
        addFocusListener( new FocusListener(){
        	public void focusGained(FocusEvent e){
        		// Re-announces the remembered accessible child when keyboard focus returns; both
        		// branches pass focusedWidget unchanged.
        		if(focusedWidget == -1){
            		setFocus(-1);
            	}else{
            		setFocus(focusedWidget);
            	}       
        	}
        	public void focusLost(FocusEvent e){
        	}
        });
        
        addTraverseListener( new TraverseListener(){
        	public void keyTraversed(TraverseEvent e){
        		int key = e.detail;
        		switch(key){
        		case SWT.TRAVERSE_TAB_NEXT:
        		case SWT.TRAVERSE_TAB_PREVIOUS:
        			// Tab in either direction flips between children 0 and 1; from -1, the viewer
        			// itself, the first Tab goes to child 0.
        			if(focusedWidget == 0){
        				setFocus(1);
        			}	
        			else{
        				setFocus(0);
        			}
        			
        			// doit stays true so SWT still carries out its normal traversal as well.
        			e.doit = true;
        		}
        	}
        });	 
        
		
        setFocus();
		// Default receiver that forwards every activated IASDLink to resolveASDLink;
		// clearLinkActivated restores this connection.
		linkActivated.connect(this, "isADLinkActivated(String,com.ibm.rational.jscrib.core.IDLink)");
	}

	public void setDocument(IDDocument document) {
		IDStyle style = document.getStyle();
		if (style != null)
		{
			// Applies the document style's background colour before handing the document to the
			// superclass; without a style the current background is kept.
			setBackground(SWTDStyle.getColor(getDisplay(), style.getBackColor()).getColor());
		}
		super.setDocument(document);
	}

	public void isADLinkActivated(String type, IDLink where) {
		if (where instanceof IASDLink) {
			resolveASDLink((IASDLink)where);
		}
	}

	/**
	 * Empty hook; subclasses override it to act on an activated IASDLink.
	 */
	protected void resolveASDLink(IASDLink where) {}

	public void dispose() {
		super.dispose();
		// Disconnects all link receivers once the widget is disposed.
		linkActivated.clear();
	}
	
	public void connectLinkActivated(Object obj, String methodName) {
		linkActivated.connect(obj, methodName);
	}
	
	public void clearLinkActivated() {
		linkActivated.clear();
		linkActivated.connect(this, "isADLinkActivated(String,com.ibm.rational.jscrib.core.IDLink)");
	}

	public void connectLinkHighlighted(Object obj, String methodName) {
		linkHighlighted.connect(obj, methodName);
	}
	
	public void scrollToLine(int lineIdx, boolean doScroll) {
		TLineLayout.ILine scrollLine = getLineAtPosition(Math.max(0, lineIdx-4));
		if (scrollLine != null) {
			scrollTo(scrollLine);
		}
		TLineLayout.ILine line = getLineAtPosition(lineIdx);
		// Index 0 clears the selection; other indices are selected only when doScroll is true and
		// the line exists.
		if (lineIdx == 0) {
			select(null);
		} else
		if (doScroll && (line != null)) {
			select(line);
		}
	}
	
	/**
	 * Returns the line count callers stored through setMaxLine; the viewer never computes it
	 * itself.
	 */
	public int getMaxLine() {
		return maxLine;
	}
	
	public void setMaxLine(int numberOfLines) {
		maxLine = numberOfLines;
	}
	
	public boolean setFocus(){
		// Reports the viewer itself as the accessible focus before taking keyboard focus.
		getAccessible().setFocus(ACC.CHILDID_SELF);
		return super.setFocus();
	}
	
	/**
	 * Records the accessible child and passes it unchanged to the accessible object.
	 */
	void setFocus(int id){
		focusedWidget = id;
		if(focusedWidget == -1){
			getAccessible().setFocus(-1);
		}else{
			getAccessible().setFocus(focusedWidget);
		}
	}
	
}
