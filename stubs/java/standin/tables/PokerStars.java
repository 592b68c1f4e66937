/*
 * Stand-in for the PokerStars client's table windows (the poker room's client is a separate program,
 * not on this machine): one plain 800x560 window per title given, the title being the one the client
 * gives a table, e.g. "Freeroll - Tournament 3123456789 Table 1 - Logged In as Hero". Run as a Java
 * program of main class PokerStars, its windows are owned by "PokerStars" in the window helper's list,
 * the owner RoomMonitoringUtils matches for that room. It ends when its last window is closed.
 *
 * Usage: PokerStars "title" ["title"...]
 */
package standin.tables;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class PokerStars {

	public static void main(String[] titles) {
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < titles.length; i++) {
				JFrame table = new JFrame(titles[i]);
				table.getContentPane().setBackground(new Color(0x1e5a32));
				// no title bar without a window manager: the title is shown inside too
				JLabel title = new JLabel(titles[i], JLabel.CENTER);
				title.setForeground(Color.WHITE);
				table.add(title);
				table.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				table.setBounds(100 + 60 * i, 100 + 60 * i, 800, 560);
				table.setVisible(true);
			}
		});
	}
}
