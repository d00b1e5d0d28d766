package com.ibm.rational.pd.prof.ui.views.adapter;

import org.eclipse.swt.graphics.RGB;

/**
 * One slice of a detail pie chart: its name, its value, its colour and the graph node it stands
 * for (null for slices like "others", which lead nowhere when clicked).
 */
public class CHARTDATA
{
	private String name;
	private double value;
	private RGB rgb;
	/**
	 * The node of the slice; JScribChart reads it directly to focus on the node.
	 */
	public Object data;

	public CHARTDATA(String name, double value, RGB rgb, Object data)
	{
		this.name = name;
		this.value = value;
		this.rgb = rgb;
		this.data = data;
	}

	public String getName()
	{
		return name;
	}

	public double getValue()
	{
		return value;
	}

	public RGB getRgb()
	{
		return rgb;
	}

	public Object getData()
	{
		return data;
	}
}
