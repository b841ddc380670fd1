/*
 * Drives the context menus of the DOM tree. A right-button press selects the row under the
 * pointer, and the release opens one of two popup menus there, chosen by the client's
 * editableResult flag. No menu appears when the tree root has no children or client.tr reports a
 * total count of zero.
 */
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse Listener for Dom API GUI handles 
 *                      Mouse Events for PopupMenu 
 */

class DomApiMouseListener extends MouseAdapter
{
  // Referenz to client
  private final DomApiClient client;
  // Konstruktor
  DomApiMouseListener(final DomApiClient client)
    {this.client=client;}
  public void mouseClicked(final MouseEvent evt)
  {}
  public void mousePressed(final MouseEvent evt)
  {
    // A negative row means no row is under the pointer; the rn>=0 test then leaves the selection
    // as it is.
    final int rn = client.domtree.getRowForLocation(evt.getX(),evt.getY());
    if (((evt.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
        && rn>=0)
      client.domtree.setSelectionInterval(rn,rn);
  }
  public void mouseReleased(final MouseEvent evt)
  {
    if (((evt.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
      && client.domtreeModel.getChildCount(client.domtreeModel.getRoot())>0
      && client.tr.getTotalCount()>0)
      {
        if (client.editableResult)
          client.popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        else 
          client.collectionPopUpMenu.show(evt.getComponent(), evt.getX(), evt.getY());
      }
  }
}
