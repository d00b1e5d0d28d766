package com.ibm.rational.pd.linelevelcoverage;

import com.ibm.rational.jscrib.core.DColor;
import com.ibm.rational.jscrib.core.DFont;
import com.ibm.rational.jscrib.core.DStyle;
import com.ibm.rational.jscrib.core.DStyleRegistry;
import com.ibm.rational.jscrib.core.IDStyle;
import com.ibm.rational.jscrib.drawutil.SWTDStyle;
import com.ibm.rational.jscrib.drivers.xml.DXmlReader;
import com.ibm.rational.jscrib.drivers.xml.DXmlWriter;
import com.ibm.rational.pd.linelevelcoverage.annotatedsource.AnnotatedSourceViewer;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceText;
import com.ibm.rational.pd.linelevelcoverage.internal.core.SelectionManager;
import com.ibm.rational.pd.linelevelcoverage.observedobject.ObservedObjectTreeViewPart;
import com.ibm.rational.pd.linelevelcoverage.preferences.PreferenceData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class LineLevelCoveragePlugin extends AbstractUIPlugin
{
	private static LineLevelCoveragePlugin plugin;
    private ResourceBundle resourceBundle;
  
  
    /**
     * getDefault, getPluginId and getResourceString depend on the static instance set here. A
     * missing bundle leaves resourceBundle null, and getResourceString then returns the key.
     */
    public LineLevelCoveragePlugin(  )
    {
      super(  );
      plugin = this;
      // The resource bundle is read in start(), once the plug-in's bundle is known.
      resourceBundle = null;
    }

    /**
     * Inside a platform reads the plug-in's resource bundle (plugin.properties).
     */
    public void start( BundleContext context ) throws Exception
    {
      super.start( context );
      try
      {
        resourceBundle = Platform.getResourceBundle( getBundle(  ) );
      }
      catch ( MissingResourceException e )
      {
        resourceBundle = null;
      }
    }

    /**
     * The plug-in's id, the symbolic name of its bundle.
     */
    public static final String PLUGIN_ID = "com.ibm.rational.pd.linelevelcoverage"; //$NON-NLS-1$

    /**
     * Outside a platform, the system property naming the plug-in's directory, the one holding
     * icons/.
     */
    public static final String HOME_PROPERTY = "com.ibm.rational.pd.linelevelcoverage.home"; //$NON-NLS-1$

    private IPreferenceStore preferenceStore;

    /**
     * @return the workbench, null when none runs
     */
    public IWorkbench getWorkbench()
    {
      return isWorkbenchRunning(  ) ? super.getWorkbench(  ) : null;
    }

    /**
     * @return true inside a platform whose workbench runs
     */
    private static boolean isWorkbenchRunning()
    {
      // Outside a platform the plug-in has no bundle, and the workbench classes must not even be
      // asked: they need classes a plain class path does not have.
      return getDefault(  ).getBundle(  ) != null && PlatformUI.isWorkbenchRunning(  );
    }

    /**
     * Sets the help context of a control; does nothing when no workbench runs.
     */
    public static void setHelp( Control control, String contextId )
    {
      if ( isWorkbenchRunning(  ) )
      {
        PlatformUI.getWorkbench(  ).getHelpSystem(  ).setHelp( control, contextId );
      }
    }

    /**
     * Inside a platform the plug-in's preference store, outside one a store in memory; either way
     * with the defaults of initializeDefaultPreferences.
     */
    public IPreferenceStore getPreferenceStore()
    {
      if ( preferenceStore == null )
      {
        preferenceStore = getBundle(  ) != null ? super.getPreferenceStore(  ) : new PreferenceStore(  );
        initializeDefaultPreferences( preferenceStore );
      }
      return preferenceStore;
    }
    
    public void shutdown() throws CoreException{
     
  	  // Disconnects only while a connection is recorded, so shutting down with no observed view is
  	  // a no-op here.
  	  if ( observedObjectViewPart != null && isConnected == true )
  	  {
        observedObjectViewPart.sig_coverageNavigatorDoubleClick.disconnect( this );
    	observedObjectViewPart.sig_disposed.disconnect(this);
  	    isConnected = false;
 	  }  
  	  super.shutdown();
    }
    /**
     * Returns the shared instance.
     */
    public static LineLevelCoveragePlugin getDefault()
    {
      // Outside a platform the first call makes the instance.
      if ( plugin == null )
        new LineLevelCoveragePlugin(  );
      return plugin;
    }
    
    
    /**
     * @return the shared instance of the workspace.
     */
    public static IWorkspace getWorkspace()
    {
      return ResourcesPlugin.getWorkspace( );
    }
    
    /**
     * Returns the unique identifier of the plugin
     */
    public static String getPluginId()
    {
      return getDefault().getBundle() != null ? getDefault().getBundle().getSymbolicName() : PLUGIN_ID;
    }

    ///////////////////////////////////
    // Debug code
    static private boolean debug = false;

    /**
     * Prints out a debug message to the console
     */
    static public void debugMsg( String s ){
      // debug starts false and nothing shown sets it, so these messages are normally not printed.
      if( debug ){
        System.out.println("LLC:"+s);
      }
    }
     
    /**
     * Initialize this plugin's preferences to their default values.
     */
    protected void initializeDefaultPreferences( IPreferenceStore store )
    {
      //
      // Get the string representation of a set of styles
      DXmlWriter writer = new DXmlWriter();
      // Each default registry is stored as its XML text, and getCurrentSourceStyles and
      // getCurrentGraphicStyles parse it back.
      ByteArrayOutputStream ba = new ByteArrayOutputStream();
      try
      {
        writer.write( ba, getDefaultSourceStyles() );
      }
      catch( Exception e ) {
    	  // ignore write failures
      }
      
      // If writing failed, the default is whatever reached the stream, possibly an empty string.
      store.setDefault( getSourcePreferenceName(), ba.toString() );
      
      //
      // Get the string representation of a set of styles
      ba = new ByteArrayOutputStream();
      try {
    	writer.write( ba, getDefaultGraphicStyles() );
      }
      catch( Exception e ){
    	// ignore write failures
      }
      
      store.setDefault( getGraphicPreferenceName(), ba.toString() );
      
      
      
      
      //
      // add other default preferences
      //
      store.setDefault( "ASV_SHOW_LEFT_BAR", true );
      store.setDefault( "ASV_LOOKUP_SRC_PATH", "" );
      store.setDefault( "ASV_SHOW_SOURCE_CODE", true);
      store.setDefault( "OO_SORT_TREE_VIEW", 0);
      
      
      //
      // Add an update listener for the style preferences.
      // Tests are done on the name to detect that the preference
      // has been updated.
      // Next, a signal is sent to fire actions
      // in the plugin.
      store.addPropertyChangeListener( new IPropertyChangeListener (){
        
        public void propertyChange( PropertyChangeEvent event )
        {
        
          // The cache is cleared before the signal is emitted, so slots that call
          // getCurrentSourceStyles rebuild from the new value. Swapping the two steps would hand
          // them the old styles.
          if ( event.getProperty(  ).equals( getSourcePreferenceName(  ) ) )
          {
            //
            // Invalidate the registry
            sourceregistry = null;
            
            //
            // Emit the signal
            PreferenceData.sig_asv_source_style_chgd.emit();
          }
          else if ( event.getProperty(  ).equals( getGraphicPreferenceName(  ) ) )
          {
            //
            // Invalidate the registry
            graphicregistry = null;
            
            //
            // Emit the signal
            PreferenceData.sig_asv_graphic_style_chgd.emit();
          }
          
        }
        
      } );        
    }
    
    private static ObservedObjectTreeViewPart observedObjectViewPart = null;
    private boolean isConnected = false;
    
    /**
     * oObjVPart must not be null, since it is dereferenced without a check.
     */
    public void setObservedObject(ObservedObjectTreeViewPart oObjVPart)
    {
      if ( isConnected == true )
      {
        observedObjectViewPart.sig_coverageNavigatorDoubleClick.disconnect( this );
    	observedObjectViewPart.sig_disposed.disconnect(this);
  	    isConnected = false;
      }
      observedObjectViewPart = oObjVPart;
      // Slots are found by method-name strings, so renaming coverageNavigatorDoubleClickSlot or
      // disposeObservedObject requires changing these strings too.
      observedObjectViewPart.sig_coverageNavigatorDoubleClick.connect( this, "coverageNavigatorDoubleClickSlot()" );
      observedObjectViewPart.sig_disposed.connect( this, "disposeObservedObject()" );
      isConnected = true;  	 
    }
    
    /**
     * Passing null only shows the viewer and leaves the current selection as it is.
     */
    public void coverageNavigatorDoubleClickSlot() 
    {
      this.openAnnotatedSource(null);
    }
    
    /**
     * Connected as the slot for sig_disposed. Clearing the field makes openObservedObject open the
     * view again rather than focus a disposed part.
     */
    public void disposeObservedObject(){
      // unhook from the observed object view before forgetting it
      if ( observedObjectViewPart != null && isConnected == true )
      {
        observedObjectViewPart.sig_coverageNavigatorDoubleClick.disconnect( this );
        observedObjectViewPart.sig_disposed.disconnect( this );      
  	    isConnected = false;
      }
      observedObjectViewPart = null;

    }
    
    public void openObservedObject() {
        // open the observed object view
        if (observedObjectViewPart != null){
            observedObjectViewPart.setFocus();
            return;
        }
        IWorkbenchWindow window = this.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage activePage = window.getActivePage();
      
        try {
            // This id must match the id the view is registered under, otherwise showView throws
            // and the error dialog is shown.
            observedObjectViewPart = (ObservedObjectTreeViewPart) activePage.showView("com.ibm.rational.pd.linelevelcoverage.observedobject.ObservedObjectTreeViewPart");
        }catch (Exception e) {
            String dlogTitle = LLCResourceText.getString("STR_OPEN_ANNOTATED_SRC_ERROR");
            // Severity 2 is IStatus.WARNING.
            Status theStatus = new Status(2, "org.eclipse.core.resources", 566, e.toString(),null); 
    		ErrorDialog.openError(window.getShell(),dlogTitle,"",theStatus); //$NON-NLS-1$
            e.printStackTrace();
        }
    	
    }

    public static void openAnnotatedSource( Object selectedObj )
    {
    
      IWorkbenchWindow window =
        ( UIPlugin.getDefault(  ).getWorkbench(  ).getActiveWorkbenchWindow(  ) );
    
      //
      // Open the annotated source viewer
      try
      {
      	AnnotatedSourceViewer annotatedSrcViewer = null; 
        annotatedSrcViewer = (AnnotatedSourceViewer) UIPlugin.getActivePage().showView( "com.ibm.rational.pd.linelevelcoverage.annotatedsource.AnnotatedSourceViewer" );
        // now update the annotation source page    	
        if (selectedObj != null) {
          List selectedElts = new ArrayList();
          selectedElts.add(HyadesUtil.getMofObject());
          SelectionManager.manager().setCurrentSelection(selectedObj, selectedElts);
        }
      }
      catch (Exception e )
      {
        String dlogTitle = LLCResourceText.getString("STR_OPEN_ANNOTATED_SRC_ERROR");
        Status theStatus = new Status(2, "org.eclipse.core.resources", 566, e.toString(),null); 
		ErrorDialog.openError(window.getShell(),dlogTitle,"",theStatus); //$NON-NLS-1$
       
        e.printStackTrace();
      } 
    }
    
    
    /**
     * Gets the preference name for source styles
     */
    public static String getSourcePreferenceName()
    {
    
      return "ASsourcepreference";
    }
    
    /**
     * Cache of the merged source styles. getCurrentSourceStyles fills it lazily, and the
     * preference listener sets it back to null whenever the stored source styles change.
     */
    static DStyleRegistry sourceregistry = null;
    
    /**
     * Gets the default source styles
     */
    public static DStyleRegistry getDefaultSourceStyles()
    {
    
      //
      // Create the registry
      DStyleRegistry sourceregistry = new DStyleRegistry(  );
    
      //
      // Create the default styles (formats)
      FontData icf =
        JFaceResources.getTextFont(  ).getFontData()[0];
    
      DColor bg_uncovered = new DColor( 255, 49, 29 );
      DColor bg_partially_covered = new DColor( 255, 129, 17 );
      DColor bg_covered = new DColor( 0, 165, 0 );
      DColor textbg = new DColor( 255, 255, 255 );
      DColor txtcolor = new DColor( 0, 0, 0 );
    
      // These style names are the keys used when stored preferences are merged in. If one is
      // renamed, stored entries under the old name are added as extra styles instead of updating
      // it.
      sourceregistry.putStyle( new DStyle( "Default", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, icf.getHeight(  ), 0 ), txtcolor,
        textbg ) );
      // Here the coverage colour goes in the position Default uses for its text colour, with white
      // in the last position. The graphic styles below use the reverse arrangement.
      sourceregistry.putStyle( new DStyle( "Uncovered", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, icf.getHeight(  ), 0 ),
        bg_uncovered, textbg ) );
      sourceregistry.putStyle( new DStyle( "Partially covered", //$NON-NLS-1$
      new DFont( icf.getName(  ), null, icf.getHeight(  ), 0 ),
      bg_partially_covered, textbg ) );
      sourceregistry.putStyle( new DStyle( "Covered", //$NON-NLS-1$
      new DFont( icf.getName(  ), null, icf.getHeight(  ), 0 ),
      bg_covered, textbg ) );
    
      return sourceregistry;
    }
    
    /**
     * Gets the current source styles by looking them up
     * in the preference store.
     */
    public static DStyleRegistry getCurrentSourceStyles()
    {
    
      //
      // See if the registry is already available
      if ( sourceregistry != null )
      {
        return sourceregistry;
      }
    
      //
      // Create the registry
      sourceregistry = getDefaultSourceStyles(  );
    
    
      //
      // Read the preferences
      String str = getDefault(  ).getPreferenceStore(  ).getString( getSourcePreferenceName(  ) );
      // An empty stored value, for instance when writing the defaults failed, leaves the plain
      // defaults.
      if ( str != null && str.length(  ) > 0 )
      {
        DXmlReader reader = new DXmlReader(  );
    
        // getBytes() uses the platform default charset, which matches
        // ByteArrayOutputStream.toString() in initializeDefaultPreferences.
        ByteArrayInputStream bytestream = new ByteArrayInputStream( str.getBytes(  ) );
    
        try
        {
          reader.read( bytestream );
          DStyleRegistry reg_ = reader.getStyleRegistry(  );
          if ( reg_ != null )
          {
            //
            // We should have a list of styles
            Iterator j = reg_.iterator(  );
            while ( j.hasNext(  ) )
            {
              Object obj = j.next(  );
              if ( obj instanceof IDStyle )
              {
                IDStyle obj2 = ( IDStyle ) obj;
    
                //
                // Search in the source registry for this style
                List bros = sourceregistry.getStyles( obj2.getName(  ) );
                // A stored style whose name matches a default updates that default in place:
                // colours, font, numbering format and wallpaper are copied over, and the default
                // object itself stays in the registry.
                if ( bros != null && bros.size(  ) > 0 )
                {
                  //
                  // Found, update available style
                  Iterator k = bros.iterator(  );
                  while ( k.hasNext(  ) )
                  {
                    Object obj_ = k.next(  );
                    if ( obj_ instanceof IDStyle )
                    {
                      //
                      // Simple transfert; we update the style
                      // with values found in the preferences
                      ( ( IDStyle ) obj_ ).setBackColor(
                        obj2.getBackColor(  ) );
                      ( ( IDStyle ) obj_ ).setForeColor(
                        obj2.getForeColor(  ) );
                      ( ( IDStyle ) obj_ ).setFont(
                        obj2.getFont(  ) );
                      ( ( IDStyle ) obj_ ).setNumberingFormat(
                        obj2.getNumberingFormat(  ) );
                      ( ( IDStyle ) obj_ ).setWallpaper(
                        obj2.getWallpaper(  ) );
                    }
                  }
                }
                else
                {
                  //
                  // Not found, add it
                  sourceregistry.putStyle( obj2 );
                }
              }
            }
          }
        }
        catch ( Exception e )
        {
          e.printStackTrace(  );
        }
      }
    
      return sourceregistry;
    }
    
    /**
     * Gets the preference name for graphic styles
     */
    public static String getGraphicPreferenceName()
    {
    
      return "ASgraphicpreference";
    }
    
    /**
     * Cache of the merged graphic styles, with the same lifecycle as sourceregistry.
     */
    static DStyleRegistry graphicregistry = null;
    
    /**
     * Gets the default graphic styles
     */
    public static DStyleRegistry getDefaultGraphicStyles()
    {
    
      //
      // Create the registry
      DStyleRegistry graphicregistry = new DStyleRegistry(  );
    
      //
      // Create the default styles (formats)
      FontData icf =
        SWTDStyle.getDefaultFont( Display.getCurrent(), 1.0f ).getFontData()[ 0 ];
    
      DColor bg_uncovered = new DColor( 229, 66, 82 );
      DColor bg_partially_covered = new DColor( 249, 221, 110 );
      DColor bg_covered = new DColor( 137, 185, 139 );
      
      DColor bg_tableheading = new DColor( 217, 215, 199 );
      DColor bg_uncoveredcell = new DColor( 251, 217, 221 );
      DColor bg_coveredcell = new DColor( 231, 241, 233 );
      DColor bg_partiallycoveredcell = new DColor( 255, 249, 227 );
      
      DColor textbg = new DColor( 255, 255, 255 );
      DColor txtcolor = new DColor( 0, 0, 0 );
    
      graphicregistry.putStyle( new DStyle( "Default", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, icf.getHeight(  ), 0 ), txtcolor,
        textbg ) );
      graphicregistry.putStyle( new DStyle( "Uncovered", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, icf.getHeight(  ), 0 ), txtcolor,
        bg_uncovered ) );
      graphicregistry.putStyle( new DStyle( "Partially covered", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, icf.getHeight(  ), 0 ), txtcolor,
        bg_partially_covered ) );
      graphicregistry.putStyle( new DStyle( "Covered", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, icf.getHeight(  ), 0 ), txtcolor,
        bg_covered ) );
        
      // Only the font name follows the default font here. Title, heading and cell heights are
      // fixed values.
      graphicregistry.putStyle( new DStyle( "Global Title", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, 16, 1 ), txtcolor,
        textbg ) );
        
      graphicregistry.putStyle( new DStyle( "Title First Level", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, 14, 4 ), txtcolor,
        textbg ) );
      
      graphicregistry.putStyle( new DStyle( "Title Second Level", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, 12, 1 ), txtcolor,
        textbg ) );
        
      graphicregistry.putStyle( new DStyle( "Table Heading", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, 9, 1 ), txtcolor,
        bg_tableheading ) ); 
        
      graphicregistry.putStyle( new DStyle( "Uncovered Cell", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, 9, 0 ), txtcolor,
        bg_uncoveredcell ) );  
        
      graphicregistry.putStyle( new DStyle( "Covered Cell", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, 9, 0 ), txtcolor,
        bg_coveredcell ) );    
        
      graphicregistry.putStyle( new DStyle( "Partially Covered Cell", //$NON-NLS-1$
        new DFont( icf.getName(  ), null, 9, 0 ), txtcolor,
        bg_partiallycoveredcell ) );
         
    
      return graphicregistry;
    }
    
    /**
     * Gets the current graphic styles by looking them up
     * in the preference store.
     */
    public static DStyleRegistry getCurrentGraphicStyles()
    {
    
      //
      // See if the registry is already available
      if ( graphicregistry != null )
      {
        return graphicregistry;
      }
    
      //
      // Create the registry
      graphicregistry = getDefaultGraphicStyles(  );
    
    
      //
      // Read the preferences
      String str = getDefault(  ).getPreferenceStore(  ).getString( getGraphicPreferenceName(  ) );
      if ( str != null && str.length(  ) > 0 )
      {
        DXmlReader reader = new DXmlReader(  );
    
        ByteArrayInputStream bytestream = new ByteArrayInputStream( str.getBytes(  ) );
    
        try
        {
          reader.read( bytestream );
          DStyleRegistry reg_ = reader.getStyleRegistry(  );
          if ( reg_ != null )
          {
            //
            // We should have a list of styles
            Iterator j = reg_.iterator(  );
            while ( j.hasNext(  ) )
            {
              Object obj = j.next(  );
              if ( obj instanceof IDStyle )
              {
                IDStyle obj2 = ( IDStyle ) obj;
    
                //
                // Search in the graphic registry for this style
                List bros = graphicregistry.getStyles( obj2.getName(  ) );
                if ( bros != null && bros.size(  ) > 0 )
                {
                  //
                  // Found, update available style
                  Iterator k = bros.iterator(  );
                  while ( k.hasNext(  ) )
                  {
                    Object obj_ = k.next(  );
                    if ( obj_ instanceof IDStyle )
                    {
                      //
                      // Simple transfert; we update the style
                      // with values found in the preferences
                      ( ( IDStyle ) obj_ ).setBackColor(
                        obj2.getBackColor(  ) );
                      ( ( IDStyle ) obj_ ).setForeColor(
                        obj2.getForeColor(  ) );
                      ( ( IDStyle ) obj_ ).setFont(
                        obj2.getFont(  ) );
                      ( ( IDStyle ) obj_ ).setNumberingFormat(
                        obj2.getNumberingFormat(  ) );
                      ( ( IDStyle ) obj_ ).setWallpaper(
                        obj2.getWallpaper(  ) );
                    }
                  }
                }
                else
                {
                  //
                  // Not found, add it
                  graphicregistry.putStyle( obj2 );
                }
              }
            }
          }
        }
        catch ( Exception e )
        {
          e.printStackTrace(  );
        }
      }
    
      return graphicregistry;
    }
    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     */
    public static String getResourceString( String key )
    {
      // A null bundle or a missing key both fall back to returning the key itself.
      ResourceBundle bundle =
        LineLevelCoveragePlugin.getDefault(  ).getResourceBundle(  );
      try
      {
        return ( bundle != null )
          ? bundle.getString( key )
          : key;
      }
      catch ( MissingResourceException e )
      {
        return key;
      }
    }
    
    /**
     * Returns the plugin's resource bundle,
     */
    public ResourceBundle getResourceBundle(  )
    {
      return resourceBundle;
    }
 }
