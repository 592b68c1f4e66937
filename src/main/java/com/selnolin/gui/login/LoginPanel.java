/*
 * Builds the login screen, with name and password fields, a language menu, remember and auto-login
 * boxes, a subscription panel and an account-creation strip, and then drives the whole start-up
 * once the user is authenticated. A 50 ms timer keeps the login button enabled only while a name
 * and a usable password or saved credential exist. Login runs doLogin on a background thread,
 * which authenticates, persists the credentials, swaps this panel for the splash card and then
 * runs parameter loading, data update, checks and either the first-use wizard or a pending
 * re-import. getInfos and reloadInfosText fetch and show the licence mode and validity in the
 * subscription panel, and rerun after a failed login.
 */
package com.selnolin.gui.login;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JHandHelpButton;
import com.selnolin.gui.component.common.WaitPanel;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.SelnolinBackgroundPanel;
import com.selnolin.gui.imports.GameImportProgressionPanel;
import com.selnolin.gui.utils.GlobalHotkeys;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.gui.wizard.WizardPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * The panel reads colours such as darkGreyColor, darkBackground and redColor, and warningIcon,
 * through the two implemented interfaces rather than declaring them here.
 */
public class LoginPanel extends SelnolinBackgroundPanel implements ApplicationVariables, GlobalVariables {

	private final JTextField pseudoTextField = new JTextField();

	private final JPasswordField passwordTextField = new JPasswordField();

	/**
	 * The drop-down comes from the GUI service, so its popup and its component wrapper are reached
	 * through getPopupMenu and getComponent.
	 */
	private final XHandDropDownButton languagesDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

	private final JLabel loginLabel = new JLabel(I18NManager.getMessage("login_dialog.pseudo"), SwingConstants.RIGHT);

	private final JLabel passwordLabel = new JLabel(I18NManager.getMessage("login_dialog.password"), SwingConstants.RIGHT);

	private final JLabel languageLabel = new JLabel(I18NManager.getMessage("login_dialog.language"), SwingConstants.RIGHT);

	private final JHandCheckBox rememberCheckBox = new JHandCheckBox(I18NManager.getMessage("login_dialog.remember"));

	private final JHandCheckBox autoLoginCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.config.auto_login"));

	private final JLabel licenseLabel = new JLabel(I18NManager.getMessage("login_dialog.license"), SwingConstants.RIGHT);

	/**
	 * Starts with the text for licence mode 1; reloadInfosText and the language menu overwrite it
	 * with the real mode once it is known.
	 */
	private final JLabel licenseValueLabel = new JLabel(I18NManager.getMessage("login_dialog.license.1"), SwingConstants.LEFT);

	private final JLabel validityLabel = new JLabel(I18NManager.getMessage("login_dialog.validity"), SwingConstants.RIGHT);

	/**
	 * Empty until reloadInfosText fills it with a formatted date, or "-" when no validity is
	 * known.
	 */
	private final JLabel validityValueLabel = new JLabel("", SwingConstants.LEFT);

	private final JLabel notRegisteredLabel = new JLabel(I18NManager.getMessage("login_dialog.not_registered"));

	private final JHandApplyButton createButton = new JHandApplyButton(I18NManager.getMessage("login_dialog.create_account"));

	private final JHandApplyButton loginButton = new JHandApplyButton(I18NManager.getMessage("login_dialog.connection"));

	private final JHandHelpButton lostPasswordButton = new JHandHelpButton(I18NManager.getMessage("login_dialog.forgot_password"));

	/**
	 * Empty at first; its text is set by reloadInfosText and by the language menu, depending on
	 * the licence mode.
	 */
	private final JHandApplyButton subscribeButton = new JHandApplyButton("");

	private final JHandHelpButton helpButton = new JHandHelpButton(I18NManager.getMessage("login_dialog.support"));

	private final JLabel licenceDescriptionLabel = new JLabel("-");

	/**
	 * Holds waitPanel until getInfos has its answer, then also gets subscriptionCenterPanel in the
	 * center slot; reloadInfosText shows or hides the whole container by licence mode.
	 */
	private final JPanel subscriptionContainer = new JPanel(new BorderLayout(0, 0));

	private final JPanel subscriptionCenterPanel = new JPanel(new BorderLayout(0, 0));

	private final WaitPanel waitPanel = new WaitPanel();

	/**
	 * Paints its own translucent background and the current logoImage, so changing logoImage needs
	 * a repaint of this panel to show up.
	 */
	private final JPanel subscriptionPanel = new JPanel(new BorderLayout(0, 10))
	{
		/**
		 * Dessine le composant avec un fond noir semi-transparent, puis le logo.
		 * @param g
		 */
		public void paintComponent(Graphics g)
		{
			// The fill is done on a copy of the Graphics so that the 75% alpha composite is
			// dropped by dispose and does not spread to the children or the logo drawn later.
			Graphics2D g2d = (Graphics2D)g.create();
			g2d.setPaint(Color.BLACK);
			g2d.setComposite(AlphaComposite.SrcOver.derive(0.75f));
			g2d.fillRect(0, 0, getWidth(), getHeight());
			g2d.dispose();
			super.paintComponent(g);
			if (logoImage != null)
			{
				int iw = logoImage.getWidth(this);
				int ih = logoImage.getHeight(this);
				// The logo is drawn at its natural size with a fixed offset of 20 px from the left
				// and 6 px from the top; until the image has loaded, the reported width and height
				// may be -1.
				g.drawImage(logoImage, 20, 6, iw, ih, this);
			}
		}
	};

	/**
	 * Cancelled and set to null by doLogin on success, so nothing may reach it after a successful
	 * login.
	 */
	private Timer formTimer = new Timer("Login");

	/**
	 * Constructeur.
	 */
	public LoginPanel()
	{
		super(new BorderLayout(0, 0));
		// Runs before any lookup below so that the labels built in this constructor use the chosen
		// start language.
		I18NManager.checkI18NFirstStart();
		// Both columns have six rows, and leftPanel holds a label (or a blank, or the
		// lost-password button) for each row of rightPanel, so rows must be added to the two
		// panels in the same order.
		JPanel leftPanel = new JPanel(new GridLayout(6, 1, 5, 5));
		leftPanel.setOpaque(false);
		JPanel rightPanel = new JPanel(new GridLayout(6, 1, 5, 5));
		rightPanel.setOpaque(false);
		JPanel loginPanel = new JPanel(new BorderLayout(5, 0));
		loginPanel.setOpaque(false);
		loginPanel.add(leftPanel, BorderLayout.WEST);
		loginPanel.add(rightPanel, BorderLayout.CENTER);

		// Languages
		leftPanel.add(languageLabel);
		languagesDropDown.putXClientProperty("Synthetica.background", darkGreyColor);
		languagesDropDown.putXClientProperty("Synthetica.background.alpha", 1.0f);
		languagesDropDown.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// Resizes the popup on each open so it is as wide as the button and 25 px tall per
				// language; with 4 languages it is 100 px high.
				languagesDropDown.getPopupMenu().setPreferredSize(new Dimension((int)languagesDropDown.getBounds().getWidth(), I18NManager.availableLanguages.length * 25));
			}
		});
		for (final String language : I18NManager.availableLanguages)
		{
			// Each entry's text comes from the key "login_dialog.language." plus the language
			// code, the same key family used below to show the current locale.
			JMenuItem item = new XMenuItem(I18NManager.getMessage("login_dialog.language." + language));
			languagesDropDown.getPopupMenu().add(item);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// After the locale changes, every text on the screen is looked up again, since
					// each label and button holds its own string and does not reread it by itself.
					I18NManager.resetLanguage(language);
					languagesDropDown.setText(I18NManager.getMessage("login_dialog.language." + I18NManager.getCurrentLocale().getLanguage() + "_" + I18NManager.getCurrentLocale().getCountry()));
					loginLabel.setText(I18NManager.getMessage("login_dialog.pseudo"));
					passwordLabel.setText(I18NManager.getMessage("login_dialog.password"));
					licenseLabel.setText(I18NManager.getMessage("login_dialog.license"));
					licenseValueLabel.setText(I18NManager.getMessage("login_dialog.license." + SelnolinApplication.getApplicationService().getModeLicense()));
					// Refreshes the licence description, validity colour and subscribe text in the
					// new language; the subscribe text is then set once more below by the same
					// license > 2 rule.
					reloadInfosText();
					validityLabel.setText(I18NManager.getMessage("login_dialog.validity"));
					languageLabel.setText(I18NManager.getMessage("login_dialog.language"));
					rememberCheckBox.setText(I18NManager.getMessage("login_dialog.remember"));
					autoLoginCheckBox.setText(I18NManager.getMessage("window.menu.config.auto_login"));
					loginButton.setText(I18NManager.getMessage("login_dialog.connection"));
					lostPasswordButton.setText(I18NManager.getMessage("login_dialog.forgot_password"));
					int license = SelnolinApplication.getApplicationService().getModeLicense();
					if (license > 2)
					{
						subscribeButton.setText(I18NManager.getMessage("login_dialog.renew_account"));
					}
					else
					{
						subscribeButton.setText(I18NManager.getMessage("login_dialog.buttons.subscribe"));
					}
					createButton.setText(I18NManager.getMessage("login_dialog.create_account"));
					notRegisteredLabel.setText(I18NManager.getMessage("login_dialog.not_registered"));
					helpButton.setText(I18NManager.getMessage("login_dialog.support"));
					// Lays the panel out again because the new strings can change the preferred
					// widths of the labels and buttons.
					doLayout();
				}
			});
		}
		// The current locale is shown as language_country, so its key must exist in the resources
		// for each entry listed in availableLanguages.
		languagesDropDown.setText(I18NManager.getMessage("login_dialog.language." + I18NManager.getCurrentLocale().getLanguage() + "_" + I18NManager.getCurrentLocale().getCountry()));
		rightPanel.add(languagesDropDown.getComponent());

		// Pseudo
		leftPanel.add(loginLabel);
		pseudoTextField.setPreferredSize(new Dimension(100, 25));
		// Prefills the last name that logged in successfully, which doLogin stores under
		// "login_pseudo".
		String pseudo = SelnolinApplication.getParametersService().getPropertyString("login_pseudo");
		pseudoTextField.setText(pseudo);
		pseudoTextField.setSelectedTextColor(Color.WHITE);
		pseudoTextField.setSelectionColor(Color.BLACK);
		pseudoTextField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent evt)
			{
				if (evt.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// Enter only logs in when the name is at least one character long, counting
					// spaces, and a password or saved credential exists; the timer instead trims
					// the name before checking.
					if (pseudoTextField.getText().length() >= 1 && hasPasswordOrToken())
					{
						login();
					}
				}
			}
		});
		pseudoTextField.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{
				// Selecting all the text on focus lets a new value be typed straight over the old
				// one.
				pseudoTextField.selectAll();
			}
		});
		rightPanel.add(GuiUtils.createLeftAlignedPanel(pseudoTextField));

		// Password
		leftPanel.add(passwordLabel);
		passwordTextField.setPreferredSize(new Dimension(100, 25));
		passwordTextField.setSelectedTextColor(Color.WHITE);
		passwordTextField.setSelectionColor(Color.BLACK);
		passwordTextField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent evt)
			{
				if (evt.getKeyCode() == KeyEvent.VK_ENTER)
				{
					if (pseudoTextField.getText().length() >= 1 && hasPasswordOrToken())
					{
						login();
					}
				}
			}
		});
		passwordTextField.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{
				passwordTextField.selectAll();
			}
		});
		rightPanel.add(GuiUtils.createLeftAlignedPanel(passwordTextField));

		// Save password
		leftPanel.add(new JLabel());
		// Defaults to checked when the setting has never been saved.
		rememberCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("login_remember", true));
		rememberCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				SelnolinApplication.getParametersService().updateProperty("login_remember", rememberCheckBox.isSelected());
				// Auto-login is only offered while remember is checked, and unchecking remember
				// also clears and persists auto-login as false, so auto-login is never stored on
				// without remember.
				autoLoginCheckBox.setEnabled(rememberCheckBox.isSelected());
				if (!rememberCheckBox.isSelected())
				{
					autoLoginCheckBox.setSelected(false);
					ParameterService.updateParamsProperties("window_autologin", false);
				}
			}
		});
		rightPanel.add(rememberCheckBox);

		// Auto login
		leftPanel.add(new JLabel());
		// Read at construction; the same setting decides at the end of this constructor whether
		// getInfos runs.
		autoLoginCheckBox.setSelected(ParameterService.getParamsPropertiesBoolean("window_autologin", false, true));
		autoLoginCheckBox.setEnabled(rememberCheckBox.isSelected());
		autoLoginCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				ParameterService.updateParamsProperties("window_autologin", autoLoginCheckBox.isSelected());
			}
		});
		rightPanel.add(autoLoginCheckBox);

		// Lost password / Login
		JPanel centerLoginPanel = new JPanel(new BorderLayout(0, 0));
		centerLoginPanel.setOpaque(true);
		centerLoginPanel.setBackground(Color.BLACK);
		centerLoginPanel.setBorder(new EmptyBorder(15, 15, 15, 15));
		centerLoginPanel.add(loginPanel, BorderLayout.CENTER);
		JPanel buttonsPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		buttonsPanel.setBackground(Color.BLACK);
		// Login button
		loginButton.setEnabled(false);
		loginButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				login();
			}
		});
		rightPanel.add(loginButton);
		lostPasswordButton.setEnabled(true);
		lostPasswordButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				lostPassword();
			}
		});
		// Placed in the left column at the row of loginButton, so it sits beside it.
		leftPanel.add(lostPasswordButton);

		// Subscription details
		subscriptionPanel.setBackground(Color.BLACK);
		subscriptionPanel.setBorder(new EmptyBorder(15, 15, 15, 15));
		JPanel globalSubscriptionDetailsPanel = new JPanel(new BorderLayout(0, 5));
		globalSubscriptionDetailsPanel.setOpaque(false);
		JPanel subscriptionDetailsPanel = new JPanel(new GridLayout(2, 2, 5, 0));
		subscriptionDetailsPanel.setOpaque(false);
		subscriptionDetailsPanel.add(licenseLabel);
		subscriptionDetailsPanel.add(licenseValueLabel);
		subscriptionDetailsPanel.add(validityLabel);
		subscriptionDetailsPanel.add(validityValueLabel);
		globalSubscriptionDetailsPanel.add(subscriptionDetailsPanel, BorderLayout.CENTER);
		licenceDescriptionLabel.setBorder(new EmptyBorder(40, 0, 0, 0));
		globalSubscriptionDetailsPanel.add(licenceDescriptionLabel, BorderLayout.SOUTH);
		subscriptionPanel.add(globalSubscriptionDetailsPanel, BorderLayout.CENTER);
		JPanel subscriptionButtonsPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		subscriptionButtonsPanel.setBackground(Color.BLACK);
		// Each action opens a page on the current server in the browser; a bad URI or browse
		// failure in the help button is ignored without any message.
		subscribeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				subscribe();
			}
		});
		subscriptionButtonsPanel.add(subscribeButton);
		helpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				try
				{
					GuiUtils.browseNoAutologin(new URI(SelnolinApplication.getApplicationService().getServer() + I18NManager.getMessage("urls.support")));
				}
				catch (Exception exc)
				{}
			}
		});
		subscriptionButtonsPanel.add(helpButton);
		subscriptionPanel.add(subscriptionButtonsPanel, BorderLayout.SOUTH);
		// Add in center
		JPanel globalFrame = new JPanel(new HorizontalLayout(0));
		globalFrame.setOpaque(false);
		// globalFrame lays the login frame and the subscription container side by side and is kept
		// centered in this panel.
		add(GuiUtils.createCenteredPanel(globalFrame), BorderLayout.CENTER);

		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.setOpaque(false);
		panel.setBorder(new LineBorder(darkBackground, 1));
		panel.add(centerLoginPanel);

		JPanel frame = new JPanel(new BorderLayout(0, 0));
		// The shadow is only drawn on the right and bottom, which gives the frame a raised look
		// lit from the top left.
		DropShadowBorder shadow = new DropShadowBorder();
		shadow.setShadowSize(15);
		shadow.setShadowColor(Color.BLACK);
		shadow.setShadowOpacity(1.0f);
		shadow.setShowLeftShadow(false);
		shadow.setShowRightShadow(true);
		shadow.setShowBottomShadow(true);
		shadow.setShowTopShadow(false);
		frame.setBorder(shadow);
		frame.setOpaque(false);
		frame.add(panel, BorderLayout.CENTER);
		globalFrame.add(frame);
		// Add logo
		try
		{
			// The licence-0 logo is shown until getInfos and reloadInfosText pick the logo for the
			// real licence mode.
			logoImage = XImageIcon.getIcon(new String("/images/login/license-0.png")).getImage();
			subscriptionPanel.repaint();
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		subscriptionCenterPanel.setBackground(subscriptionBackground);
		subscriptionCenterPanel.setBorder(new LineBorder(darkBackground, 1));
		subscriptionCenterPanel.add(subscriptionPanel);
		// Add subscription details panel
		DropShadowBorder subscriptionShadow = new DropShadowBorder();
		// Fixed size so the side panel keeps its place whether it shows waitPanel or the
		// subscription details.
		subscriptionContainer.setPreferredSize(new Dimension(375, 220));
		subscriptionShadow.setShadowSize(15);
		subscriptionShadow.setShadowColor(Color.BLACK);
		subscriptionShadow.setShadowOpacity(1.0f);
		subscriptionShadow.setShowLeftShadow(false);
		subscriptionShadow.setShowRightShadow(true);
		subscriptionShadow.setShowBottomShadow(true);
		subscriptionShadow.setShowTopShadow(false);
		subscriptionContainer.setBorder(subscriptionShadow);
		subscriptionContainer.setOpaque(false);
		// Shows a waiting view until getInfos has an answer from the server.
		subscriptionContainer.add(waitPanel, BorderLayout.CENTER);
		globalFrame.add(subscriptionContainer);
		// Account zone
		JPanel accountPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		accountPanel.setBackground(Color.BLACK);
		accountPanel.setBorder(new MatteBorder(1, 0, 0, 0, greyColor));
		accountPanel.setPreferredSize(new Dimension(200, 80));
		accountPanel.add(GuiUtils.createRightAlignedPanel(notRegisteredLabel));
		createButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				createAccount();
			}
		});
		accountPanel.add(GuiUtils.createLeftAlignedPanel(createButton));
		add(accountPanel, BorderLayout.SOUTH);
		// Add timer
		formTimer.schedule(new TimerTask()
		{
			public void run()
			{
				if (SelnolinApplication.getApplicationService().isLogged() || logging)
				{
					cancel();
				}
				else
				{
					loginButton.setEnabled(pseudoTextField.getText().trim().length() >= 1 && hasPasswordOrToken());
				}
			}
		}, 0, 50);
		// When auto-login is on, the licence details are not fetched here.
		if (!ParameterService.getParamsPropertiesBoolean("window_autologin", false, true))
		{
			getInfos();
		}
	}

	/**
	 * Indique si un mot de passe est saisi, ou si des identifiants sont enregistrés pour le pseudo.
	 */
	private boolean hasPasswordOrToken()
	{
		// True when a password is typed, or when remember is checked and the device credentials
		// hold an entry for the name, or when a non-empty saved password exists for the name.
		return passwordTextField.getPassword().length > 0 || (rememberCheckBox.isSelected() && SelnolinApplication.getApplicationService().getDeviceCredentials().holds(pseudoTextField.getText())) || !SelnolinApplication.getApplicationService().getSavedPassword(pseudoTextField.getText()).isEmpty();
	}

	Image image = null;

	/**
	 * Expiry time in milliseconds since the epoch, as given by the application service; 0 means no
	 * known validity.
	 */
	long validity = 0;

	/**
	 * Shows the panel for the current licence mode: mode 0 or less hides the subscription
	 * container and shows the plain logo, any higher mode shows the validity date, a mode-specific
	 * description and the logo "license-<mode>.png".
	 */
	private void reloadInfosText()
	{
		int license = SelnolinApplication.getApplicationService().getModeLicense();
		// The create-account text is the default, and it is only replaced when a validity is
		// known.
		subscribeButton.setText(I18NManager.getMessage("login_dialog.create_account"));
		if (license > 0)
		{
			subscriptionContainer.setVisible(true);
			if (validity > 0)
			{
				// Formats the expiry as day, full month name and year in the current locale.
				DateFormat dateformatDayHour = new SimpleDateFormat("dd MMMM yyyy", I18NManager.getCurrentLocale());
				Calendar calValidity = Calendar.getInstance();
				calValidity.setTimeInMillis(validity);
				validityValueLabel.setText(dateformatDayHour.format(calValidity.getTime()));
				Calendar cal15 = Calendar.getInstance();
				cal15.add(Calendar.DAY_OF_YEAR, 15);
				// For modes above 2, an expiry within the next 15 days turns the date red with a
				// warning icon; for example, an expiry 10 days from now is before now + 15 days,
				// so the warning shows.
				if (license > 2 && cal15.after(calValidity))
				{
					validityValueLabel.setForeground(redColor);
					validityValueLabel.setIcon(warningIcon);
				}
				else
				{
					validityValueLabel.setForeground(Color.WHITE);
					validityValueLabel.setIcon(null);
				}
				if (license > 2)
				{
					subscribeButton.setText(I18NManager.getMessage("login_dialog.renew_account"));
				}
				else
				{
					subscribeButton.setText(I18NManager.getMessage("login_dialog.buttons.subscribe"));
				}
			}
			else
			{
				validityValueLabel.setText("-");
				validityValueLabel.setForeground(Color.WHITE);
			}
			// Mode 1 shows the remaining days, mode 2 a server message, and each other mode its
			// own "login_dialog.messages.license.<mode>" text with no icon.
			if (license == 1)
			{
				// Nombre de jours restants, limité à 30
				int nbDaysLeft = 30;
				long deltaInMillis = validity - Calendar.getInstance().getTimeInMillis();
				// Rounds a partial day up: 2.5 days left gives 2 whole days, and the leftover part
				// is positive, so 3 days are shown; results above 30 are shown as 30.
				int days = (int)(deltaInMillis / (1000 * 60 * 60 * 24));
				if ((deltaInMillis % (1000 * 60 * 60 * 24)) > 0)
				{
					days++;
				}
				if (nbDaysLeft > days)
				{
					nbDaysLeft = days;
				}
				licenceDescriptionLabel.setText(I18NManager.getMessage("login_dialog.messages.20").replace("[SERVER]", SelnolinApplication.getApplicationService().getServer()).replace("[DAYS]", "" + nbDaysLeft));
				licenceDescriptionLabel.setIcon(XImageIcon.getIcon(new String("/images/buttons/info-24x24.png")));
			}
			else if (license == 2)
			{
				licenceDescriptionLabel.setText(I18NManager.getMessage("login_dialog.messages.2").replace("[SERVER]", SelnolinApplication.getApplicationService().getServer()));
				licenceDescriptionLabel.setIcon(XImageIcon.getIcon(new String("/images/buttons/info-24x24.png")));
			}
			else
			{
				licenceDescriptionLabel.setText(I18NManager.getMessage("login_dialog.messages.license." + license));
				licenceDescriptionLabel.setIcon(null);
			}
			try
			{
				// If the logo for this mode cannot be loaded, the plain logo is used and the error
				// is logged.
				logoImage = XImageIcon.getIcon(new String("/images/login/license-" + license + ".png")).getImage();
			}
			catch (Exception e)
			{
				logoImage = XImageIcon.getIcon(new String("/images/login/logo.png")).getImage();
				SelnolinUtils.error(e.getMessage(), e);
			}
			licenseValueLabel.setText(I18NManager.getMessage("login_dialog.license." + license));
		}
		else
		{
			subscriptionContainer.setVisible(false);
			logoImage = XImageIcon.getIcon(new String("/images/login/logo.png")).getImage();
			licenseValueLabel.setText("-");
			validityValueLabel.setText("-");
			validityValueLabel.setForeground(Color.WHITE);
			licenceDescriptionLabel.setText(I18NManager.getMessage("login_dialog.messages.2").replace("[SERVER]", SelnolinApplication.getApplicationService().getServer()));
			licenceDescriptionLabel.setIcon(XImageIcon.getIcon(new String("/images/buttons/info-24x24.png")));
		}
		// Repaints because subscriptionPanel draws logoImage itself in paintComponent.
		subscriptionPanel.repaint();
	}

	/**
	 * On récupère les infos abonnement pour l'utilisateur.
	 */
	private void getInfos()
	{
		// Does nothing while the panel is hidden, so no more server calls are made once doLogin
		// has hidden it.
		if (isVisible())
		{
			// The field values are read here on the calling thread, and the thread below works
			// only with these copies.
			final String pseudo = pseudoTextField.getText();
			final String password = new String(passwordTextField.getPassword());
			if (pseudo.length() > 0)
			{
				new Thread("Login")
				{
					public void run()
					{
						try
						{
							// With an empty typed password, the saved password for the name is
							// used; this is a check for the licence details only, with the caller
							// tag "getInfos".
							SelnolinApplication.getApplicationService().checkAuthentication(pseudo, password.isEmpty() ? SelnolinApplication.getApplicationService().getSavedPassword(pseudo) : password, false, false, "getInfos", true);
							// Le serveur a répondu !!!
							validity = SelnolinApplication.getApplicationService().getValidity();
							// Only on a server answer is the wait view hidden and the details
							// panel put in its place; on failure the error is logged and the wait
							// view stays.
							waitPanel.setVisible(false);
							subscriptionContainer.add(subscriptionCenterPanel, BorderLayout.CENTER);
							reloadInfosText();
						}
						catch (Exception e)
						{
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				}.start();
			}
			else
			{
				// With no name there is nothing to ask the server, so validity is cleared and the
				// details are drawn from the current licence mode.
				validity = 0;
				reloadInfosText();
				try
				{
					logoImage = XImageIcon.getIcon(new String("/images/login/logo.png")).getImage();
					subscriptionPanel.repaint();
				}
				catch (Exception e)
				{
					SelnolinUtils.error(e.getMessage(), e);
				}
				subscriptionContainer.add(subscriptionCenterPanel, BorderLayout.CENTER);
			}
		}
	}

	/**
	 * Read by subscriptionPanel's paintComponent and set by the constructor, getInfos and
	 * reloadInfosText.
	 */
	Image logoImage = null;

	/**
	 * Locks the inputs and raises the logging flag, which also ends the timer task, before doLogin
	 * runs on its own thread so the screen stays responsive during authentication and start-up.
	 */
	public void login()
	{
		logging = true;
		pseudoTextField.setEnabled(false);
		passwordTextField.setEnabled(false);
		languagesDropDown.setEnabled(false);
		loginButton.setEnabled(false);
		rememberCheckBox.setEnabled(false);
		Thread t = new Thread("LOGING")
		{
			public void run()
			{
				doLogin();
				// Cleared once doLogin returns, whatever its result.
				logging = false;
			}
		};
		t.start();
	}

	/**
	 * Shows a modal error over the main window and then calls SelnolinUtils.exit(0), so the
	 * caller's next steps are not expected to be reached.
	 */
	public void signalErrorToUser(String text)
	{
		JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), text, "Erreur à l'initialisation", JOptionPane.ERROR_MESSAGE);
		SelnolinUtils.exit(0);
	}

	/**
	 * Shared between the login thread and the timer thread, with no synchronization on it.
	 */
	private boolean logging = false;

	/**
	 * Lance le process de login.
	 */
	public void doLogin()
	{
		String login = pseudoTextField.getText();
		String password = new String(passwordTextField.getPassword());
		// Si aucun mot de passe n'a été renseigné, on récupère le mot de passe enregistré
		if (password.isEmpty())
		{
			password = SelnolinApplication.getApplicationService().getSavedPassword(login);
		}
		// Servers are checked before authentication so the call below targets a reachable server.
		SelnolinApplication.getApplicationService().checkServers();
		SelnolinApplication.getApplicationService().checkAuthentication(login, password, true, false, "LoginPanel.start");
		if (SelnolinApplication.getApplicationService().isLogged())
		{
			try
			{
				// On fait immédiatement :
				SelnolinWindow.getWindow().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				// 1- Enregistrer les infos de l'utilisateur
				SelnolinApplication.getParametersService().updateProperty("login_pseudo", login);
				// Credentials are stored only after isLogged is true, so a wrong password is never
				// kept.
				SelnolinApplication.getApplicationService().keepLoginPassword(login, password);
				SelnolinApplication.getSyncService().initAuth();
				// 2- Arrêter tout de suite le timer de la page de login
				formTimer.cancel();
				formTimer = null;
				setVisible(false);
				// 3- Mettre à jour le pseudo de l'utilisateur
				SelnolinApplication.getApplicationService().setPseudo(pseudoTextField.getText());
				// 4- Masquer le glassPane
				SelnolinWindow.getWindow().getGlassPane().setVisible(false);
				// 5- Afficher le splashscreen
				SelnolinWindow.getWindow().getCenterPanel().add(SelnolinWindow.getWindow().splash, "SPLASH");
				// The splash is added as a card and shown by moving to the last card, so it must
				// be the most recently added card.
				SelnolinWindow.getWindow().getCardLayout().last(SelnolinWindow.getWindow().getCenterPanel());
				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.database"));
				SelnolinWindow.getWindow().splash.setProgression(SelnolinWindow.getWindow().splash.getProgression() + 10);
				// Chargement des paramètres de la session
				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.parameters"));
				SelnolinApplication.getParametersService().init();
				SelnolinWindow.getWindow().splash.setProgression(SelnolinWindow.getWindow().splash.getProgression() + 10);
				// Vérifications diverses
				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks"));
				SelnolinWindow.getWindow().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				// On autorise le skip de la mise à jour des données.
				SelnolinWindow.getWindow().splash.setSkipAllOffered(true);
				try
				{
					SelnolinApplication.getDataRepository().updateData();
				}
				finally
				{
					SelnolinWindow.getWindow().splash.setSkipAllOffered(false);
				}
				SelnolinApplication.getPlayerService().initAliases();
				// Désormais la fermeture de la fenêtre la masque.
				SelnolinWindow.getWindow().setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
				// Together with the two steps of 10 above, the splash advances 30 points before
				// the final checks.
				SelnolinWindow.getWindow().splash.setProgression(SelnolinWindow.getWindow().splash.getProgression() + 5);
				SelnolinWindow.getWindow().splash.setProgression(SelnolinWindow.getWindow().splash.getProgression() + 5);
				try
				{
					// A failure here shows the auth error, which exits through signalErrorToUser,
					// and is rethrown into the outer catch.
					SelnolinApplication.getApplicationService().startMultiLoginChecks();
				}
				catch (Exception e)
				{
					SelnolinUtils.error(e.getMessage(), e);
					signalErrorToUser(I18NManager.getMessage("init.problem.auth"));
					throw (e);
				}
				GlobalHotkeys.init();
				try
				{
					// The "firstUse_V2.1" setting chooses between the first-use wizard and the
					// normal start, possibly with a re-import.
					boolean firstUse = SelnolinApplication.getParametersService().getPropertyBoolean("firstUse_V2.1");
					SelnolinApplication.getParametersService().setFirstUse(firstUse);
					SelnolinApplication.getDataRepository().checkUserModifications();
					if (firstUse)
					{
						SelnolinUtils.info("TimeZone = " + System.getProperty("user.timezone"));
						SelnolinUtils.info("LoginPanel.start()TimeZone.getDefault()=" + Calendar.getInstance().getTimeZone());
						SelnolinUtils.info("LoginPanel.start()TimeZone.getDefault()=" + TimeZone.getDefault().getRawOffset());
						// Stores the default offset in whole hours, as integer division cuts off
						// minutes: an offset of +5:30 is 19,800,000 ms and gives 5.
						SelnolinApplication.getParametersService().updateTimeZone(TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000));
						// On lance le wizard
						SelnolinWindow.getWindow().getCenterPanel().add(new WizardPanel(), "WIZARD");
						// The wizard card is added last and shown, replacing the splash; doStart
						// is not called on this path.
						SelnolinWindow.getWindow().getCardLayout().last(SelnolinWindow.getWindow().getCenterPanel());
					}
					else
					{
						// A "reimportX2.txt" file in the install folder lists one file path per
						// line to import again before the normal start.
						File file = new File(SelnolinUtils.getInstallFolder(), "reimportX2.txt");
						if (file.exists())
						{
							SelnolinWindow.getWindow().splash.setSkip(false);
							SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
							SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_reimport"));
							List<File> files = new ArrayList<>();
							// Charger les fichiers du fichier...
							try
							{
								FileReader reader = new FileReader(file);
								BufferedReader buf = new BufferedReader(reader);
								String line = null;
								// Paths that do not exist, are not plain files or were already
								// listed are dropped; pressing skip while reading clears the list,
								// which leads to a normal start.
								while ((line = buf.readLine()) != null)
								{
									if (SelnolinWindow.getWindow().splash.isSkip())
									{
										files.clear();
										break;
									}
									File f = new File(line);
									if (f.exists() && f.isFile() && !files.contains(f))
									{
										files.add(f);
									}
								}
								buf.close();
								reader.close();
							}
							catch (Exception e)
							{
								SelnolinUtils.error(e.getMessage(), e);
							}
							if (files.size() > 0)
							{
								SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.reimport"));
								SelnolinWindow.getWindow().splash.setProgression(0);
								// The anonymous progress panel routes both kinds of progress
								// update into updated, which drives the splash until the import
								// ends or is skipped.
								new GameImportProgressionPanel(false)
								{
									public void updateImportProgressionTimes(GameLoadingThread loadingThread)
									{
										updated(loadingThread);
									}

									public void updateImportProgression(GameLoadingThread loadingThread)
									{
										updated(loadingThread);
									}

									public void updated(GameLoadingThread loadingThread)
									{
										int nbFiles = loadingThread.getNbFiles();
										int nbFilesManaged = loadingThread.getNbFilesManaged();
										int progression = 0;
										if (nbFiles > 0)
										{
											// Percent done in integer steps: 37 of 120 files gives
											// 3700 / 120 = 30.
											progression = (nbFilesManaged * 100) / nbFiles;
										}
										// The total is counted first; until the loader reports
										// that counting is done or a file has been handled, the
										// bar runs indeterminate and shows the count so far.
										boolean counted = loadingThread.isCounted() || nbFilesManaged > 0;
										SelnolinUtils.info("counting " + nbFilesManaged + "/" + nbFiles);
										if (!SelnolinWindow.getWindow().splash.isSkip())
										{
											if (!counted)
											{
												// Mode comptage
												SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
												SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.reimport.counting") + " : " + nbFiles);
											}
											else
											{
												if (!loadingThread.isFinished())
												{
													// Mode importation
													SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
													SelnolinWindow.getWindow().splash.setProgression(progression);
													SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.reimport.importing") + " : " + progression + "% (" + nbFilesManaged + "/" + nbFiles + ")");
												}
												else
												{
													if (loadingThread.isFinished())
													{
														// On est à la fin !
														removeInstance();
														SelnolinWindow.getWindow().splash.setTaskProgressText("");
														SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
														SelnolinWindow.getWindow().splash.setSkip(false);
														SelnolinApplication.getGameService().stopImport();
														SelnolinWindow.getWindow().doStart(false);
													}
												}
											}
										}
										else
										{
											// Import ignoré par l'utilisateur
											removeInstance();
											SelnolinWindow.getWindow().splash.setTaskProgressText("");
											SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
											SelnolinApplication.getGameService().stopImport();
											SelnolinWindow.getWindow().doStart(false);
										}
									}
								};
								// The import runs with the listed files, and doStart is called
								// from the progress callback rather than here.
								SelnolinApplication.getGameService().synchronizeVersionsData(files);
							}
							else
							{
								// With no usable file in the list, the splash is reset and the
								// main window starts at once.
								SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
								SelnolinWindow.getWindow().splash.setTaskProgressText("");
								SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
								SelnolinWindow.getWindow().splash.setSkip(false);
								SelnolinWindow.getWindow().doStart(false);
							}
						}
						else
						{
							// Without a re-import list, the splash is reset and the main window
							// starts.
							SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
							SelnolinWindow.getWindow().splash.setTaskProgressText("");
							SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
							SelnolinWindow.getWindow().splash.setSkip(false);
							SelnolinWindow.getWindow().doStart(false);
						}
					}
				}
				catch (Exception e)
				{
					// Any failure in the wizard or re-import steps resets the splash, logs, and
					// ends through signalErrorToUser.
					SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
					SelnolinWindow.getWindow().splash.setTaskProgressText("");
					SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
					SelnolinWindow.getWindow().splash.setSkip(false);
					SelnolinUtils.error(e.getMessage(), e);
					signalErrorToUser(I18NManager.getMessage("init.problem.wizard"));
				}
			}
			catch (Exception e)
			{
				// Failures in the earlier start-up steps, including the rethrown multi-login
				// error, only reset the splash and log the error.
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
				SelnolinWindow.getWindow().splash.setTaskProgressText("");
				SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
				SelnolinWindow.getWindow().splash.setSkip(false);
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
		else
		{
			SelnolinUtils.warn("CHECKAUTH FALSE");
			// A failed login unlocks the same controls that login() locked and asks the server
			// again for the licence details.
			pseudoTextField.setEnabled(true);
			passwordTextField.setEnabled(true);
			languagesDropDown.setEnabled(true);
			loginButton.setEnabled(true);
			rememberCheckBox.setEnabled(true);
			getInfos();
		}
	}

	/**
	 * Collects, from each subfolder of the "Errors" folder inside the processed-files folder, the
	 * file whose name is given by the "import.error.1" message, and starts an import of them.
	 */
	public static void importOmahaFiles()
	{
		// Dossier "Errors" du dossier des fichiers traités
		List<File> filesList = new ArrayList<>();
		try
		{
			// Any error while scanning is logged, and the import below still starts with the files
			// found so far, possibly none.
			File processed = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
			if (processed.exists())
			{
				File errors = new File(processed, "Errors");
				if (errors.exists())
				{
					for (File file : errors.listFiles())
					{
						if (file.isDirectory())
						{
							// Si un fichier plo est présent, on le réimporte...
							File plo = new File(file, I18NManager.getMessage("import.error.1"));
							if (plo.exists())
							{
								filesList.add(plo);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		// Copies the list into an array in the same order, as startImport takes an array.
		File[] files = new File[filesList.size()];
		int i = 0;
		for (File file : filesList)
		{
			files[i++] = file;
		}
		SelnolinApplication.getGameService().startImport(files, true);
	}

	/**
	 * Lance une URL afin de récupérer son mot de passe !
	 */
	public void lostPassword()
	{
		try
		{
			// Opens the lost-password page for the current server; a failure only prints a stack
			// trace.
			GuiUtils.browseNoAutologin(new URI(SelnolinApplication.getApplicationService().getServer() + I18NManager.getMessage("urls.lost_password")));
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	/**
	 * Lance une URL afin de souscrire un abonnement !
	 */
	public void subscribe()
	{
		try
		{
			GuiUtils.browseNoAutologin(new URI(SelnolinApplication.getApplicationService().getServer() + I18NManager.getMessage("urls.subscribe")));
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	/**
	 * Lance une URL afin de créer un compte Selnolin !
	 */
	public void createAccount()
	{
		try
		{
			Desktop.getDesktop().browse(new URI(SelnolinApplication.getApplicationService().getServer() + "/autologout.php?r=" + I18NManager.getMessage("urls.create_account")));
		}
		catch (Exception exc)
		{
			SelnolinApplication.getGuiService().showDetailsDialog(GuiUtils.getWindowAncestor(this), null, I18NManager.getMessage("browse.error"), exc);
			exc.printStackTrace();
		}
	}
}
