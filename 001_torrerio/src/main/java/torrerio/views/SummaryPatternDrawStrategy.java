/*
 * Shows a summary of the selected invocations as one merged call tree laid out along a vertical
 * time axis, one column per call depth. searchPattern turns the current selection (or a
 * transformation of it) into invocations and folds them all into a single SymInvocation root.
 * bgRedraw, running on the background drawing thread, walks that tree twice through drawTree,
 * which buffers one pending invocation per depth in push and draws it through drawInvocation;
 * flushDrawArray draws whatever is left. Mouse, key, menu and selection events change the render
 * mode, zoom, time normalisation or selection and then ask for a redraw.
 */
package torrerio.views;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;

import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.entities.JConstructor;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.main.Torrerio;
import torrerio.models.GcModel;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.tasks.Cast;
import torrerio.tasks.Transformation;
import torrerio.tree.Invocation;
import torrerio.tree.InvocationEnumerator;
import torrerio.tree.StdInvocation;
import torrerio.tree.SymInvocation;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;
import torrerio.util.SpectrumColorMap;
import torrerio.util.StringSortedVector;

/**
 * Registers itself for selection events and receives button, menu, checkbox and key events, so
 * every user action on the view is handled in this one class.
 */
public class SummaryPatternDrawStrategy extends StdDrawStrategy implements ActionListener, ItemListener, KeyListener, SelectionHandler {
	
	public static final String ZOOM_IN= "+";
	public static final String ZOOM_OUT= "-";
	public static final String AVERAGE_TIME= "Average Time";
	public static final String SEARCH= "Update";
	public static final String NONPROPZOOM= "Stretch while Zooming";
	public static final String PREVIOUS= "Previous";
	public static final String NEXT= "Next";
	public static final String SHORT_NAMES= "Short Names";
	
	/**
	 * actionPerformed tells these two popup items apart by comparing their labels with these
	 * strings.
	 */
	public static final String SELECT_INVOCATIONS= "Select the Invocations in this Pattern";
	public static final String ADD_INVOCATIONS= "Add Invocations in this Pattern to the Current Selection";
	
	/**
	 * Factor applied to the vertical (time) scale on each zoom key press.
	 */
	protected final double MAG_STEP= 2.0;  // magnification step
	
	/**
	 * Number of per-depth buffer slots; invocations deeper than this are drawn at once instead of
	 * being buffered.
	 */
	protected static final int MAXINV= 256;
	/**
	 * Time labels are spaced as about a tenth of the visible time range, and the tree width is
	 * rounded up to a multiple of this many columns.
	 */
	protected static final int NRLABELS= 10;
	
	/**
	 * Parallel arrays indexed by call depth: slot i holds the invocation waiting to be drawn at
	 * depth i and its rectangle.
	 */
	private SymInvocation[] _drawArray= new SymInvocation[MAXINV];
	private double[] _x= new double[MAXINV];
	private double[] _y= new double[MAXINV];
	private double[] _w= new double[MAXINV];
	private double[] _h= new double[MAXINV];
	
	/**
	 * Base time scale; the real timescale is this divided by _normfactor.
	 */
	private final double preftimescale= 1.0;
	private final int PREF_TREE_WIDTH= 1000;
	
	private JObject _obj= null;
	private JMessage _msg= null;
	private SymInvocation _viewroot;
	private InvocationEnumerator _found;
	private int _treewidth;
	private long _maxtime= 0L;
	private double timescale= 1.0;
	private TreeModel _treemodel;
	private GcModel _gcmodel;
	private SelectionModel _selectionmodel;
	
	private boolean _hidedetails= true;
	
	private StringSortedVector _threads= new StringSortedVector();
	
	private boolean _collectedempty= false;
	
	private long _creationtimefrom= 0L;
	
	private String _status= "";
	private String _title= "";
	
	/**
	 * Divisor for all displayed times: the number of found invocations when Average Time is on,
	 * otherwise 1.
	 */
	private int _normfactor= 1;
	
	private boolean _averageTime= false;
	
	private BgDrawingThread _bgDrawThread;
	private double _canvasVisibleBottom;
	private double _canvasVisibleTop;
	private double _canvasVisibleLeft;
	private double _canvasVisibleRight;
	private boolean _shortnames= true;
	
	/**
	 * Invocation the popup menu was opened on; the popup menu items in actionPerformed act on it.
	 */
	private SymInvocation _popupInv= null;
	
	public SummaryPatternDrawStrategy(Workspace workspace,Transformation transformation) {
		super(workspace);
		setNonPropZoom(true);
		// The models must be looked up before searchPattern, which reads _selectionmodel straight
		// away.
		initModels();
		SelectionEvent.register(this);
		_bgDrawThread= new BgDrawingThread(this,"BgDrawingThread_" + toString());
		_bgDrawThread.start();
		searchPattern(transformation);
	}
	
	public void actionPerformed(ActionEvent e) {
	    if (e.getSource() instanceof Button) {
	        String choice= ((Button)e.getSource()).getLabel();
	        if (choice.equals(SEARCH)) {
	            searchPattern(null);
	        } else return;
	    } else if (e.getSource() instanceof MenuItem) {
	        String choice= ((MenuItem)e.getSource()).getLabel();
	        Enumeration invocations;
	        if (choice.equals(SELECT_INVOCATIONS)) {
	            // With a negative render mode the merged invocation is used as a whole; otherwise
	            // only the actual invocations of the pattern currently shown.
	            if (_popupInv.renderMode()<0) invocations= _popupInv.actualInvocations();
	            else invocations= _popupInv.sortedSymbolInvocation(_popupInv.renderMode()).actualInvocations();
	            Torrerio.selectionModel().setSelection(new DataSet(InvocationDataAdapter.type(), invocations));
	        } else if (choice.equals(ADD_INVOCATIONS)) {
	            if (_popupInv.renderMode()<0) invocations= _popupInv.actualInvocations();
	            else invocations= _popupInv.sortedSymbolInvocation(_popupInv.renderMode()).actualInvocations();
	            Torrerio.selectionModel().addSelection(new DataSet(InvocationDataAdapter.type(), invocations));
	        } else return;
	    } else return;
	    // Focus is requested again only after a recognised button or menu item, so keys keep
	    // reaching keyPressed.
	    requestFocus();
	}
	
	public void bgRedraw() {
		JCanvas canvas= jcanvas();
		if (canvas==null) return;
		// clear
		canvas.clear();
		// With no tree the canvas is left cleared and the visible bounds are not refreshed.
		if (_viewroot==null) return;
		_canvasVisibleBottom= canvas.visibleBottom();
		_canvasVisibleTop= canvas.visibleTop();
		_canvasVisibleLeft= canvas.visibleLeft();
		_canvasVisibleRight= canvas.visibleRight();
		// draw tree
		_hidedetails= true;  // draw simple shapes
		initDrawArray();
		// The vertical offset puts the root's start time at titleMargin, e.g. start 5000 with
		// timescale 1 gives y = 10 - 5000.
		drawTree(_viewroot,0,0.0,titleMargin()-(int)(_viewroot.start()*timescale));
		flushDrawArray();
		// draw text
		_hidedetails= false;
		initDrawArray();
		drawTree(_viewroot,0,0.0,titleMargin()-(int)(_viewroot.start()*timescale));
		flushDrawArray();
		// draw time labels
		drawTimeMarks(0,0);
		
		// Flushes pending toolkit drawing before the canvas is refreshed.
		Toolkit.getDefaultToolkit().sync();
		// refresh screen
		canvas.refresh();
	}
	
	protected int cellHeight() {
		return 20;
	}
	
	protected int cellWidth() {
		return 20;
	}
	
	void drawInvocation(SymInvocation inv, double x, double y, double w, double h, boolean text) {
		
		JCanvas canvas= jcanvas();
		if (canvas==null) return;
		
		// draw invocation
		int renderMode= inv.renderMode();
		double xscale= canvas.xscale();
		double yscale= canvas.yscale();
		double sz= canvas.getFont().getSize()/yscale;
		double tmp_y= y;
		double tmp_h= h;
		SymInvocation withTitle= inv;
		// In sorted mode the filled bar covers only the chosen pattern, offset from the merged
		// invocation's start; e.g. pattern 200..260 inside 100..400 at timescale 1 gives tmp_y =
		// y+100 and tmp_h = 60.
		if (renderMode>=0) {
			withTitle= inv.sortedSymbolInvocation(renderMode);
			// shape for sorted mode
			tmp_h= (withTitle.end()-withTitle.start())*timescale;
			tmp_y= y+(withTitle.start()-inv.start())*timescale;
		}
		int sortedCount= inv.numberOfSortedSymbolInvocations();
		
		// The counter box is drawn only in the text pass, when the invocation is over 10 pixels
		// tall and holds more than one pattern; selected treats clicks on this box as pattern
		// switches.
		if (!_hidedetails && h*yscale>10.0 && sortedCount>1){
			//number of invocations - if enough space
			canvas.fill3DRect(x,y+sz,cellWidth()*5/2,sz*3.0/2.0,Color.lightGray);
			if (renderMode>=0) {
				// The counter counts down as the render mode rises: with 3 patterns, mode 0 shows
				// "3/3" and mode 2 shows "1/3".
				canvas.drawString(
					new StringBuffer().append(sortedCount-renderMode).append("/").append(sortedCount).toString(),
					x+2.0,y+2.0*sz,Color.blue);
			} else {
				canvas.drawString(new StringBuffer().append(sortedCount).append(" patterns").toString(),
					  x+2.0,y+2.0*sz,Color.blue);
			}
		}
		String msg;
		if (_shortnames) msg= withTitle.message().name();
		else msg= withTitle.message().toString();
		Color color= Color.black;
		if (withTitle.message() instanceof JConstructor) color= Color.red;
		Color threadcolor= SpectrumColorMap.color(withTitle.implementor().toString());
		
		// print text
		if (text && xscale>0.5 && !_hidedetails) {
			// Names are cut to about one character per 5 pixels, e.g. a 80-unit column at xscale 1
			// allows 16 characters.
			int max= (int)(w*xscale/5);
			if(msg.length()>max) msg= msg.substring(0,max);
			canvas.drawString(msg,x,y+sz,color);
		}
		
		// Wide columns get a line across three quarters plus a bar in the last quarter; narrow
		// ones draw the bar over the right three quarters instead.
		if (xscale*w>20.0) {
			canvas.drawLine(x,y,x+3.0*w/4,y,color);
			if (renderMode<0) {
				// draw shape for unsorted mode
				canvas.fill3DRect(x+3.0*w/4,y,w/4,tmp_h,threadcolor);
			} else {
				// draw shape for sorted mode
				canvas.drawRect(x+3.0*w/4,y,w/4,h,threadcolor);
				canvas.fillRect(x+3.0*w/4,tmp_y,w/4,tmp_h,threadcolor);
			}
		} else {	
			canvas.drawRect(x+w/4,y,3.0*w/4,h,threadcolor);
			canvas.fillRect(x+w/4,tmp_y,3.0*w/4,tmp_h,threadcolor);
		}
	}
	
	protected void drawTimeMarks(int x,int y) {
		JCanvas canvas= jcanvas();
		if (isDirty() || canvas==null) return;
		double rightbound= canvas.visibleRight();
		// Times are converted back from canvas units by undoing titleMargin, timescale and
		// _normfactor, so labels show averaged times in Average Time mode.
		long from= (long)((canvas.visibleTop()-titleMargin())/timescale/_normfactor);
		long rangetime= (long)(canvas.visibleHeight()/timescale/_normfactor);
		long increment= rangetime/NRLABELS;
		double xstart= rightbound-50/canvas.xscale();  // 50 is total width of labels
		double sz= canvas.getFont().getSize()/canvas.yscale();
		if (increment>1) {
			// increment rounded up to next power of 10; then halved
			int lg= (int)(Math.log(increment)/Math.log(10.0));  // log = number digits
			increment= (long)Math.pow(10.0,lg+1)/2;
			// skip to next multiple of the increment
			long t= from/increment+1;
			t= t*increment;
			// draw labels
			for (int i= 0; i<NRLABELS*2; i++) {
				long tm= t+i*increment;
				double posy= tm*timescale*_normfactor+titleMargin();
				canvas.fillRect(x+xstart,y+posy-sz, 500,sz,Color.white);
				canvas.drawString(Long.toString(tm),x+xstart,y+posy,Color.gray);
			}
		}
		canvas.drawString("(time)",x+xstart,canvas.visibleTop()+sz,Color.blue);
	}
	
	protected void drawTree(SymInvocation inv, int depth, double x, double y) {
		JCanvas canvas= jcanvas();
		if (isDirty() || canvas==null || inv==null) return;
		long start= inv.start();
		long end= inv.end();
		// A negative end is treated as a zero-length invocation at its start.
		if (end < 0)
			end= start;
		// Subtrees lying wholly above or below the visible area are skipped, using the bounds
		// cached by bgRedraw.
		if (y + start * timescale > _canvasVisibleBottom) return;
		if (y + end * timescale < _canvasVisibleTop) return;
		double height= (end-start)*timescale;
		// In the shapes pass an invocation under 10 pixels tall is dropped together with its whole
		// subtree.
		if (_hidedetails && canvas.yscale()*height < 10 ) return;
		SymInvocation ssi= inv;
		// Patterns are expanded lazily on each visited node, before its render mode or sorted
		// patterns are read.
		inv.expandUnsortedPatterns();
		if (inv.renderMode() >= 0)
			ssi= inv.sortedSymbolInvocation(inv.renderMode());
		
		// The row is highlighted when its message is selected or any actual invocation of the
		// shown pattern is; the band runs from this column to two columns short of treeWidth, at
		// least one font height tall.
		if(_selectionmodel.contains(inv.message())){
			double sz= canvas.getFont().getSize()/canvas.yscale();
			canvas.fill3DRect(x+ 4* depth *cellWidth(),y+start*timescale,treeWidth()-(4*depth+2)*cellWidth(),
							  Math.max(height,sz),Color.yellow);
		} else {
			if (_selectionmodel.containsAny(new DataSet(InvocationDataAdapter.type(), ssi.actualInvocations()))) {
				double sz= canvas.getFont().getSize()/canvas.yscale();
				canvas.fill3DRect(x+ 4* depth *cellWidth(),y+start*timescale,treeWidth()-(4*depth+2)*cellWidth(),
					              Math.max(height,sz),Color.yellow);
			}
		}
		
		// Callees are only visited while the next column starts left of the visible right edge.
		if (x+(depth+1)*cellWidth()*4 < _canvasVisibleRight) {
			int callees= ssi.numberOfCallees();
			for (int i= 0; i<callees; i++) {
				SymInvocation c= (SymInvocation)ssi.callee(i);
				drawTree(c,depth+1,x,y);
			}
		}
		// Callees are pushed before their caller, so deeper columns fill first; the column x is 4
		// cells per depth level.
		if (depth<MAXINV) push(depth,inv,x+depth*cellWidth()*4,y+start*timescale,cellWidth()*4,height);
		else drawInvocation(inv,x+depth*cellWidth()*4,y+start*timescale,cellWidth()*4,height,true);
	}
	
	/**
	 * Draws each invocation still held in a slot after a pass, always with text enabled.
	 */
	protected void flushDrawArray() {
		for (int i= 0; i<MAXINV; i++) {
			if (_drawArray[i]!=null) {
				drawInvocation(_drawArray[i],_x[i],_y[i],_w[i],_h[i],true);
			}
		}
	}
	
	/**
	 * Any change in the selection model repaints so highlights follow it.
	 */
	public void handle(SelectionEvent e) { redraw(); }
	
	public double height() {
		if (_viewroot!=null)
			return (_viewroot.end()-_viewroot.start())*timescale+titleMargin()+cellWidth();
		else
			return titleMargin()+cellWidth();
	}
	
	protected void initDrawArray() {
		for (int i= 0; i<MAXINV; i++) {
			_drawArray[i]= null;
			_x[i]= _y[i]= _w[i]= _h[i]= 0.0;
		}
	}
	
	private void initModels() {
		_treemodel= (TreeModel)findModel("torrerio.models.TreeModel");
		_selectionmodel= (SelectionModel)findModel("torrerio.models.SelectionModel");
	}
	
	public boolean interestedIn(SelectionEvent e) { return e.model()==_selectionmodel; }
	
	public boolean isSearchable() {
		return _selectionmodel.numberOfSelections()>0 &&
			   Cast.isCastAllowed(_selectionmodel.type(),InvocationDataAdapter.type());
	}
	
	public void itemStateChanged(ItemEvent e) {
		// user events: time average, non-zooming, etc.
		if (e.getSource() instanceof CheckboxMenuItem) {
			CheckboxMenuItem cb= (CheckboxMenuItem)e.getSource();
			String choice= cb.getLabel();
			if (choice.equals(AVERAGE_TIME)) {
				_averageTime= cb.getState();
				// Averaging divides by the number of found invocations, e.g. 4 occurrences give
				// _normfactor 4 and timescale 0.25.
				if (_averageTime) _normfactor= _found.size();
				else _normfactor= 1;
				// Changing the scale changes the tree height, so resetArea runs before the redraw.
				timescale= preftimescale/_normfactor;
				resetArea();
			} else if (choice.equals(SHORT_NAMES)) {
				_shortnames= cb.getState();
				redraw();
			} else if (choice.equals(NONPROPZOOM)) {
				// Returns early because only the zoom behaviour changes, nothing drawn does.
				setNonPropZoom(cb.getState());
				return;
			} else {
				return;
			}
		} else return;
		redraw();
	}
	
	public void keyPressed(KeyEvent e) {
		JCanvas canvas= jcanvas();
		if (canvas==null) return;
		// Only the Control flag is recorded here; Home fits the whole tree to the canvas.
		if (e.getKeyCode()==KeyEvent.VK_CONTROL) {
			_controlDown= true;
		} else if (e.getKeyCode()==KeyEvent.VK_HOME) {
			canvas.zoomToFill(1.0,1000.0);
		} else {
			// Zoom is centred on the canvas midpoint in normalised coordinates.
			double sx= canvas.normX(canvas.getSize().width/2);
			double sy= canvas.normY(canvas.getSize().height/2);
			// zoom along the time axis only
			if (e.getKeyChar()==',' || e.getKeyChar()=='<' || e.getKeyCode()==KeyEvent.VK_DIVIDE) {
				canvas.zoom(1.0,1/MAG_STEP,sx,sy);
			} else if (e.getKeyChar()=='.' || e.getKeyChar()=='>' || e.getKeyCode()==KeyEvent.VK_MULTIPLY) {
				canvas.zoom(1.0,MAG_STEP,sx,sy);
			}
		}
	}
	
	protected int maxDepth() {
		return _viewroot!=null ? _viewroot.depth() : 0;
	}
	
	public void moved(double x, double y) {
		if (_viewroot==null) return;
		// The same start-time offset used for drawing is added back so the hit test works in tree
		// coordinates.
		SymInvocation si= subtreeContains(_viewroot,x,y+(int)(_viewroot.start()*timescale),0);
		if (si!=null) {
			long tm= 0, calltm= 0;
			int calltms= 0, calls= 0;
			int rm= si.renderMode();
			if (rm<0) {
				calltm= si.end()-si.start();
				calltms= si.numberOfActualInvocations();
			} else {
				SymInvocation ssi= si.sortedSymbolInvocation(rm);
				calltm= ssi.end()-ssi.start();
				calltms= ssi.numberOfActualInvocations();
			}
			String impl, name;
			if (_shortnames) {
				impl= si.implementor().shortName();
				name= si.message().name();
			} else {
				impl= si.implementor().toString();
				name= si.message().toString();
			}
			String msg= impl+"."+name+" , cum time: ";
			// Shows the time of the merged invocation or its shown pattern, divided by
			// _normfactor, and how many actual invocations it merges.
			msg= msg+(calltm/_normfactor);
			msg= msg+", ";
			msg= msg+calltms;
			msg= msg+"X";
			status(msg);
		} else {
			// Outside any invocation the status shows the time under the pointer, converted the
			// same way as the time labels.
			long time= (long)((y-titleMargin())/timescale/_normfactor);
			status("time: "+time);
		}
	}
	
	public Menu optionsMenu() {
		return new Menu("");
	}
	
	protected void popupOn(SymInvocation inv,double x,double y) {
		JCanvas canvas= jcanvas();
	    if (canvas==null) return;
	    _popupInv= inv;
	    PopupMenu pop= new PopupMenu();
	    MenuItem item= new MenuItem(SELECT_INVOCATIONS);
	    item.setEnabled(inv!=null);
	    addMenuItem(pop,item);
	    item= new MenuItem(ADD_INVOCATIONS);
	    // Adding only makes sense when the global selection already holds invocations.
	    item.setEnabled(Torrerio.selectionModel().type()==InvocationDataAdapter.type());
	    addMenuItem(pop,item);
	    addMenuItem(pop, new MenuItem("-"));
	    AwtView.buildSelectedMenu(pop,workspace());
	    canvas.add(pop);
	    pop.show(canvas,canvas.denormX(x),canvas.denormY(y));
	}
	
	protected void push(int i, SymInvocation inv, double x, double y, double w, double h) {
		JCanvas canvas= jcanvas();
		if (i>=MAXINV || canvas==null) return;
		// A new invocation at a depth first forces out the buffered one; its text is drawn only if
		// the two tops are over 8 pixels apart.
		if (_drawArray[i]!=null) {
			double yscale= canvas.yscale();
			double ydist= (y-_y[i])*yscale;
			// The new invocation is dropped when its bottom ends less than a pixel below the
			// buffered one's top, keeping the slot as it was.
			if ((y+h-_y[i])*yscale<1.0) return;
			drawInvocation(_drawArray[i],_x[i],_y[i],_w[i],_h[i],ydist>8);
		}
		_drawArray[i]= inv;
		_x[i]= x;
		_y[i]= y;
		_w[i]= w;
		_h[i]= h;
	}
	
	public void redraw() { setDirty(); }
	
	protected void searchPattern(Transformation transformation) {
		// A message title is used only for a single selected message with no transformation.
		if (_selectionmodel.type()==MessageDataAdapter.type() && _selectionmodel.numberOfSelections()==1 && transformation == null) {
			_msg= (JMessage)_selectionmodel.selection(0);
		} else {
			_msg= null;
		}
		_found= new InvocationEnumerator();
		try{
			// On a query failure the error is printed and _found stays empty or partial, so the
			// empty case below still applies.
			DataSet ds= Torrerio.selectionModel().castOrTransform(_workspace.base(), InvocationDataAdapter.type(), transformation);
			int count= ds.getRowCount();
			StdInvocation siTmp;
			for(int i= 0; i<count; i++) {
			    siTmp= (StdInvocation)ds.getObject(i);
				_found.add(siTmp);

			}
		} catch(QueryEvaluationException e) {
			System.err.println(e);
		}
		// An empty result clears the tree and sets a message title instead of building a root.
		if (_found==null || !_found.hasMoreElements()) {
			_title= "No invocations selected";
			_viewroot= null;
			redraw(); 
		} else {
			if (_msg != null)
				_title= new StringBuffer().append(_msg.implementor()).append(".").append(_msg).append(" : ").append(_found.size()).append(" occurrences").toString();
			else
				_title= new StringBuffer().append(_found.size()).append(" invocations").toString();
			if (_averageTime) _normfactor= _found.size();
			else _normfactor= 1;
			timescale= preftimescale/_normfactor;
			
			// The first invocation seeds the root's shape and is also added as its first actual
			// invocation.
			Invocation firstInv= (Invocation)_found.nextElement();
			//firstly, we create a new SymInvocation from the first one in the list
			SymInvocation root= new SymInvocation(firstInv);
			//and add the first invocation to the array of base invocations
			root.addActualInvocation(firstInv);
			while(_found.hasMoreElements()) {
				Invocation inv= (Invocation)_found.nextElement();
				//now, we simply add all invocations to where they belong
				root.addActualInvocation(inv);
			}
			_viewroot= root;
			// Expands patterns once the tree is complete and before the area is reset.
			_viewroot.expandUnsortedPatterns();
			
			resetArea();
			JCanvas canvas= jcanvas();
			if (canvas==null) return;
			// Fits the new tree into view; without a canvas the method returns here.
			canvas.zoomToFill(1.0,1000.0);
		}
		UpdateEvent.deliver(new UpdateEvent(this));
	}
	
	public void selected(double x,double y,boolean drag,boolean shift, boolean popup) {
		if (_viewroot==null) return;
		if(drag) return;
		SymInvocation si= subtreeContains(_viewroot,x,y+(int)(_viewroot.start()*timescale),0);
		// A click on empty space clears the selection unless it opened a popup; drags are ignored.
		if (si!=null) {
			if (popup) {
				popupOn(si,x,y);
				resetArea();
			} else {
			    JCanvas canvas= jcanvas();
				if (canvas==null) return;
				// yy is the invocation's top on the canvas, found as in drawTree; xx is the x
				// offset inside its column.
				double yy= si.start()*timescale+titleMargin()-(int)(_viewroot.start()*timescale);
				double sz= canvas.getFont().getSize()/canvas.yscale();
				double xx= x%(cellWidth()*4);
				// a click on the pattern counter box switches to the next pattern
				if (si.numberOfSortedSymbolInvocations()>1
					&& y>=yy+sz && y<=yy+sz*5.0/2.0 && xx<cellWidth()*5/2) {
					si.nextRenderMode();
					resetArea();
				} else {
					// Other clicks select the message; with shift the existing selection is
					// adjusted instead of replaced.
					_selectionmodel.adjustSelection(si.message(),shift);
				}
			}
		} else if (!popup) _selectionmodel.select((JMessage)null);
	}
	
	public void shutdown() {
		SelectionEvent.unregister(this);
		// The drawing thread must be stopped here, since it was started in the constructor and
		// otherwise keeps running.
		BgDrawingThread.forceStop(_bgDrawThread);
		_bgDrawThread= null;
	}
	
	public String status() { return _status; }
	
	protected void status(String msg) {
		// A status event is delivered only when the text really changes, so repeated mouse moves
		// over one invocation send one event.
		if (!_status.equals(msg)) {
			_status= msg;
			StatusEvent.deliver(new StatusEvent(this,_status));
		}
	}
	
	protected SymInvocation subtreeContains(SymInvocation inv,double x,double y,int depth) {
		if (inv==null) return null;
		SymInvocation ssi= inv;
		int rm= inv.renderMode();
		if (rm>=0) ssi= inv.sortedSymbolInvocation(rm);
		// The target column comes from x alone, e.g. x 170 with 20-unit cells gives depth 2; the
		// search descends until it reaches it.
		int mydepth= (int)(x/cellWidth()/4);
		if (depth==mydepth) {
			return inv;
		} else if (depth>mydepth) {
			return null;
		} else {
			int n= ssi.numberOfCallees();
			for (int i= 0; i<n; i++) {
				SymInvocation c= (SymInvocation)ssi.callee(i);
				// Callees are taken in order: once y lies above a callee's start, no later callee
				// can contain it.
				if (y<c.start()*timescale+titleMargin()) return null;
				// only the first callee reaching down to y is searched
				if (c.end()==-1 || c.end()*timescale+titleMargin()>=y) {
					return subtreeContains(c,x,y,depth+1);
				}
			}
		}
		return null;
	}
	
	public String title() { return "Execution Pattern: "+_title; }
	
	protected int titleMargin() { return 10; }
	
	protected int treeWidth() {
		// Width is rounded up to whole groups of NRLABELS columns, e.g. maxDepth 23 gives 10+20 =
		// 30 columns, 2400 units.
		return cellWidth()*4*(NRLABELS+(maxDepth()/NRLABELS)*NRLABELS);
	}
	
	public double width() { return cellWidth()*4*(NRLABELS+(maxDepth()/NRLABELS)*NRLABELS); }
}
