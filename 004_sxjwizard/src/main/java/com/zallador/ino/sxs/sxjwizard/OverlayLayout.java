package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * The OverlayLayout is used to arrange components
 * such that they cover each other completely.
 * This could be used instead of CardLayout to fine-handle
 * the visibility on more than one component.
 */
public class OverlayLayout implements LayoutManager {
  /**
   * Cached minimum size. It is computed on the first call and never reset, so later component or
   * container changes do not alter it.
   */
  Dimension dim;

  public void addLayoutComponent(String name, Component comp) {}

  /**
   * Lay out the container.
   */
  public void layoutContainer(Container parent) {
    Component c[]=parent.getComponents();
    int n_comp=c.length;
    Dimension newSize=preferredLayoutSize(parent);
    parent.setSize(newSize);
    // All children get the same size, so they cover each other exactly.
    for (int i=0; i<n_comp; i++) {
      c[i].setLocation(0, 0);
      c[i].setSize(newSize);
    }
  }

  /**
   * The minimum size of a card overlay is the largest minimum size.
   * The result is computed once and cached.
   * @return a dimension that accomodates the largest minimum item size.
   */
  public Dimension minimumLayoutSize(Container parent) {
    if (dim==null) {
      Component[] c=parent.getComponents();
      int n_comp=c.length;
      // Starts from the container's current size, so the result is never smaller than the
      // container at the first call.
      Dimension newSize=new Dimension(parent.getSize());
      for (int i=0; i<n_comp; i++) {
        // A component whose getMinimumSize throws is ignored and does not contribute.
        try {
          Dimension oldSize=c[i].getMinimumSize();
          if (oldSize.height>newSize.height) {
          	newSize.height=oldSize.height;
          }
          if (oldSize.width>newSize.width) {
          	newSize.width=oldSize.width;
          }
        } catch (Exception e) {
        }
      }
      dim=newSize;
    }
    return dim;
  }

  /**
   * preferredLayoutSize accepts the minimum layout size,
   * adds 10 to the height and widens it to at least
   * 3/2 of the height.
   * @param parent the container for which this layout is being used
   * @return the preferred dimension to lay out the subcomponents of the specified container
   */
  public Dimension preferredLayoutSize(Container parent) {
    Dimension newSize=new Dimension(minimumLayoutSize(parent));
    newSize.height+=10;
    // Example: a minimum of 300x200 becomes height 210 and width max(300, 210*3/2=315) = 315.
    int minwidth=newSize.height*3/2;
    if (newSize.width<minwidth)
      newSize.width=minwidth;
    return newSize;
  }

  public void removeLayoutComponent(Component comp) {}
}
