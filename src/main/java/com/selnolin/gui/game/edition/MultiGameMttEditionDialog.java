/*
 * Shows a modal dialog that edits a list of tournament games in one step, and on OK writes only
 * the fields the user filled in or picked to every game. The constructor builds a ten-row form of
 * text fields and dropdown buttons. Each dropdown's menu items store the choice in a field of the
 * dialog. apply() reads those fields, calls each setter on all games, and builds a bitmask of
 * which values changed, which is stored on every game. It then asks the game service to refresh
 * tournament problems and disposes the dialog. Blank or unparsable text fields and dropdowns left
 * untouched leave the games as they were.
 */
package com.selnolin.gui.game.edition;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class MultiGameMttEditionDialog extends XDialog implements FilterVariables {
	public static final long serialVersionUID = 1334526547803L ;
	// Field Components
	private final JTextField nameTextField = new JTextField(20);

	/**
	 * Held by reference, so apply() changes these game objects in place and the caller sees the
	 * edits.
	 */
	private final List<SimplePokerGame> games ;

	// Game specialty
	private GameSpecialty selectedSpecialty = GameSpecialty.UNKNOWN;
	/**
	 * The constructor sets this to -1, and the menu only stores 1 to 4, so apply() acts on the
	 * structure only after a pick.
	 */
	private int selectedStructure = 0 ;
	private final XHandDropDownButton specialtyDropDownButton = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton structureDropDownButton = SelnolinApplication.getGuiService().createHandDropDownButton();

	// Game currency
	private PokerVariables.Currency selectedCurrency = null;
	/**
	 * Its menu item listeners write selectedCurrency; while that stays null, apply() leaves every
	 * game's currency as it is.
	 */
	private final XHandDropDownButton defaultCurrencyDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

	// Game format
	private int selectedFormat = 0 ;
	/**
	 * Added to the form only when changeFormat is true; otherwise selectedFormat stays 0 and
	 * apply() never touches the seat count.
	 */
	private final XHandDropDownButton formatDropDownButton = SelnolinApplication.getGuiService().createHandDropDownButton();

	/**
	 * These fields are read only in apply(); text that fails to parse skips that value and its
	 * modified bit.
	 */
	private final JTextField amountWonTextField = new JTextField();
	private final JTextField buyInTextField = new JTextField();
	private final JTextField rakeTextField = new JTextField();
	private final JTextField rebuyTextField = new JTextField();
	private final JTextField pricePoolTextField = new JTextField();

	// Buttons
	private final JHandButton okButton = new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.ok"));

	// Modified
	private boolean modified = false ;

	/**
	 * Loaded once for the class and shared by every dialog instance; it supplies the specialty
	 * menu items and their keys.
	 */
	private static final List<GameSpecialty> specialties ;
	static {
		specialties = GameSpecialty.getSpecialties(1, false);
	}
	/**
	 * Seat counts offered in the format menu, one item each, labelled as "<n> players".
	 */
	private static final int[] formats = {2,3,4,5,6,8,9,10} ;

	public MultiGameMttEditionDialog(List<SimplePokerGame> games, boolean changeFormat) {
		super(SelnolinWindow.getWindow());
		this.games = games ;
		// The localized title's "[X]" is replaced with the game count, so editing 3 games shows
		// "3" there.
		setTitle(I18NManager.getMessage("multiedition.title").replace("[X]", games.size() + ""));
		setModal(true);
		// Setting the modality type after setModal(true) replaces its default, so the dialog
		// blocks only its own window hierarchy.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setResizable(false);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(500, 525);
		setLocationRelativeTo(SelnolinWindow.getWindow());

		// Pannel
		final JPanel formPanel = new JPanel(new GridLayout(10,1,0,1));

		JPanel namePanel = new JPanel(new BorderLayout(10, 0));
		// Selecting all text on focus lets a typed value replace the old one instead of being
		// appended.
		nameTextField.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent evt) {}
			public void focusGained(FocusEvent evt) {
				nameTextField.selectAll();
			}
		});
		nameTextField.setPreferredSize(new Dimension(180, 30));
		namePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.name")), BorderLayout.WEST);
		namePanel.add(nameTextField, BorderLayout.CENTER);
		formPanel.add(namePanel);
		

		// Currency
		JPanel currencyPanel = new JPanel(new BorderLayout(10, 0)) ;
		// The 220x35 size set after the menu loop overrides this one.
		defaultCurrencyDropDown.setPreferredSize(new Dimension(75, 30));
		for (final PokerVariables.Currency money : PokerVariables.Currency.values()) {
			// UNKNOWN and FREEROLL get no menu item, so neither can be picked as the currency
			// here.
			if(money!=PokerVariables.Currency.UNKNOWN && money!=PokerVariables.Currency.FREEROLL) {
				final PokerVariables.Currency finalMoney = money ;
				final JMenuItem item = new XMenuItem(I18NManager.getMessage("currency."+money));
				defaultCurrencyDropDown.getPopupMenu().add(item);
				item.addActionListener(new ActionListener() {
					// Event for menu items.
					public void actionPerformed(ActionEvent event) {
						selectedCurrency = finalMoney ;
						defaultCurrencyDropDown.setText(I18NManager.getMessage("currency."+selectedCurrency));
					}
				});
			}
		}
		defaultCurrencyDropDown.setPreferredSize(new Dimension(220, 35));
		defaultCurrencyDropDown.addActionListener(new ActionListener(){
			// Size the popup to the button width
			@Override
			public void actionPerformed(ActionEvent event) {
				// Recomputed on every click so the popup matches the current button width and is
				// 25 px per item; for example, 4 items give 100 px.
				defaultCurrencyDropDown.getPopupMenu().setPreferredSize(new Dimension(defaultCurrencyDropDown.getWidth(), defaultCurrencyDropDown.getPopupMenu().getComponentCount()*25));
			}
		});
		currencyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.currency")), BorderLayout.WEST);
		currencyPanel.add(defaultCurrencyDropDown.getComponent(), BorderLayout.CENTER);
		formPanel.add(currencyPanel);

		JPanel buyInPanel = new JPanel(new BorderLayout(10, 0));
		buyInTextField.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent evt) {}
			public void focusGained(FocusEvent evt) {
				buyInTextField.selectAll();
			}
		});
		buyInTextField.setPreferredSize(new Dimension(180, 30));
		buyInPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.buyin")), BorderLayout.WEST);
		buyInPanel.add(buyInTextField, BorderLayout.CENTER);
		formPanel.add(buyInPanel);

		JPanel rakePanel = new JPanel(new BorderLayout(10, 0));
		rakeTextField.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent evt) {}
			public void focusGained(FocusEvent evt) {
				rakeTextField.selectAll();
			}
		});
		rakeTextField.setPreferredSize(new Dimension(180, 30));
		rakePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.rake")), BorderLayout.WEST);
		rakePanel.add(rakeTextField, BorderLayout.CENTER);
		formPanel.add(rakePanel);

		JPanel rebuyPanel = new JPanel(new BorderLayout(10, 0));
		rebuyTextField.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent evt) {}
			public void focusGained(FocusEvent evt) {
				rebuyTextField.selectAll();
			}
		});
		rebuyTextField.setPreferredSize(new Dimension(180, 30));
		rebuyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.rebuy")), BorderLayout.WEST);
		rebuyPanel.add(rebuyTextField, BorderLayout.CENTER);
		formPanel.add(rebuyPanel);

		// Specialty

		for(final GameSpecialty specialty: specialties) {
			final GameSpecialty finalIndex = specialty ;
			final JMenuItem item = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + finalIndex), 
					XImageIcon.getIcon(new String("/images/sessions/specialty/" + finalIndex + ".png")));
			specialtyDropDownButton.getPopupMenu().add(item);
			item.addActionListener(new ActionListener() {
				// Event for menu items.
				public void actionPerformed(ActionEvent event) {
					// Set new game specialty
					selectedSpecialty = finalIndex ;
					// The button copies the chosen item's text and icon so the current pick is
					// visible.
					specialtyDropDownButton.setText(item.getText());
					specialtyDropDownButton.setIcon(item.getIcon());
				}
			});
		}
		// Reset so apply() skips the specialty unless the user picks one.
		selectedSpecialty = GameSpecialty.UNKNOWN ;

		JPanel specialtyPanel = new JPanel(new BorderLayout(10, 0));
		specialtyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.specialty")), BorderLayout.WEST);
		specialtyPanel.add(specialtyDropDownButton.getComponent(), BorderLayout.CENTER);
		formPanel.add(specialtyPanel);

		JPanel amountWonPanel = new JPanel(new BorderLayout(10, 0));
		amountWonTextField.setPreferredSize(new Dimension(180, 30));
		amountWonTextField.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent evt) {}
			public void focusGained(FocusEvent evt) {
				amountWonTextField.selectAll();
			}
		});
		amountWonPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.amount_won")), BorderLayout.WEST);
		amountWonPanel.add(amountWonTextField, BorderLayout.CENTER);
		formPanel.add(amountWonPanel);

		// Structures are numbered 1 to 4; each index builds its message key and its icon path
		// /images/sessions/structure/<i>.png.
		for(int i = 1; i<= 4; i++ )
		{
			final int finalIndex = i ;
			final JMenuItem item = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.game.structure." + finalIndex),
					XImageIcon.getIcon(new String("/images/sessions/structure/" + finalIndex + ".png")));
			structureDropDownButton.getPopupMenu().add(item);
			item.addActionListener(new ActionListener() {
				// Event for menu items.
				public void actionPerformed(ActionEvent event) {
					// Set new game structure
					selectedStructure = finalIndex ;
					structureDropDownButton.setText(item.getText());
					structureDropDownButton.setIcon(item.getIcon());
				}
			});
		}
		structureDropDownButton.setPreferredSize(new Dimension(220, 35));
		structureDropDownButton.addActionListener(new ActionListener(){
			// Size the popup to the button width
			@Override
			public void actionPerformed(ActionEvent event) {
				structureDropDownButton.getPopupMenu().setPreferredSize(new Dimension(structureDropDownButton.getWidth(), structureDropDownButton.getPopupMenu().getComponentCount()*25));
			}
		});
		// -1 means "no choice"; apply() only acts when the value is above 0.
		selectedStructure = -1;
		JPanel structurePanel = new JPanel(new BorderLayout(10, 0));
		structurePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.structure")), BorderLayout.WEST);
		structurePanel.add(structureDropDownButton.getComponent(), BorderLayout.CENTER);
		formPanel.add(structurePanel);

		JPanel pricePoolPanel = new JPanel(new BorderLayout(10, 0));
		pricePoolTextField.setPreferredSize(new Dimension(180, 30));
		pricePoolTextField.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent evt) {}
			public void focusGained(FocusEvent evt) {
				pricePoolTextField.selectAll();
			}
		});
		pricePoolPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.prizepool")), BorderLayout.WEST);
		pricePoolPanel.add(pricePoolTextField, BorderLayout.CENTER);
		formPanel.add(pricePoolPanel);

		// Without changeFormat no format menu exists, so the seat count cannot be edited.
		if(changeFormat){
			// format for MTT
			for (int i : formats) {
				final int finalIndex = i ;
				final JMenuItem item = new XMenuItem(finalIndex+" " + I18NManager.getMessage("replayer.export.players"));
				formatDropDownButton.getPopupMenu().add(item);
				item.addActionListener(new ActionListener() {
					// Event for menu items.
					public void actionPerformed(ActionEvent event) {
						selectedFormat = finalIndex;
						formatDropDownButton.setText(item.getText());
					}
				});
			}
			formatDropDownButton.setPreferredSize(new Dimension(220, 35));
			formatDropDownButton.addActionListener(new ActionListener(){
				// Size the popup to the button width
				@Override
				public void actionPerformed(ActionEvent event) {
					formatDropDownButton.getPopupMenu().setPreferredSize(new Dimension(formatDropDownButton.getWidth(), formatDropDownButton.getPopupMenu().getComponentCount()*25));
				}
			});
			// Same sentinel as the structure: only a picked seat count (above 0) reaches apply().
			selectedFormat = -1;
			JPanel formatPanel = new JPanel(new BorderLayout(10, 0));
			formatPanel.add(createFormLabel(I18NManager.getMessage("filter.navigation.seats")), BorderLayout.WEST);
			formatPanel.add(formatDropDownButton.getComponent(), BorderLayout.CENTER);
			formPanel.add(formatPanel);
		}else{
			// The blank label fills the tenth grid row so the other rows keep the same height.
			formPanel.add(new JLabel());
		}

		// The 75 px left and right insets narrow the rows inside the 500 px wide dialog.
		formPanel.setBorder(new EmptyBorder(5,75,5,75));
		add(formPanel, BorderLayout.CENTER);

		add(createButtonBar(), BorderLayout.SOUTH);

		// Header
		SelnolinHeader header = new SelnolinHeader();
		Icon icon = XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png"));
		header.setTitle(I18NManager.getMessage("sessions.dialog.header.title"));
		header.setDescription(I18NManager.getMessage("sessions.dialog.header.description"));
		header.setIcon(icon);
		add(header, BorderLayout.NORTH);
	}

	/**
	 * Volatile because the event thread clears it while the thread started in setVisible reads it.
	 */
	volatile boolean checkForm = true ;
	public void setVisible(boolean show){
		if(show==true){
			// Each call with true starts a new thread that only sleeps in 100 ms steps until
			// checkForm is false. Because checkForm is never set back to true, a thread started
			// after the first close ends at once.
			Thread checkThread = new Thread("SessionEdition"){
				@Override
				public void run() {
					while(checkForm){               
						try {sleep(100);}catch(Exception ex) {}
					}                   
				}                
			};
			checkThread.start();
		}else{
			// apply() and the cancel button clear the flag themselves before dispose(), so the
			// loop also ends on those paths.
			checkForm = false ;                  
		}    
		super.setVisible(show);
	}

	/**
	 * Called by the OK button. Every game is initialized first, so the setters below act on
	 * initialized games.
	 */
	public void apply() {

		for(SimplePokerGame game : games){
			if(game.isInited()==false){
				game.init();
			}
		}

		// Local mask that hides the boolean field of the same name. Bits: 1 buy-in, 2 currency, 4
		// rake, 8 gain, 0x10 rebuy, 0x100 name, 0x200 specialty, 0x400 structure, 0x800 prize
		// pool. For example, changing only the name and rake gives 0x104.
		int modified = 0 ;
		// Set structure
		if(selectedStructure>0){
			for(SimplePokerGame game : games) {
				game.setStructureType(selectedStructure);
			}
			modified |= 0x400 ;
		}
		// Set name
		String name = nameTextField.getText().trim();
		// A name of only spaces trims to empty and is skipped, so the games keep their names.
		if(name.isEmpty()==false){
			for(SimplePokerGame game : games) {
				game.setName(name);
			}
			modified |= 0x100 ;
		}
		// Set buyin
		float buyIn = 0 ;
		try{
			// Spaces and SPACE2 are removed and a comma becomes a dot, so "1 234,5" parses to
			// 1234.5. Empty text throws NumberFormatException, which is caught, so no game changes
			// and bit 1 stays clear.
			buyIn = Float.parseFloat(buyInTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
			for(SimplePokerGame game : games) {
				game.setBuyInWithRake(buyIn);
			}
			modified |= 1 ;
		}catch(Exception e){

		}
		// Set rake
		float rake = 0 ;
		try{
			rake = Float.parseFloat(rakeTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
			for(SimplePokerGame game : games) {
				game.setRake(rake);
			}
			// The bit is set only after all games took the rake; a parse failure skips both the
			// setters and the bit.
			modified |= 4 ;
		}catch(Exception e){

		}
		// Set rebuy
		float rebuyIn = 0 ;
		try{
			rebuyIn = Float.parseFloat(rebuyTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
			for(SimplePokerGame game : games) {
				game.setRebuy(rebuyIn);
			}
			modified |= 0x10 ;
		}catch(Exception e){

		}
		// Set gain
		float amountWon = -1 ;
		try{
			// The same cleanup as the buy-in; a parsed value is stored as the gain of every game,
			// then adjusted below.
			amountWon = Float.parseFloat(amountWonTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
			for(SimplePokerGame game : games) {
				game.setGain(amountWon);
			}
			modified |= 8 ;
		}catch(Exception e){
		}
		// Runs only when the amount-won field was parsed above, so the entered gain drops by the
		// total bounty. For example, gain 100 with bounty 30 becomes 70.
		if((modified & 8) != 0){
			for(SimplePokerGame game : games) {
				game.setGain(game.getGain()-game.getTotalBounty());
			}
		}
		// Set prizepool
		float pricePool = -1 ;
		try{
			// A failed parse leaves every prize pool unchanged and bit 0x800 clear.
			pricePool = Float.parseFloat(pricePoolTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
			for(SimplePokerGame game : games) {
				game.setPrizepool(pricePool);
			}
			modified |= 0x800 ;
		}catch(Exception e){
		}

		// Set currency
		if(selectedCurrency!=null){
			for(SimplePokerGame game : games) {
				game.setCurrency(selectedCurrency);
			}
			modified |= 2 ;
		}
		// Set specialty
		if(selectedSpecialty!=GameSpecialty.UNKNOWN){
			for(SimplePokerGame game : games) {
				game.setGameSpecialty(selectedSpecialty);
			}
			modified |= 0x200 ;
		}

		// Set format
		if(selectedFormat>0){			
			for(SimplePokerGame game : games) {
				game.setNbSeats(selectedFormat);
			}		
		}


		// Set modified fields
		for(SimplePokerGame game : games) {
			// Every game gets the same mask, which replaces any value it held, even when the mask
			// is 0.
			game.setModifiedFields(modified);

		}
		// Update tournament problems
		SelnolinApplication.getGameService().updateTournamentProblems(games);
		// Modified
		setModified(true);
		checkForm = false;
		dispose();
	}

	/**
	 * Builds the right-aligned OK and Cancel bar; OK runs apply(), which disposes the dialog
	 * itself.
	 */
	private JComponent createButtonBar() {

		final JPanel bar = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		bar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		okButton.setFocusPainted(false);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				apply();
			}
		});
		bar.add(okButton);
		final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.cancel"));
		cancelButton.setFocusPainted(false);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Cancel closes without touching any game, so modified stays false.
				checkForm = false;
				dispose();
			}
		});
		bar.add(cancelButton);
		return bar;
	}

	/**
	 * A fixed 150 px right-aligned label keeps every field in the form starting at the same x
	 * position.
	 */
	private JLabel createFormLabel(String text) {
		JLabel label = new JLabel(text);
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setPreferredSize(new Dimension(150, 30));
		return label;
	}

	// Get modified
	public boolean isModified() {
		// True only after apply() has run; callers read it once the modal dialog returns.
		return modified;
	}

	// Set modified
	public void setModified(boolean modified) {
		this.modified = modified;
	}

}
