package com.ibm.rational.pd.prof.ui.views.internal;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Draws and hit-tests the arcs of a graph: cubic Bezier curves, drawn as polylines through points
 * of the curve, and straight lines.
 */
public class Bezier
{
	/** straight pieces a curve is drawn and hit-tested with */
	private static final int SEGMENTS = 24;

	public Bezier()
	{
	}

	/**
	 * Draws the curve from p0 to p3 with control points c1 and c2 in the colour, at the GC's line
	 * width. A leak highlight (hl) first draws it 4 pixels wide in the highlight colour underneath.
	 */
	public void drawArc(GC gc, boolean hl, Color hlColor, Color color, Point p0, Point p3, Point c1, Point c2)
	{
		int[] points = curvePoints(p0, p3, c1, c2);
		if (hl && hlColor != null)
		{
			int width = gc.getLineWidth();
			gc.setForeground(hlColor);
			gc.setLineWidth(4);
			gc.drawPolyline(points);
			gc.setLineWidth(width);
		}
		gc.setForeground(color);
		gc.drawPolyline(points);
	}

	/**
	 * @return true if pt lies within tol pixels of the curve from p0 to p3 with control points c1
	 *         and c2
	 */
	public boolean HitTestCurve(int tol, Point p0, Point p3, Point c1, Point c2, Point pt)
	{
		int[] points = curvePoints(p0, p3, c1, c2);
		for (int i = 0; i + 3 < points.length; i += 2)
		{
			if (HitTestLine(new Point(points[i], points[i + 1]), new Point(points[i + 2], points[i + 3]), pt, tol))
				return true;
		}
		return false;
	}

	/**
	 * @return true if pt lies within tol pixels of the segment from p1 to p2
	 */
	public boolean HitTestLine(Point p1, Point p2, Point pt, int tol)
	{
		double dx = p2.x - p1.x;
		double dy = p2.y - p1.y;
		double lengthSquared = dx * dx + dy * dy;
		// the point of the segment nearest to pt, as a fraction of the way from p1 to p2
		double t = 0;
		if (lengthSquared > 0)
			t = Math.max(0, Math.min(1, ((pt.x - p1.x) * dx + (pt.y - p1.y) * dy) / lengthSquared));
		double nx = p1.x + t * dx - pt.x;
		double ny = p1.y + t * dy - pt.y;
		return nx * nx + ny * ny <= (double) tol * tol;
	}

	/**
	 * @return x, y of SEGMENTS + 1 points along the curve, from p0 to p3
	 */
	private static int[] curvePoints(Point p0, Point p3, Point c1, Point c2)
	{
		int[] points = new int[2 * (SEGMENTS + 1)];
		for (int i = 0; i <= SEGMENTS; i++)
		{
			double t = (double) i / SEGMENTS;
			double u = 1 - t;
			double a = u * u * u;
			double b = 3 * u * u * t;
			double c = 3 * u * t * t;
			double d = t * t * t;
			points[2 * i] = (int) Math.round(a * p0.x + b * c1.x + c * c2.x + d * p3.x);
			points[2 * i + 1] = (int) Math.round(a * p0.y + b * c1.y + c * c2.y + d * p3.y);
		}
		return points;
	}
}
