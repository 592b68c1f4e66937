/*
 * Shows a fixed 300x620, non-resizable chat frame whose message list is a web page loaded from the
 * application's local server, with a Swing bar below it for typing. Typed text is sent to the sync
 * service asynchronously as a "message/send" action. Sync messages with action "message" are
 * parsed into MessageItem and handed to the page's onMessage script as JSON. Once the browser
 * exists, ChatBridge is registered under the property name "bridge" and the page's intro script
 * runs once with the current language code.
 */
package com.selnolin.x3.gui.message;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandStrongCheckBox;
import com.selnolin.gui.component.common.JTextFieldLimit;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.gui.utils.ScreenPositionable;
import com.selnolin.x3.application.BrowserInstanceManager;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.StringVariables;
import com.selnolin.x3.gui.X3Frame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.SyncMessage;
import com.selnolin.x3.server.cloud.sync.common.SyncMessageListener;
import com.selnolin.x3.server.parameter.ParameterService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class ChatWindow extends X3Frame implements SyncMessageListener, IconVariables, ScreenPositionable, StringVariables {

	private final ChatBridge bridge = new ChatBridge();
	private final ObjectMapper mapper = new ObjectMapper();
	private final JTextField chatTextField = new JTextField();
	private JLabel iconButton = new JLabel(sendIcon);

	public ChatWindow() {
		super("SELNOLIN:CHAT", "/images/send-24x24.png");

		// Initialize attributes from parameters
		initWindowProperties();

		// Resize and find accurate position on screen
		position();
		setSize(getInitDimension());

		setResizable(false);

		// The location fields are read again here and default to -1 when no location is stored.
		WINDOW_LOCATION_X = ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_X, -1);
		WINDOW_LOCATION_Y = ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_Y, -1);

		JPanel bottomPanel = new JPanel(new BorderLayout(0, 0));

		getCenterPanel().add(bottomPanel, BorderLayout.SOUTH);

		// Input is capped at 128 characters by the limiting document.
		chatTextField.setDocument(new JTextFieldLimit(128));
		chatTextField.setPreferredSize(new Dimension(300, 34));
		chatTextField.setSelectedTextColor(Color.WHITE);
		chatTextField.setFont(chatTextField.getFont().deriveFont(12f));
		chatTextField.setBorder(new LineBorder(darkGreyColor, 6, false));

		chatTextField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				String text = chatTextField.getText();
				// Sends only on Enter with non-blank text; the text itself is sent untrimmed.
				if (!text.trim().isEmpty() && e.getKeyCode() == KeyEvent.VK_ENTER) {
					sendMessage(text);
				}
			}
		});

		bottomPanel.add(chatTextField, BorderLayout.CENTER);

		iconButton.setCursor(handCursor);
		iconButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				String text = chatTextField.getText();
				// A click sends under the same non-blank rule as Enter.
				if (!text.trim().isEmpty()) {
					sendMessage(text);
				}
			}

		});

		bottomPanel.add(GuiUtils.createCenteredPanel(iconButton), BorderLayout.EAST);

		// Add alwaysOnTopCheckBox
		final JHandStrongCheckBox alwaysOnTopCheckBox = new JHandStrongCheckBox(I18NManager.getMessage("frames.always_on_top"));
		// Defaults to on when no preference is stored; each toggle saves the choice and applies it
		// at once.
		alwaysOnTopCheckBox.setSelected(ParameterService.getParamsPropertiesBoolean("chat.always_on_top", true));
		alwaysOnTopCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				ParameterService.updateParamsProperties("chat.always_on_top", alwaysOnTopCheckBox.isSelected());
				setAlwaysOnTop(alwaysOnTopCheckBox.isSelected());
			}
		});
		// The listener reacts only to changes, so the initial state is applied here.
		setAlwaysOnTop(alwaysOnTopCheckBox.isSelected());
		bottomPanel.add(GuiUtils.createLeftAlignedPanel(alwaysOnTopCheckBox), BorderLayout.SOUTH);

		GraphicsUtils.checkScreenModifications(this);
	}

	@Override
	protected void initWindowProperties() {
		// Location defaults to -1 and size to getInitDimension when nothing is stored under these
		// chat keys.
		DEBUG_PROPERTY = "chat.debug";

		prop_WINDOW_MAXIMIZED = "chat.maximized";
		prop_WINDOW_WIDTH = "chat.bounds.width";
		prop_WINDOW_HEIGHT = "chat.bounds.height";
		prop_WINDOW_LOCATION_X = "chat.location.x";
		prop_WINDOW_LOCATION_Y = "chat.location.y";

		/*
		 * Initialize required parameters if not defined
		 */
		WINDOW_MAXIMIZED = ParameterService.getParamsPropertiesBoolean(prop_WINDOW_MAXIMIZED, false);

		WINDOW_LOCATION_X = ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_X, -1);
		WINDOW_LOCATION_Y = ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_Y, -1);

		WINDOW_WIDTH = ParameterService.getParamsPropertiesInt(prop_WINDOW_WIDTH, getInitDimension().width);
		WINDOW_HEIGHT = ParameterService.getParamsPropertiesInt(prop_WINDOW_HEIGHT, getInitDimension().height);
	}

	/**
	 * Set only after the intro script runs without error, so a failed attempt is retried on the
	 * next injectBridges call; the error itself is swallowed.
	 */
	boolean introDone = false;

	@Override
	protected void injectBridges(BrowserInstanceManager instance) {
		instance.getInstance().setBrowserProperty("bridge", this.bridge);
		if (!introDone) {
			try {
				this.instance.execute("intro", I18NManager.getCurrentLocale().getLanguage().toLowerCase());
				introDone = true;
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void loadInitUrl() {
		// The random query value gives each load a distinct URL.
		String url = "http://localhost:" + SelnolinApplication.getServerPort() + "/chat/" + "?t=" + Math.random();
		instance.loadURL(url);
	}

	private void sendMessage(String text) {
		// Clears and refocuses the field before the asynchronous send, which does not wait for the
		// server.
		chatTextField.setText("");
		chatTextField.requestFocus();

		// Send message to server
		SelnolinApplication.getSyncService().getClient().sendAsync(new SyncMessage("message/send", text));
	}

	@Override
	public void onMessage(SyncMessage message) {
		// Other actions are ignored; parse or script failures are printed and that message is
		// dropped.
		if (message.getAction().equals("message")) {
			try {
				MessageItem item = mapper.readValue(message.getData(), MessageItem.class);
				JLabel label = new JLabel("<html><b><font color='" + "FFC514" +
                        "'>" + item.getLogin() + "</font> " + item.getMessage() + "</b></html>");

				label.setFont(chatTextField.getFont());

				// Re-serializes the parsed item, so the page receives MessageItem's JSON form
				// rather than the raw payload.
				instance.execute("onMessage", mapper.writeValueAsString(item));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public boolean isScaled() {
		return false;
	}

	@Override
	public Dimension getInitDimension() {
		// Also serves as the default stored width and height in initWindowProperties.
		return new Dimension(300, 620);
	}

}
