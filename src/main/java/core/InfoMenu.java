/*
 * Popup menu with one item that, when chosen, opens a fixed web address with target "_blank"
 * through ImageLoader.openUrl.
 */
package core;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class InfoMenu extends PopupMenu implements ActionListener {

  public MenuItem infoItem;

  public InfoMenu() {
    infoItem = new MenuItem("Info über Webcraft Suite");
    infoItem.addActionListener(this);
    add(infoItem);
  }

  public final void actionPerformed(ActionEvent evt) {
    ImageLoader.openUrl("http://www.webcraft.example", "_blank");
  }
}
