/*
 * Draws a colour legend for a Mapping on an AWT canvas. It lays the legend out either as a
 * vertical column of rows (a symbol plus a label, under a multi-line title) or as one horizontal
 * strip (unknown item, bucket symbols, then the axis title). The constructor derives every margin
 * and symbol size from the height of a 10-point font and then calls updateLegendCanvas. That
 * method counts the buckets, splits the title, computes _width and _height and resizes the canvas.
 * paint relies on those same fields, so updateLegendCanvas has to run again after the mapping's
 * classification, colour scheme, title or shape changes, or paint works from stale counts and
 * title lines.
 */
package torrerio.mapping;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import torrerio.data.Classification;
import torrerio.data.QuantitativeClassification;
import torrerio.views.HistoDrawStrategy;

public class LegendCanvas extends Canvas {
  protected Mapping _mapping;
  protected int _orientation;
  protected Font _font;
  protected FontMetrics _fontMetrics;
  protected Color _textColor;
  protected Color _backgroundColor;
  /**
   * Caps _numBuckets for quantitative classifications only; categorical classifications show every
   * bucket.
   */
  protected int _maxBuckets = 6;        // maximum number of buckets
  protected int _numBuckets;            // number of buckets shown in figure
  protected Vector _titleStrings;
  protected int _width;                 // width of canvas
  protected int _height;
  protected int _itemHeight;            // max. height of all strings, uniform spacing
  protected int _itemWidth;
  protected int _maxDescent;
  protected int _leftOfSymbolMargin;
  protected int _rectangleMarginTop;
  protected int _rightOfSymbolMargin;
  protected int _interSymbolMargin;
  protected int _rectangleWidth;
  protected int _rectangleHeight;
  protected int _lineWidth;
  protected int _symbolWidth;
  protected int _aboveTitleMargin;
  protected int _belowTitleMargin;
  protected int _leftMargin;
  protected int _titleLegendMargin;
  protected int _rightOfUnknownMargin;
  protected int _labelSymbolMargin;

  public LegendCanvas(Mapping mapping, int orientation) {
    _mapping = mapping;
    _orientation = orientation;
    _titleStrings = new Vector();
    _font = new Font("Arial", Font.PLAIN, 10);
    _fontMetrics = getFontMetrics(_font);
    _itemHeight = _fontMetrics.getHeight();
    _maxDescent = _fontMetrics.getMaxDescent();
    _rectangleHeight = 3 * _itemHeight / 4;
    _lineWidth = 3 * _itemHeight / 2;
    _rectangleMarginTop = (_itemHeight - _rectangleHeight)/2;
    // Each orientation sets only the margins its own paint branch reads; the fields set by the
    // other branch stay 0.
    if (_orientation == Legend.VERTICAL) {
      _rectangleWidth = 3 * _itemHeight / 4;
      _leftOfSymbolMargin = _rectangleWidth / 3;
      _rightOfSymbolMargin = _leftOfSymbolMargin;
      _aboveTitleMargin = _itemHeight / 8;
      _belowTitleMargin = _itemHeight / 8;
    } else {
      // Horizontal symbols are bars four font heights wide, in place of the vertical layout's
      // square three-quarter-height swatch.
      _rectangleWidth = 4 * _itemHeight;
      // Starts the strip at the same x offset HistoDrawStrategy reports for its names.
      _leftMargin = (int) HistoDrawStrategy.namesLeftMargin();
      _titleLegendMargin = 12;
      _labelSymbolMargin = 2;
      _interSymbolMargin = 3;
      _rightOfUnknownMargin = 6;
    }
    _textColor = Color.black;
    _backgroundColor = Color.white;
    setBackground(_backgroundColor);
    // Computes the size up front, so getPreferredSize reports real values as soon as the canvas is
    // built.
    updateLegendCanvas();
  }

  /**
   * Minimum equals preferred, so a layout that honours minimum sizes keeps the full computed
   * legend.
   */
  public Dimension getMinimumSize(){
    return getPreferredSize();
  }

  public Dimension getPreferredSize(){
    return new Dimension(width(), height());
  }

  public int height() {
    return _height;
  }

  /**
   * Returns the label for drawing at position <code>num</code>.
   * For quantitative classifications only the first, the last and the
   * unknown (-1) position get a label; all others return "" so that
   * no text is drawn for them.
   */
  private String itemLabel(int num) {
    Classification classification = _mapping.classification();
    if(!(classification instanceof QuantitativeClassification)) {
      return classification.label(num); // Standard labels for categoric values
    }
    if (num == 0) return classification.label(0);
    if (num == Classification.NULL_BUCKET) return classification.label(Classification.NULL_BUCKET);
    // Compares against the shown count, not the classification's. With 10 buckets capped to 6,
    // slot 5 gets the label of the real last bucket, label(9).
    if (num == _numBuckets - 1) {
      return classification.label(classification.numBuckets() - 1);
    }
    return "";
  }

  public Mapping mapping() {
    return _mapping;
  }

  public int orientation() {
    return _orientation;
  }

  public void paint(Graphics g) {
    g.setFont(_font);
    boolean isRatio = _mapping.classification() instanceof QuantitativeClassification;
    ColorScheme cScheme = _mapping.colorScheme();
    if (_orientation == Legend.VERTICAL) {
      for (int i=0; i<_titleStrings.size(); i++) {
        int xPos = _leftOfSymbolMargin;
        int yPos = _aboveTitleMargin + _itemHeight * i;
        g.drawString((String) _titleStrings.elementAt(i), xPos, 
            yPos+_itemHeight-_maxDescent / 2);
      }
      // Quantitative rows are reversed: bucket i's colour and label go to row _numBuckets-i-1.
      // With 6 buckets, bucket 0 lands on row 5 at the bottom and the last bucket on row 0.
      for (int i=0; i<_numBuckets; i++) {
        paintRow(g, isRatio? _numBuckets-i-1: i, cScheme.color(i, _numBuckets), itemLabel(i));
      }
      if (cScheme.unknown() != null) {
        // The unknown colour takes the row index just after all bucket rows.
        paintRow(g, _numBuckets, cScheme.unknown(), itemLabel(Classification.NULL_BUCKET));
      }
    } else {
      // Paint labels and symbols
      int position = _leftMargin;
      // position carries the running x coordinate, advanced by the width each paint helper returns
      // plus the fixed margins.
      if (cScheme.unknown() != null) {
        position = paintLabel(g, position, itemLabel(Classification.NULL_BUCKET)) + _labelSymbolMargin;
        position = paintSymbol(g, position, cScheme.unknown()) + _rightOfUnknownMargin;
      }
      for (int i=0; i<_numBuckets; i++) {
        if(i != 0) position = position + _interSymbolMargin;
        // Categorical buckets each get a label before their symbol. Quantitative ones are labelled
        // only before the first symbol and after the last, giving first label, symbol run, last
        // label.
        if (i==0 || !isRatio) {
          position = paintLabel(g, position, itemLabel(i)) + _labelSymbolMargin;
        }
        position = paintSymbol(g, position, cScheme.color(i, _numBuckets));
        // Don't double-print the trailing bucket labels if
        // only one bucket is present
        if (i==_numBuckets-1 && i!=0 && isRatio) {
          position = paintLabel(g, position+_labelSymbolMargin, itemLabel(i));
        }
      }

      // Paint axis title
      String axisTitle = _mapping.title();
      // The title is drawn only when it is non-null and non-empty, after a fixed gap past the last
      // item.
      if (axisTitle != null && axisTitle.length() > 0) {
        paintLabel(g, position + _titleLegendMargin, axisTitle);
      }
    }
  }

  /**
   * Draws on the strip's single baseline (font height minus max descent) and returns the x just
   * past the text, so callers can chain positions.
   */
  protected int paintLabel(Graphics g, int position, String labelString) {
    g.setColor(_textColor);
    g.drawString(labelString, position, _itemHeight-_maxDescent);
    return position + _fontMetrics.stringWidth(labelString);
  }

  protected void paintRow(Graphics g, int i, Color color, String text) {
      g.setColor(color);
      int xPos = _leftOfSymbolMargin;
      // A row's top lies below the title block. At height 12 (both title margins 1), with two
      // title lines and i=3, the top is 1 + 24 + 1 + 36 = 62.
      int yPos = _aboveTitleMargin + _titleStrings.size()*_itemHeight + _belowTitleMargin +
                 i*_itemHeight;
      // A shape value other than the two constants draws no symbol and leaves xPos at the left
      // margin, so the text starts there.
      switch (_mapping.shape()) {
        case Mapping.SHAPE_RECTANGLE:
          g.fillRect(xPos, yPos + _rectangleMarginTop, 
                     _rectangleWidth, _rectangleHeight);
          xPos += _rectangleWidth + _rightOfSymbolMargin;
          break;
        case Mapping.SHAPE_LINE:
          g.drawLine(xPos, yPos + _itemHeight/2 + _maxDescent / 2, 
                     xPos + _lineWidth, yPos + _itemHeight/2 + _maxDescent/2);
          xPos += _lineWidth + _rightOfSymbolMargin;
      }
      // Empty labels, such as unlabelled middle quantitative buckets, skip the drawString call.
      if(text.length() > 0) {
        g.setColor(_textColor);
        g.drawString(text, xPos, yPos + _itemHeight - _maxDescent / 2);
      }
  }

  /**
   * Returns the x just past the symbol; for an unrecognised shape this is the unchanged position.
   */
  protected int paintSymbol(Graphics g, int position, Color color) {
    g.setColor(color);
    switch (_mapping.shape()) {
      case Mapping.SHAPE_RECTANGLE:
        g.fillRect(position, _rectangleMarginTop, _rectangleWidth, _rectangleHeight);
        position += _rectangleWidth;
        break;
      case Mapping.SHAPE_LINE:
        g.drawLine(position, _itemHeight/2+_maxDescent/2, position + _lineWidth, 
                  _itemHeight/2 + _maxDescent/2);
        position += _lineWidth;
    }
    return position;
  }

  public void updateLegendCanvas() {             // recalculate size
    Classification classification = _mapping.classification();
    boolean isRatio = classification instanceof QuantitativeClassification;
    // For example, 10 quantitative buckets are shown as 6, while 10 categorical buckets are all
    // shown.
    _numBuckets = isRatio? Math.min(classification.numBuckets(), _maxBuckets):
                           classification.numBuckets();
    // One extra row or slot is reserved when the scheme defines an unknown colour.
    int numColors = _numBuckets + (_mapping.colorScheme().unknown() == null? 0: 1);
    _symbolWidth = _mapping.shape() == Mapping.SHAPE_RECTANGLE? 
                  _rectangleWidth: _lineWidth;
    if (_orientation == Legend.VERTICAL) {
      _titleStrings.removeAllElements();
      // Each newline-separated piece becomes its own title line; StringTokenizer drops empty
      // pieces between consecutive newlines.
      StringTokenizer strings = new StringTokenizer(_mapping.title(),"\n");
      while(strings.hasMoreTokens()) {
        _titleStrings.addElement(strings.nextToken());
      }
      _height = _aboveTitleMargin +                      // total height of canvas
                _titleStrings.size() * _itemHeight +     // including title strings
                _belowTitleMargin + numColors * _itemHeight;
      
      // Width comes from the widest text among the bucket labels, the unknown label and the title
      // lines. Bucket labels go through itemLabel, so unlabelled quantitative slots count as zero
      // width.
      int maxTextWidth = 0;
      int newMax;
      for(int i=0; i<_numBuckets; i++) {
        newMax = _fontMetrics.stringWidth(itemLabel(i));
        if(newMax > maxTextWidth) maxTextWidth = newMax;
      }
      if (_mapping.colorScheme().unknown() != null) {
        newMax = _fontMetrics.stringWidth(classification.label(Classification.NULL_BUCKET));
        if(newMax > maxTextWidth) maxTextWidth = newMax;
      }
      for(int i=0; i<_titleStrings.size(); i++) {
        newMax = _fontMetrics.stringWidth((String)_titleStrings.elementAt(i));
        if(newMax > maxTextWidth) maxTextWidth = newMax;
      }
      // For example, with a 9-wide swatch at height 12 the width is 3 + 9 + 3 + maxTextWidth.
      _width = _leftOfSymbolMargin + 
               ((_mapping.shape() == Mapping.SHAPE_LINE)? _lineWidth: _rectangleWidth) +
               _rightOfSymbolMargin + maxTextWidth;   
    } else {
      _height = _itemHeight;
      _width = _leftMargin;
      String title = _mapping.title();
      if(title != null && title.length() > 0) { 
        _width += _fontMetrics.stringWidth(title) + _titleLegendMargin;
      }
      // Categorical width adds a label, margin, gap and symbol for each bucket. Quantitative width
      // adds only the first and last label widths once, plus one symbol and gap for each shown
      // bucket.
      if(!isRatio) {
        for(int i=0; i<_numBuckets; i++) {
          _width += (_labelSymbolMargin +
            _fontMetrics.stringWidth(classification.label(i)) +
            _interSymbolMargin + _symbolWidth);
        }
      } else {
        _width += _fontMetrics.stringWidth(classification.label(0)) + 
                  _fontMetrics.stringWidth(classification.label(
                    classification.numBuckets()-1)) +
                  2*_labelSymbolMargin +
                  (_symbolWidth + _interSymbolMargin)*_numBuckets;
      }
      if (_mapping.colorScheme().unknown() != null) {
        _width += _fontMetrics.stringWidth(classification.label(Classification.NULL_BUCKET)) +
                  _labelSymbolMargin + _symbolWidth + _rightOfUnknownMargin;
      }
    }
    // Resizes to the new preferred size and repaints, so a changed mapping shows at once.
    setSize(getPreferredSize());
    repaint();
  }

  public int width() {
    return _width;
  }
}
