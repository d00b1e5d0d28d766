/*
 * Stacks Legend components in a white GridBagLayout panel, in one column for vertical legends or
 * one row for horizontal ones. That panel is wrapped either in a ScrollPane or in a ShadowFramer.
 * add(Legend) places each legend according to that legend's own orientation; remove and removeAll
 * act on the inner panel rather than on this one.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.ScrollPane;

import torrerio.views.ShadowFramer;

/**
 * Holds a vertical or horizontal row of legends, optionally in a scrollable pane
 */
public class LegendsPanel extends Panel {
  protected ScrollPane _scrollPane;
  protected Panel _panel;
  protected GridBagLayout _gridBagLayout;

  public LegendsPanel(boolean layoutItems) {
    setLayout(new BorderLayout());
    _panel = new Panel();
    _panel.setBackground(Color.white);
    _gridBagLayout = new GridBagLayout();
    _panel.setLayout(_gridBagLayout);
    // layoutItems only chooses the scrollable wrapper; without it the inner panel is wrapped in a
    // ShadowFramer instead.
    if(layoutItems){
      _scrollPane = new ScrollPane();
      _scrollPane.add(_panel);
      super.add(_scrollPane, BorderLayout.CENTER);
    } else {
      super.add(new ShadowFramer(_panel, 0, 1), BorderLayout.CENTER);
    }
    this.validate();
  }

  public Component add(Legend legend) {
    int n = _panel.getComponentCount();
    GridBagConstraints c = new GridBagConstraints();
    if(legend.orientation() == Legend.VERTICAL) {
      c.gridx = 0;
      // RELATIVE puts each new vertical legend below the previous one in column 0; a horizontal
      // legend goes right of the previous one in row 0.
      c.gridy = GridBagConstraints.RELATIVE;
    } else {
      c.gridx = GridBagConstraints.RELATIVE;
      c.gridy = 0;
    }
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1;
    c.weighty = 1;
    // Weights hand out the spare space, while fill NONE and a NORTHWEST anchor keep each legend at
    // its preferred size in the top-left of its cell.
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0,0,0,0);
    _gridBagLayout.setConstraints(legend, c);
    _panel.add(legend);
    // Revalidates the parent so a panel already on screen lays out the new legend; with no parent
    // yet there is nothing to revalidate.
    if(getParent() != null) {
      getParent().validate();
    }
    return legend;
  }

  public void remove(Component component) {
    _panel.remove(component);
  }

  public void removeAll() {
    _panel.removeAll();
  }  
}
