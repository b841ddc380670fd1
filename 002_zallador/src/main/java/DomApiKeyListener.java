/*
 * Turns keyboard shortcuts in the DOM editor into calls on the DomApiClient it is built with. Each
 * shortcut fires only while the matching client control is enabled, so shortcuts follow the same
 * state as those controls. The checks are independent if statements, not an else chain. Every
 * check except Delete compares the modifier mask exactly, so Ctrl+Shift+Insert reaches only the
 * attribute action and not the Ctrl+Insert or Shift+Insert ones.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key Listener for Dom API GUI handles 
 *                      Key events for Ctrl-Key Operations
 */
class DomApiKeyListener extends KeyAdapter
{
  // Referenz to client
  private final DomApiClient client;
  // Konstruktor
  DomApiKeyListener(final DomApiClient client)
  {
    this.client=client;
  }
  public void keyPressed(final KeyEvent evt)
  {
    // Ctrl+Enter edits the value and Shift+Enter the name; plain Enter does nothing here.
    if (evt.getKeyCode()==KeyEvent.VK_ENTER
      && client.editNodeValue.isEnabled()
      && evt.getModifiers()==KeyEvent.CTRL_MASK)
      client.editValueOfNode();
    if (evt.getKeyCode()==KeyEvent.VK_ENTER
      && client.editNodeName.isEnabled()
      && evt.getModifiers()==KeyEvent.SHIFT_MASK)
      client.changeNodeName();
    // Delete is matched whatever modifiers are held.
    if (evt.getKeyCode()==KeyEvent.VK_DELETE
      && client.delNode.isEnabled())
      client.deleteNode(true);        
    // Insert alone sends NewNodeBefore, Shift+Insert sends NewChildNode, Ctrl+Insert sends
    // NewTextBefore and Alt+Insert sends NewChildText.
    if (evt.getKeyCode()==KeyEvent.VK_INSERT
      && client.newNodeBefore.isEnabled()
      && evt.getModifiers()==0)
      client.newNode("NewNodeBefore");    
    if (evt.getKeyCode()==KeyEvent.VK_INSERT
      && client.newChildNode.isEnabled()
      && evt.getModifiers()==KeyEvent.SHIFT_MASK)
      client.newNode("NewChildNode"); 
    if (evt.getKeyCode()==KeyEvent.VK_INSERT
      && client.newTextBefore.isEnabled()
      && evt.getModifiers()==KeyEvent.CTRL_MASK)
      client.newNode("NewTextBefore"); 
    if (evt.getKeyCode()==KeyEvent.VK_INSERT
      && client.newChildText.isEnabled()
      && evt.getModifiers()==KeyEvent.ALT_MASK)
      client.newNode("NewChildText"); 
    if ((evt.getKeyCode()==KeyEvent.VK_INSERT)
      && client.newNodeAttr.isEnabled()
      && evt.getModifiers()==(KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK))
      client.newAttribute();
    if (evt.getKeyCode()==KeyEvent.VK_X && client.cutNode.isEnabled()
      && evt.getModifiers()==KeyEvent.CTRL_MASK)      
      client.cutNode();
    if (evt.getKeyCode()==KeyEvent.VK_C && client.copyNode.isEnabled()
      && evt.getModifiers()==KeyEvent.CTRL_MASK)      
      client.copyNode();
    // Ctrl+V sends PasteBefore and Ctrl+Shift+V sends PasteChild, both through newNode.
    if (evt.getKeyCode()==KeyEvent.VK_V && client.pasteBefore.isEnabled()
      && evt.getModifiers()==KeyEvent.CTRL_MASK)     
      client.newNode("PasteBefore");
    if (evt.getKeyCode()==KeyEvent.VK_V && client.pasteChild.isEnabled()
      && evt.getModifiers()==(KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK))
      client.newNode("PasteChild"); 
  }
}
