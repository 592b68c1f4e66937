/*
 * A non-modal settings window for preferred seats. It shows a header, a PreferredSeatModule in the
 * center and a toolbar with a Close button. The Save button's enabled state marks unsaved changes:
 * enableApply sets it, and apply and cancel clear it. Close asks for confirmation only while
 * changes are pending. Before the module is built, the stored site filter is seeded with the first
 * site whose room type has a HUD, if none is stored yet.
 */
package com.selnolin.gui.hud.preferredseat;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XHelpDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.Room;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class PreferredSeatDialog extends XHelpDialog implements GlobalVariables {

  /**
   * Besides saving, its enabled state is the pending-changes flag that Close checks.
   */
  private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.save"));
  private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
  private final JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));
  /**
   * Package-private and replaceable through setModule; getModule returns whichever instance is set
   * last.
   */
  PreferredSeatModule module;

  public PreferredSeatDialog(Window owner) {
    // Modality passed here is overridden by setModal(false) below, so the dialog ends up
    // non-modal.
    super(owner, true);
    // The title is plain when the owner is the main window, the replayer or null. Any other owner
    // gets an SELNOLIN: prefix. HTML tags and line breaks in the menu label are stripped because
    // window titles show plain text.
    if (owner == SelnolinWindow.getWindow() || owner == MainPanel.getReplayer() || owner==null) {
      setTitle(I18NManager.getMessage("window.menu.config.preferred_seats").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "));
    } else {
      setTitle("SELNOLIN:" + I18NManager.getMessage("window.menu.config.preferred_seats").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "));
    }
    setSize(980, 570);
    setResizable(false);
    setModal(false);
    // Closing from the title bar disposes the window, whereas close() below only hides it.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    //Create the header
    SelnolinHeader header = new SelnolinHeader();
    header.setTitle(I18NManager.getMessage("hud.preferred_seat.header.title"));
    header.setDescription(I18NManager.getMessage("hud.preferred_seat.header.description"));
    Icon icon = XImageIcon.getIcon("/images/hud/hud-seats-32x32.png");
    header.setIcon(icon);
    add(header, BorderLayout.NORTH);

    //Create the center
    createCenterPanel();

    //Create toolbar
    JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
    globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    globalToolbar.setBackground(toolbarColor);

    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    toolbar.setOpaque(false);
    // Starts disabled; only enableApply turns it on, and cancel() does not turn it off again.
    cancelButton.setEnabled(false);
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        cancel();
      }
    });
    applyButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        apply();
      }
    });
    closeButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        // Pending changes exist only while Save is enabled; in that case the user must confirm
        // before they are discarded.
        if (applyButton.isEnabled()) {
          final int answer = JOptionPane.showConfirmDialog(SelnolinWindow.getWindow(),
                  I18NManager.getMessage("myhud.confirm_discard_message"),
                  I18NManager.getMessage("myhud.confirm_discard_title"),
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (answer == JOptionPane.YES_OPTION) {
            close();
          }
        } else {
          close();
        }
      }
    });
    toolbar.add(closeButton);
    globalToolbar.add(toolbar, BorderLayout.CENTER);

    add(globalToolbar, BorderLayout.SOUTH);

    // Runs after the buttons exist, so a newly opened dialog starts with no pending changes.
    cancel();
  }

  private void createCenterPanel() {
    List<Room> sites = SelnolinApplication.getRoomService().getSitesInOrder();
    // A stored 0 means no filter is set yet. It is replaced with the negated id of the first
    // HUD-capable site in order, e.g. site id 3 gives -3. If no site has a HUD, the value stays 0.
    if (SelnolinApplication.getParametersService().getPropertyInt("globaltab.9.3.filter", 0) == 0) {
      for (Room site : sites) {
        if (site.getRoomType().hasHud()) {
          SelnolinApplication.getParametersService().updateProperty("globaltab.9.3.filter", -site.getId());
          break;
        }
      }
    }
    // Built after the filter is seeded, so the module sees that value when it is created.
    module = new PreferredSeatModule(this);

    add(module, BorderLayout.CENTER);
  }

  /**
   * Saving here only clears the pending-changes state, through cancel.
   */
  public void apply() {
    cancel();
  }

  public void enableApply() {
    applyButton.setEnabled(true);
    cancelButton.setEnabled(true);
  }

  /**
   * Only Save is disabled, and the module's state is left as it is.
   */
  public void cancel() {
    applyButton.setEnabled(false);
  }

  @Override
  public void close() {
    // Hides without disposing, so the same instance and its module can be shown again.
    setVisible(false);
  }

  /**
   * @return the module
   */
  public PreferredSeatModule getModule() {
    return module;
  }

  /**
   * @param module the module to set
   */
  public void setModule(PreferredSeatModule module) {
    this.module = module;
  }
}
