package com.ibm.rational.pd.prof.ui.views.internal;

import org.eclipse.swt.graphics.Color;

/**
 * The preferences a graph page draws with, as read from the preference store by its
 * loadPreferences. The colours are made by the page; dispose() frees them.
 */
public class GraphPreferences
{
	// Node labels
	public boolean showPackage = false;
	public boolean showClassName = true;
	public boolean showArgs = false;
	/** labels longer than this are cut and end in "..." */
	public int maxChars = 40;

	// Call graph values
	/** 1 seconds, 2 milliseconds, 3 microseconds */
	public int timeUnits = 1;
	/** digits after the decimal point */
	public int timePrecision = 2;
	/** digits grouped by thousands */
	public boolean showGrouping = false;

	/** height of the label font in points, 8 drawing the graph at its natural size */
	public int fontHeight = 8;
	/** space added between the columns of the graph */
	public int nGraphHorizontalIncrement = 0;

	// Colours of the graph
	public Color colorGraphBG;
	public Color colorText;
	public Color colorTextBG;
	public Color colorLine;
	public Color colorHighlight;
	public Color colorLeakHighlight;
	public Color colorHover;
	public Color colorSelected;
	public Color colorToolTipBG;
	public Color colorToolTipFG;

	// Colours of the overview
	public Color colorBG;
	public Color colorFG;
	public Color colorSelection;
	public Color colorViewPort;

	public GraphPreferences()
	{
	}

	/**
	 * Disposes of the colours the page made; the system colours (selected node, tool tip) stay.
	 */
	public void dispose()
	{
		Color[] colors = { colorGraphBG, colorText, colorTextBG, colorLine, colorHighlight,
				colorLeakHighlight, colorHover, colorBG, colorFG, colorSelection, colorViewPort };
		for (int i = 0; i < colors.length; i++)
		{
			if (colors[i] != null && !colors[i].isDisposed())
				colors[i].dispose();
		}
	}
}
