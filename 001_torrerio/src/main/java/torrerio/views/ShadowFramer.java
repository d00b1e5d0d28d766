package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Panel that draws a bevelled frame around a single component.
 */
public class ShadowFramer
    extends Panel
{
    
    /**
     * Any relief value other than INSET or OUTSET draws a flat black frame.
     */
    public static final int INSET = 0;
    public static final int OUTSET = 1;
    public static final int NONE = 2;

    private int _thickness;
    private int _relief;

    // Create a new shadow framer with the given component.
    public
    ShadowFramer( Component c, int relief )
    {
        // Default frame thickness is 1 pixel.
        this( c, relief, 1 );
    }

    // Create a new shadow framer with the given component
    // and with the given line thickness.
    public
    ShadowFramer( Component c, int relief, int thickness )
    {
        super( new BorderLayout() );
        _thickness = thickness;
        _relief = relief;
        
        add( "Center", c );
    }
    

    // Get the shadow framer insets.
    // Leaves room for a frame of the given thickness around the panel.
    //
    public Insets getInsets() {
        // The insets equal the thickness, so the child is laid out inside the frame and never
        // covers it.
        return new Insets( _thickness, _thickness, _thickness, _thickness );
    }


    public void paint( Graphics g )
    {
        Color lightShadow;
        Color darkShadow;

        // INSET darkens the top and left edges and lightens the bottom and right, which gives a
        // sunken look.
        if ( _relief == INSET ) {
            lightShadow = Color.darkGray;
            darkShadow = Color.white;
        }
        else if ( _relief == OUTSET ) {
            lightShadow = Color.white;
            darkShadow = Color.darkGray;
        }
        else {
            lightShadow = Color.black;
            darkShadow = Color.black;
        }
        
        Dimension d = getSize();

        g.setColor( lightShadow );
        g.fillRect( 0, 0, d.width, _thickness );
        g.fillRect( 0, 0, _thickness, d.height );

        g.setColor( darkShadow );
        // The bottom and right strips are drawn last, so the top-right and bottom-left corners
        // take the second color. With a 100x20 panel and thickness 1, these strips are row 19 and
        // column 99.
        g.fillRect( 0, d.height - _thickness, d.width, _thickness );
        g.fillRect( d.width - _thickness, 0, _thickness, d.height );
    }

}
