/*
 * Lets the user pick a preferred seat at a table with a given number of seats, drawing a table
 * image with one radio button per seat placed around it. A card layout switches between that table
 * view and an information message shown for free-seating rooms. updateTableSeats() reads the room
 * from the owning PreferredSeatDetailsPanel, selects the seat the HUD display service reports and
 * positions every seat from the room's PreferredSeatsConfig. Clicking a seat writes it into the
 * room for this seat count, marks the room modified and asks the details panel's preferred seat
 * panel to apply.
 */
package com.selnolin.gui.parameter;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.StretchedLabel;
import com.selnolin.gui.component.common.StretchedPanel;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinBackgroundPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.Room;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Class PreferredSeatChoosingPanel.
 */
public class PreferredSeatChoosingPanel extends JPanel implements GlobalVariables {

    /** The Constant serialVersionUID. */
    public static final long serialVersionUID = 472145678451245L;

    /**
     * The Class SeatPanel.
     */
    private class SeatPanel extends StretchedPanel {

        /** The button. */
        private final JRadioButton button = new JRadioButton();

        /**
         * Exposed so updateTableSeats() can select the loaded seat programmatically.
         */
        public JRadioButton getButton() {
            return button;
        }

        /** The seat. */
        final int seat;

        /**
         * Instantiates a new seat panel.
         * 
         * @param seat
         *            the seat
         */
        public SeatPanel(final ButtonGroup group, final int seat, final int seats) {
            super("/images/replayer/preferred/seat.png");
            this.seat = seat;
            setLayout(new BorderLayout());

            button.setFocusPainted(false);
            button.setCursor(new Cursor(Cursor.HAND_CURSOR));

            Font font = button.getFont();
            font = font.deriveFont(12.0f);
            button.setForeground(ColorVariables.blueColor);
            button.setSelected(false);
            button.setText("" + seat);
            button.setToolTipText(I18NManager.getMessage("hud.preferred_seat.choosing_panel.seat_here_tooltip"));
            setImagePath("/images/replayer/preferred/seat.png");

            // Mirrors the selection in the look: the selected seat shows the "seat here" text,
            // loses its tooltip and uses the highlighted image, while an unselected seat shows its
            // number. The ButtonGroup deselects the previous seat, and that seat's own listener
            // then restores it.
            button.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(final ChangeEvent evt) {
                    if (button.isSelected()) {
                        button.setText(I18NManager.getMessage("hud.preferred_seat.choosing_panel.seat_here"));
                        button.setToolTipText(null);
                        setImagePath("/images/replayer/preferred/seat-selected.png");
                    } else {
                        button.setText("" + seat);
                        button.setToolTipText(I18NManager.getMessage("hud.preferred_seat.choosing_panel.seat_here_tooltip"));
                        setImagePath("/images/replayer/preferred/seat.png");
                    }
                }
            });

            // Action events fire on user clicks but not on setSelected() from updateTableSeats(),
            // so loading the stored seat does not mark the room modified. The seat is stored
            // together with the table's seat count.
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    final Room site = getPreferredSeatsDetailsPanel().getSite();
                    site.setPreferredSeat(seats, seat);
                    getPreferredSeatsDetailsPanel().getSite().setModified(true);
                    getPreferredSeatsDetailsPanel().getPreferredSeatPanel().apply();

                }
            });

            // Hovering previews the "seat here" text; on exit the number comes back only for an
            // unselected seat, because the selected one already shows that text.
            button.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseEntered(final MouseEvent evt) {
                    button.setText(I18NManager.getMessage("hud.preferred_seat.choosing_panel.seat_here"));
                }

                @Override
                public void mouseExited(final MouseEvent evt) {
                    if (!button.isSelected()) {
                        button.setText("" + seat);
                    }
                }
            });

            // Joining the shared group allows at most one seat to be selected at a time.
            group.add(button);
            add(button, BorderLayout.CENTER);
        }

        /**
         * Gets the seat.
         * 
         * @return the seat
         */
        public int getSeat() {
            return seat;
        }
    }

    /** The preferred seats details panel. */
    private final PreferredSeatDetailsPanel preferredSeatsDetailsPanel;

    /**
     * Gets the preferred seats details panel.
     * 
     * @return the preferredSeatsDetailsPanel
     */
    public PreferredSeatDetailsPanel getPreferredSeatsDetailsPanel() {
        return preferredSeatsDetailsPanel;
    }

    /** The content layout. */
    private final CardLayout contentLayout = new CardLayout();

    /** The content panel. */
    private final JPanel contentPanel = new JPanel(contentLayout);

    /** The seats. */
    private final int seats;

    /** The table label. */
    private final StretchedLabel tableLabel = new StretchedLabel("/images/replayer/preferred/table.png");

    /** The table zone. */
    private final JLayeredPane tableZone = new JLayeredPane();

    /** The seats group. */
    private final ButtonGroup seatsGroup = new ButtonGroup();

    /** The seat panels. */
    private final List<SeatPanel> seatPanels = new ArrayList<SeatPanel>();

    /**
     * Instantiates a new preferred seat choosing panel.
     * 
     * @param preferredSeatsDetailsPanel
     *            the preferred seats details panel
     * @param seats
     *            the seats
     */
    public PreferredSeatChoosingPanel(final PreferredSeatDetailsPanel preferredSeatsDetailsPanel, final int seats) {
        super(new BorderLayout());
        this.preferredSeatsDetailsPanel = preferredSeatsDetailsPanel;
        this.seats = seats;

        // The table zone is added first, so CardLayout.first() shows it and last() shows the
        // message panel.
        contentPanel.add(createTableZone(), "DATA");
        contentPanel.add(createMessagePanel(), "MESSAGE");
        add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Creates the message panel.
     * 
     * @return the j panel
     */
    private JPanel createMessagePanel() {
        // A single GridBag cell with no fill and zero weight keeps the label at its preferred
        // size, centred in the panel.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0d;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx = 0;
        c.gridy = 0;

        JLabel infoLabel = new JLabel(I18NManager
                .getMessage("hud.preferred_seat.choosing_panel.disabled_choosing_message"), XImageIcon
                .getIcon(new String("/images/buttons/info-64x64.png")), JLabel.LEFT);

        panel.add(infoLabel, c);

        return panel;
    }

    /**
     * Creates the table zone.
     * 
     * @return the j component
     */
    private JComponent createTableZone() {
        // The same size goes to all four size setters so the centring wrapper can neither stretch
        // nor shrink a zone whose children sit at absolute coordinates.
        final Dimension preferredSize = new Dimension(404, 220);
        tableZone.setSize(preferredSize);
        tableZone.setPreferredSize(preferredSize);
        tableZone.setMinimumSize(preferredSize);
        tableZone.setMaximumSize(preferredSize);

        // JLayeredPane has no layout manager by default, so each child needs explicit bounds; the
        // table image takes this fixed rectangle on layer 0.
        tableLabel.setBounds(new Rectangle(56, 25, 300, 154));
        tableLabel.setFont(tableLabel.getFont().deriveFont(14.0f));
        tableLabel.setForeground(greyColor);
        tableZone.add(tableLabel, new Integer(0));

        // Seat k goes on layer k, above the table image; its bounds stay unset until
        // updateTableSeats() applies the configured position.
        for (int k = 1; k <= seats; k++) {
            final SeatPanel seatPanel = new SeatPanel(seatsGroup, k, seats);
            tableZone.add(seatPanel, new Integer(k));
            seatPanels.add(seatPanel);
        }

        SelnolinBackgroundPanel panel = new SelnolinBackgroundPanel(new BorderLayout(0, 0));
        panel.add(GuiUtils.createCenteredPanel(tableZone));
        return panel;
    }

    /**
     * Gets the seats.
     * 
     * @return the seats
     */
    public int getSeats() {
        return seats;
    }

    /**
     * Update table seats.
     */
    public void updateTableSeats() {
        final Room site = getPreferredSeatsDetailsPanel().getSite();
        final int sid = site.getId();
        final int seat = SelnolinApplication.getHudDisplayService().getPreferredSeat(site.getRoomType(), seats);
        tableLabel.setText(site.getSmallName());
        // The preferred seat is 1-based while seatPanels is 0-based: with 6 seats a preferred seat
        // of 4 selects seatPanels.get(3), and a value outside 1 to seats throws
        // IndexOutOfBoundsException. Selecting fires the change listener that swaps the text and
        // image.
        seatPanels.get(seat - 1).getButton().setSelected(true);
        // free seating rooms show the message card instead of the table
        if (!site.isFreeSeating()) {
            contentLayout.first(contentPanel);
        } else {
            contentLayout.last(contentPanel);
        }

        // Each rectangle depends on both the seat number and the table's seat count, as the room's
        // configuration gives them.
        for (SeatPanel seatPanel : seatPanels) {
            PreferredSeatsConfig config = getPreferredSeatsDetailsPanel().getConfig(sid);
            final Rectangle bounds = config.getPosition(seatPanel.getSeat(), seats);
            seatPanel.setBounds(bounds);
        }
    }

    /**
     * Update free seating state.
     * 
     * @param isFreeSeating
     *            the is free seating
     */
    public void updateFreeSeatingState(final boolean isFreeSeating) {
        // Makes the same card choice as updateTableSeats(), for callers that change only the
        // free-seating flag without reloading the seats.
        if (!isFreeSeating) {
            contentLayout.first(contentPanel);
        } else {
            contentLayout.last(contentPanel);
        }
    }
}
