/*
 * Builds a workbench preference page with two tabs, one for call graph options and one for graph
 * colors, both backed by the plugin's preference store. The page forwards its defaults and OK
 * actions to the two tab objects, which are created in createContents, so those actions assume the
 * contents were built first. After OK, the static updateCGViews refreshes the call graph and
 * method detail views open on trace-perspective pages of the active window. Each tab icon is
 * disposed along with its tab item.
 */
package com.ibm.rational.pd.prof.ui.views;

import com.ibm.rational.pd.prof.ui.IProfilingUIHelpContextIDs;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.adapter.GraphColors;

import org.eclipse.hyades.security.util.GridUtil;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;

public class CallGraphPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Every constructor points the page at the plugin's preference store, the same store that
     * doGetPreferenceStore returns.
     */
    public CallGraphPreferencePage() {
        super();
        setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
    }
    public CallGraphPreferencePage(String title) {
        super(title);
        setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
    }
    public CallGraphPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
        setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
    }
    
    protected Control createContents(Composite parent)
    {
        UiPlugin.setHelp(parent,
			      IProfilingUIHelpContextIDs.CALL_GRAPH_PREFERENCE_PAGE);

        Composite control = new Composite(parent, SWT.NONE);
        GridData data = GridUtil.createFill();
        data.heightHint = 100;
        control.setLayoutData(data );
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 1;
        control.setLayout(layout);
        
        // The page holds a single column containing only the tab folder, and the folder fills it.
        TabFolder _tabs = new TabFolder(control, SWT.NONE);
        _tabs.setLayoutData(GridUtil.createFill());
        
        TabItem _options_item = new TabItem(_tabs, SWT.NONE);
        _options_item.setText(Messages.getString("VIEWER.STR_OPTIONS_TAB")); //$NON-NLS-1$
        _options = new CallGraphOptions(getPreferenceStore(),this);
        _options_item.setControl(_options.createContents(_tabs));
        // The first five characters of the returned icon path are dropped before it is used as a
        // file name, so the path must be at least five characters long or substring throws.
        String imgName = UiPlugin.getIconPath("icons/eview16/graphoptions_view.gif"); //$NON-NLS-1$
        // SWT images hold native resources that garbage collection does not free, so the image is
        // tied to the tab item's lifetime.
        _options_item.setImage(disposedWith(_options_item, new Image(Display.getCurrent(), imgName.substring(5))));
        
        TabItem _colors_item = new TabItem(_tabs, SWT.NONE);
        _colors_item.setText(Messages.getString("VIEWER.STR_COLORS_TAB")); //$NON-NLS-1$
        _colors = new GraphColors(getPreferenceStore());
        _colors_item.setControl(_colors.createContents(_tabs));
        imgName = UiPlugin.getIconPath("icons/elcl16/graphcol_co.gif"); //$NON-NLS-1$
        _colors_item.setImage(disposedWith(_colors_item, new Image(Display.getCurrent(), imgName.substring(5))));
        
        
        return control;
        
    }

    /**
     * Registers a listener that disposes the image when the item is disposed, then returns the
     * same image so creation and registration fit into one expression.
     */
    private static Image disposedWith(TabItem item, final Image image) {
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
        return image;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Returns the preference store that belongs to our plugin.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return UiPlugin.getDefault().getPreferenceStore(); 
	}

	private void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();
	}

	protected void performDefaults()
    {
	    // The base class runs first, then each tab resets its own controls; both fields must
	    // already be set by createContents.
	    super.performDefaults ();
	    _options.performDefaults();
	    _colors.performDefaults();
    }
	/**
	 * Each tab writes its values to the store before the open views are refreshed, so the views
	 * read the new settings; returning true lets the dialog close.
	 */
	public boolean performOk()
    {
		_options.performOk();
		_colors.performOk();
		// refresh the open call graph views
		updateCGViews(true);
	    return true;
    }
	
	private void storeValues() {
		IPreferenceStore store = getPreferenceStore();
	}
	
	/**
	 * The flag gates only the call graph viewer, while the method detail view is refreshed
	 * whenever it is found.
	 */
	public static void updateCGViews(boolean refresh_viewer)
	{
	    IWorkbenchWindow win = UiPlugin.getActiveWorkbenchWindow();

        if (win == null)
        {
            /* No active window: nothing to update */
            return;
        }

        IWorkbenchPage [] pages = win.getPages();
        
        for (int i=0; i< pages.length; i++) {
        	// Only pages whose perspective id matches the trace perspective are searched, and all
        	// other pages are skipped.
        	if (pages[i].getPerspective().getId().equals("org.eclipse.hyades.trace.internal.ui.tracePerspective")) 
        	{
        	    IWorkbenchPage page = pages[i];
        	    // findView returns null when the view is not open on that page, so each lookup is
        	    // checked before it is cast and refreshed.
        	    IViewPart viewer = page.findView("com.ibm.rational.pd.prof.ui.views.CallGraphViewer");
                if ((viewer != null) && refresh_viewer)
                {
                	((CallGraphViewer)(Object)viewer).refresh();
                }    
        	    IViewPart view = page.findView("com.ibm.rational.pd.prof.ui.views.MethodDetailViewer");            
                if (view != null)
                {
                	((MethodDetailViewer)(Object)view).refresh();
                }
        	}
        }
	}
	
	/**
	 * Both fields are assigned in createContents and stay null until the page contents are
	 * created.
	 */
	private CallGraphOptions _options;
	private GraphColors _colors;
}
