/*
 * Forwards the frame's componentShown event to this_componentShown, which replays a pending find
 * selection.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

// --- ComponentListener ---
class MainFrameComponentListener extends ComponentAdapter {
  private final MainFrame me;
  MainFrameComponentListener(MainFrame frame) { me= frame; }
  public void componentShown(ComponentEvent e) { me.this_componentShown(e); }
}
