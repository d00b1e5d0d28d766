/*
 * Hosts one JScrib SWT viewer that fills this composite and renders a titled pie chart built from
 * an array of CHARTDATA. Each setData call rebuilds the whole document. A DDocument is pushed onto
 * a DStackCreator, createPieChart adds a title paragraph and then a sector graphic with one curve
 * per non-null entry, and the finished document is handed to the viewer. Entries that carry data
 * become links, recorded in a map from link to entry. linkActivated and linkHighlighted, bound by
 * signature strings in the constructor, use that map to focus the page on a node or to show a
 * tooltip. The inner control also handles Tab traversal and draws a focus rectangle.
 */
package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.jscrib.core.DAxis;
import com.ibm.rational.jscrib.core.DColor;
import com.ibm.rational.jscrib.core.DCoord;
import com.ibm.rational.jscrib.core.DCurve;
import com.ibm.rational.jscrib.core.DCurveLink;
import com.ibm.rational.jscrib.core.DDocument;
import com.ibm.rational.jscrib.core.DFont;
import com.ibm.rational.jscrib.core.DGraphic;
import com.ibm.rational.jscrib.core.DParagraph;
import com.ibm.rational.jscrib.core.DPoint;
import com.ibm.rational.jscrib.core.DStyle;
import com.ibm.rational.jscrib.core.DText;
import com.ibm.rational.jscrib.core.IDLink;
import com.ibm.rational.jscrib.core.IDStyle;
import com.ibm.rational.jscrib.drivers.ui.SWTViewer;
import com.ibm.rational.jscrib.tools.DStackCreator;
import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class JScribChart extends Composite {
    /**
     * Shared colours: black and white make up the title style, and white is reused in every pie
     * segment style.
     */
    private static DColor black = new DColor(0, 0, 0);
    private static DColor white = new DColor(255, 255, 255);

    private ChartControl viewer;
    private AbstractNodeDetailViewerPage viewerPage;

    private static class ChartControl extends SWTViewer implements TraverseListener, FocusListener, PaintListener {
        private DStackCreator creator;
        private DCurveLink[] links;
        /**
         * Maps each DCurveLink created for an entry with data to that CHARTDATA entry; a fresh
         * table replaces it on each build that reaches the sector graphic.
         */
        private Hashtable linkAndValueMap;
        private DGraphic graphic;
        private String title;

        private DFont df;
        private DFont titleFont;
        private IDStyle sf;

        private final JScribChart owner;

        public ChartControl(JScribChart owner, Composite parent, int style, String title)
        {
            super(parent, style);

            this.owner = owner;

            // Fonts and the title style stay null unless the parent's font reports font data, in
            // which case the values below replace them.
            df = null;
            titleFont = null;
            sf = null;

            setTitle(title);

            setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            setMargins(2, 2, 2, 2);
            setOverviewEnabled(false);
            setHScrollBarMode(2);

            Font font = parent.getFont();

            if (font != null) {
                FontData[] fontdata = font.getFontData();
                if (fontdata != null && fontdata.length >= 1) {
                    // Sizes come from the parent font. For a height of 9, df is 12 with style flag
                    // 0 and the title font is 14 bold.
                    df = new DFont("df", fontdata[0].getName(), fontdata[0].getHeight() + 3, 0x00); //$NON-NLS-1$
                    titleFont = new DFont("f1", fontdata[0].getName(), fontdata[0].getHeight() + 5, SWT.BOLD); //$NON-NLS-1$
                    sf = new DStyle("sf", titleFont, black, white); //$NON-NLS-1$
                }
            }

            // The listeners go on the view control that SWTViewer exposes, so focus, traversal and
            // painting are tracked on the widget that actually shows the chart.
            Control viewControl = getViewControl();
            if (viewControl != null) {
                viewControl.addTraverseListener(this);
                viewControl.addFocusListener(this);
                viewControl.addPaintListener(this);
            }
        }

        public void connectLinkActivated(Object receiver, String methodName) {
            // Binds the receiver's method, named by its signature string, to the viewer's
            // linkActivated signal.
            linkActivated.connect(receiver, methodName);
        }

        public void connectLinkHighlighted(Object receiver, String methodName) {
            linkHighlighted.connect(receiver, methodName);
        }

        /**
         * The creator exists only while the document is built and is cleared afterward. The
         * DDocument sits at the bottom of its stack, so the balanced pushes and pops in
         * createPieChart leave it as the root passed to setDocument.
         */
        public void setValues(CHARTDATA[] data) {
            links = null;
            DDocument dd;

            creator = new DStackCreator();
            creator.push(dd = new DDocument());
            createPieChart(data);
            creator = null;
            setDocument(dd);
        }

        private IDStyle createPieChartStyle(RGB rgb) {
            // Each segment style is named by the RGB's string form and uses the shared df font,
            // white, and the entry's own colour.
            return new DStyle(rgb.toString(), df, white, new DColor(rgb.red, rgb.green, rgb.blue));
        }

        /**
         * Builds the title and the pie chart into the current document.
         *
         * @param data
         */
        private void createPieChart(CHARTDATA[] data) {
            DCurve dcurve;
            DCurveLink dcurvelink;
            DAxis daxis;
            DCoord coord;
            DText dtext;

            // The title paragraph is added before any data check, so an empty or all-null array
            // still renders a chart showing only the title.
            creator.push(new DParagraph(292));

            dtext = new DText(getTitle());
            dtext.setStyle(sf);
            creator.add(dtext);
            creator.pop();

            // Make sure we have a least one non-null element
            if (data.length == 0) {
                return;
            }

            int i;
            for (i = 0; i < data.length; i++) {
                if (data[i] != null)
                    break;
            }
            // Reaching the end means every entry was null. For example, with {null, null}, i ends
            // at 2, which equals the length, so the method returns after the title.
            if (i == data.length)
                return;

            creator.push(new DParagraph(44));

            graphic = new DGraphic();
            graphic.setGraphicType("T_SECTORS.DGraphic.core.jscrib");
            graphic.setStyle(sf);
            // The sector graphic is limited to between 125 and 300 in width and height, with its
            // legend turned off.
            graphic.getProperties().store("P_MIN_WIDTH.DGraphic.core.jscrib", 125);
            graphic.getProperties().store("P_MIN_HEIGHT.DGraphic.core.jscrib", 125);
            graphic.getProperties().store("P_MAX_WIDTH.DGraphic.core.jscrib", 300);
            graphic.getProperties().store("P_MAX_HEIGHT.DGraphic.core.jscrib", 300);
            graphic.getProperties().store("P_SHOW_LEGEND.DGraphic.core.jscrib", false);
            creator.push(graphic);

            // Single axis; every data point gets exactly one coordinate on it.
            daxis = new DAxis("v");
            creator.add(daxis);

            // Create the row of data
            links = new DCurveLink[data.length];
            // A new table per build keeps links from the previous document from resolving to stale
            // entries.
            setLinkAndValueMap(new Hashtable());

            float maxValue = 0;
            for (i = 0; i < data.length; i++) {
                if (data[i] == null)
                    continue;

                if (data[i].getData() != null) {
                    dcurvelink = new DCurveLink("pie://" + data[i].getName()); //$NON-NLS-1$
                    dcurvelink.setName(data[i].getName());
                    dcurvelink.setStyle(createPieChartStyle(data[i].getRgb()));
                    creator.push(dcurvelink);

                    getLinkAndValueMap().put(dcurvelink, data[i]);
                } else {
                    dcurve = new DCurve();
                    dcurve.setName(data[i].getName());
                    dcurve.setStyle(createPieChartStyle(data[i].getRgb()));
                    creator.push(dcurve);
                }

                // Create a point
                creator.push(new DPoint());

                // maxValue starts at 0, so it only grows. For values 3, 7 and 5 it ends at 7,
                // which becomes the axis maximum stored after the loop.
                float value = (float) data[i].getValue();

                maxValue = Math.max(maxValue, value);
                coord = new DCoord(daxis, value);

                ((DPoint) creator.get()).addChild(coord);

                // pop point
                creator.pop();

                // pop link or curve
                creator.pop();
            }

            daxis.getProperties().store("P_MAX.DAxis.core.jscrib", maxValue);

            // pop the graphic
            creator.pop();

            // pop the paragraph
            creator.pop();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setLinkAndValueMap(Hashtable linkAndValueMap) {
            this.linkAndValueMap = linkAndValueMap;
        }

        public Hashtable getLinkAndValueMap() {
            return linkAndValueMap;
        }

        /**
         * Lets tab traversal leave the chart in both directions.
         */
        public void keyTraversed(TraverseEvent traverseevent) {
            // Shift+Tab cancels the default handling and traverses backward explicitly, while Tab
            // is allowed to proceed normally, so focus can leave the chart in both directions.
            switch (traverseevent.detail) {
            case SWT.TRAVERSE_TAB_PREVIOUS: {
                traverseevent.doit = false;
                traverse(SWT.TRAVERSE_TAB_PREVIOUS);
                break;
            }
            case SWT.TRAVERSE_TAB_NEXT: {
                traverseevent.doit = true;
                break;
            }
            }
        }

        /**
         *
         * @param focusevent
         */
        public void focusGained(FocusEvent focusevent) {
            // Redrawing on focus change lets paintControl add or remove the focus rectangle.
            Control viewControl = getViewControl();
            if (viewControl != null)
                viewControl.redraw();
        }

        /**
         *
         * @param focusevent
         */
        public void focusLost(FocusEvent focusevent) {
            Control viewControl = getViewControl();
            if (viewControl != null)
                viewControl.redraw();
        }

        /**
         *
         * @param e
         */
        public void paintControl(PaintEvent e) {
            Control viewControl = getViewControl();
            // The rectangle covers the full control, starting at 0,0 because painting happens in
            // the control's own coordinates.
            if ((viewControl != null) && viewControl.isFocusControl()) {
                Rectangle r = viewControl.getBounds();
                e.gc.drawFocus(0, 0, r.width, r.height);
            }
        }
    }

    public JScribChart(AbstractNodeDetailViewerPage page, Composite parent, int style, String title) {
        super(parent, style);

        setLayout(new FillLayout());

        // The inner chart is created as this composite's only child, so the FillLayout gives it
        // the whole area.
        viewer = new ChartControl(this, this, 16392, title);
        viewerPage = page;
        // These signature strings must match linkActivated and linkHighlighted below exactly;
        // renaming either method or changing its parameters breaks the binding.
        viewer.connectLinkActivated(this, "linkActivated(java.lang.String, com.ibm.rational.jscrib.core.IDLink)"); //$NON-NLS-1$
        viewer.connectLinkHighlighted(this, "linkHighlighted(java.lang.String, com.ibm.rational.jscrib.core.IDLink)"); //$NON-NLS-1$
    }

    public void linkActivated(String s, IDLink idlink) {
        CHARTDATA data;
        // Only links built for entries with data are in the map, and the entry's data field is
        // cast to GRFNode before the page is asked to focus on it.
        if ((data = (CHARTDATA) viewer.getLinkAndValueMap().get(idlink)) != null) {
            viewerPage.handleFocusOnNode((GRFNode) data.data);
            Log.verbose("target " + s + " has been activated"); //$NON-NLS-1$
        } else {
            Log.verbose("target " + s + " has been activated but not found"); //$NON-NLS-1$
        }
    }

    public void linkHighlighted(String s, IDLink idlink) {
        CHARTDATA data;
        if ((data = (CHARTDATA) viewer.getLinkAndValueMap().get(idlink)) != null) {
            // The tooltip becomes the entry's name and is left unchanged when a highlighted link
            // is not found.
            viewer.setToolTipText(data.getName());
            Log.verbose("target " + s + " has been highlighted and found!!!"); //$NON-NLS-1$
        } else {
            Log.verbose("target " + s + " has been highlighted and not found!!!"); //$NON-NLS-1$
        }
    }

    public void dispose() {
        // The inner viewer is disposed before the composite itself.
        viewer.dispose();
        super.dispose();
    }

    public void removeData() {
    }

    public void setData(CHARTDATA[] data) {
        // Replaces the whole chart document, including its title, curves and link map, from the
        // given array.
        viewer.setValues(data);
    }
}
