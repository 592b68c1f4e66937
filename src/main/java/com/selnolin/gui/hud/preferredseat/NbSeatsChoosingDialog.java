/*
 * Decides how many seats a poker game's table has, remembering the choice per room type and game
 * name. A static table is filled from room-seats.properties in the install folder when the class
 * loads. confirmNbSeats first looks up the game's key there and, on a hit, sets the seat count
 * with no dialog. Otherwise it builds this modal dialog, which offers a fixed list of seat counts.
 * OK writes the choice to the table and the file, sets it on the game and, if the box is ticked,
 * saves it as the default for that room type; Cancel only resets the selection to the game's
 * current count.
 */
package com.selnolin.gui.hud.preferredseat;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class NbSeatsChoosingDialog extends XDialog implements GlobalVariables {

  private final JLabel messageLbl;
  /**
   * Each menu item added below rewrites this button's text, so the label always shows the current
   * selection.
   */
  final XHandDropDownButton nbSeatsDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
  private final JHandButton okButton = new JHandButton(I18NManager.getMessage("general.buttons.ok"));
  private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
  
  private final JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
  /**
   * Selected seat count, preset to 9 for IGAMING rooms and 10 for others; menu items, Cancel and
   * OK read or change it.
   */
  private int nbSeats = 0;
  /**
   * Read only when OK is pressed: if ticked, the chosen count is also stored as the per-room-type
   * default property.
   */
  private final JHandCheckBox dontAskAgainCheckButton = new JHandCheckBox(I18NManager.getMessage("ipoker.nbseats_default"), false);  
  
  /**
   * Keys are the room type's string form, an underscore and the game name; values are seat counts.
   * The table is static, so all dialogs and confirmNbSeats share it.
   */
  private static final Hashtable<String, Integer> nameAndNbPlayers = new Hashtable<String, Integer>();
  
  static{
	// Loaded once when the class is initialised, so confirmNbSeats can answer from memory before
	// any dialog exists.
	initSeats();
  }

  public NbSeatsChoosingDialog(final PokerGame game) {
    super(SelnolinWindow.getWindow());
    setModal(true);

    this.nbSeats = (game.getRoomType() == RoomVariables.RoomType.IGAMING) ? 9 : 10;
    String message = I18NManager.getMessage("ipoker.format.manual_choose.message");
    // The localized message carries a [SESSION_NAME] placeholder, which is replaced with the
    // game's name.
    message = message.replace("[SESSION_NAME]", game.getName());
    messageLbl = new JLabel(message, JLabel.CENTER);
    messageLbl.setSize(400, 280);
    setSize(500, 200);
    setResizable(false);

    nbSeatsDropDown.setText(this.nbSeats + " " + I18NManager.getMessage("replayer.export.players"));
    // Only these counts are offered, so 7 can't be picked here.
    int[] allSeats = {2, 3, 4, 5, 6, 8, 9, 10};
    for (int nbSeat : allSeats) {
      // Each listener captures its own copy, so choosing "6" sets nbSeats to 6 no matter which
      // pass of the loop built the item.
      final int finalnbSeat = nbSeat;
      final JMenuItem item = new XMenuItem(finalnbSeat + " " + I18NManager.getMessage("replayer.export.players"));
      nbSeatsDropDown.getPopupMenu().add(item);
      //Add basic action
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
          NbSeatsChoosingDialog.this.nbSeats = finalnbSeat;
          NbSeatsChoosingDialog.this.nbSeatsDropDown.setText(finalnbSeat + " " + I18NManager.getMessage("replayer.export.players"));
        }
      });

      nbSeatsDropDown.getPopupMenu().add(item);
    }

    JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
    centerPanel.add(messageLbl, BorderLayout.CENTER);

    //Create toolbar
    globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    globalToolbar.setBackground(Color.BLACK);

    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));

    toolbar.setOpaque(false);
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        // Cancel writes nothing; it just puts the selection back to the count the game already
        // has.
        NbSeatsChoosingDialog.this.nbSeats = game.getNbSeats();
        dispose();
      }
    });
    toolbar.add(cancelButton);

    okButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        // The choice is saved to the table and the file before the game is updated, so later
        // lookups for this room type and name skip the dialog.
        writeRoomSeat(game, nbSeats);
        game.setNbSeats(nbSeats);
        // The default is stored under an iPoker key for IGAMING rooms and an 888 key for every
        // other room type.
        if (dontAskAgainCheckButton.isSelected()) {
          if (game.getRoomType() == RoomVariables.RoomType.IGAMING) {
            SelnolinApplication.getParametersService().updateProperty("ipoker.default_nbseats", nbSeats);
          } else {
            SelnolinApplication.getParametersService().updateProperty("888.default_nbseats", nbSeats);
          }
        }
        dispose();
      }
    });
    toolbar.add(okButton);

    globalToolbar.add(nbSeatsDropDown.getComponent(), BorderLayout.CENTER);
    globalToolbar.add(dontAskAgainCheckButton, BorderLayout.NORTH);
    globalToolbar.add(toolbar, BorderLayout.EAST);

    centerPanel.add(globalToolbar, BorderLayout.SOUTH);

    add(centerPanel);
    setAlwaysOnTop(true);
    setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
    // Reloads the file into the shared table; put overwrites keys that already exist and leaves
    // other entries in place.
    initSeats();
  }

  /**
   * Loads each key=value pair of room-seats.properties into the table. A value that isn't an
   * integer, such as "abc", throws while parsing, is logged and skipped. A missing or unreadable
   * file leaves the table unchanged, because the outer exception is swallowed.
   */
  private static void initSeats(){
	  Reader reader = null;
	  BufferedReader buf = null;
	  try {
		  final File file = new File(SelnolinUtils.getInstallFolder(), "room-seats.properties");
		  reader = new FileReader(file);
		  buf = new BufferedReader(reader);
	      final Properties props = new Properties();
	      props.load(buf);
	      for (Object key : props.keySet()) {
	    	  try {
	    		  nameAndNbPlayers.put(key.toString(), Integer.parseInt(props.getProperty(key.toString())));
	    		  SelnolinUtils.info("MEMORY ROOM SEAT : "+key.toString()+"="+props.getProperty(key.toString()));
	    	  }
	    	  catch (Exception e) {
	    		  SelnolinUtils.error("ERROR while retrieving unknown romm seat for "+key);
			}
	      }
	      buf.close();
	      reader.close();
	  }
	  catch (Exception f) {
	  }
	  finally {
		  try {
			  buf.close();
		} catch (Exception e) {
		}
		  try {
			  reader.close();
		} catch (Exception e) {
		}
	  }	  
  }
  
  /**
   * Updates the in-memory entry, then rewrites the whole file. Existing pairs are read first and
   * written back with the new value, so other rooms' entries are kept. If that read fails, the
   * write starts from an empty set.
   */
  private void writeRoomSeat(final PokerGame game, final int nbSeats){
  	nameAndNbPlayers.put(game.getRoomType()+"_"+game.getName(), nbSeats);
	  Reader reader = null;
	  BufferedReader buf = null;
	  final Properties currentProps = new Properties();
	  try {
		  final File file = new File(SelnolinUtils.getInstallFolder(), "room-seats.properties");
		  reader = new FileReader(file);
		  buf = new BufferedReader(reader);
	      currentProps.load(buf);				      
	      buf.close();
	      reader.close();
	  }
	  catch (Exception f) {
	  }
	  finally {
		  try {
			  buf.close();
		} catch (Exception e) {
		}
		  try {
			  reader.close();
		} catch (Exception e) {
		}
	  }
		FileWriter out = null;
		try {
      // Stored as a decimal string, e.g. 6 becomes "6", which initSeats parses back with
      // Integer.parseInt.
      currentProps.setProperty(game.getRoomType()+"_"+game.getName(), nbSeats+"");
      out = new FileWriter(new File(SelnolinUtils.getInstallFolder(), "room-seats.properties"));
      // A null comment makes Properties.store write only its timestamp header before the pairs.
      currentProps.store(out, null);
      out.close();			
		} catch (Exception ex) {
		}
		finally{
		  try {
	      out.close();
		  } catch (Exception ex) {
			}						
		}	    
		System.err.println("store seats completed");
  }

  @Override
  public void setVisible(boolean visible) {
    // The sleep runs on its own thread, so super.setVisible below is called at once and does not
    // wait for it.
    new Thread("OptionPane") {
      public void run() {
        try {
          sleep(300);
        } catch (Exception ex) {
        }
      }
    }.start();
    super.setVisible(visible);
  }

  /**
   * Applies a remembered seat count when one exists for this game; otherwise builds the choosing
   * dialog, brings the main window to the front and positions the dialog relative to it.
   */
  public static void confirmNbSeats(final PokerGame game) {
  	// The key must match the one writeRoomSeat and the file use: room type, underscore, game name.
  	if(nameAndNbPlayers.containsKey(game.getRoomType()+"_"+game.getName())){
  		game.setNbSeats(nameAndNbPlayers.get(game.getRoomType()+"_"+game.getName()));
  		return;
  	}
    final NbSeatsChoosingDialog dialog = new NbSeatsChoosingDialog(game);
    SelnolinWindow.getWindow().toFront();
    GuiUtils.setLocationRelativeTo(dialog, SelnolinWindow.getWindow());    
  }
  
  public JPanel getGlobalToolbar() {
    return globalToolbar;
  }
}
