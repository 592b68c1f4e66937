/*
 * Edits pseudo aliases in a modal dialog with two tabs, hero and opponent, each listing alias
 * panels made of player chips. heroAliases and opponentAliases are working copies filled by
 * cancel() from the player service, and every panel edit changes these objects directly. Each
 * alias panel has a "+" label; addPseudo replaces it with a dropdown that lists players not
 * already used, and choosing one adds a chip. Every edit calls enableApply. apply sends both lists
 * to updateAliases and reloads the main panel, while close throws away edits by reloading through
 * cancel.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.WrapLayout;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.common.XSearchField;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.PseudoAlias;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;

public class AliasConfigDialog extends JDialog implements GlobalVariables, MysqlVariables {
	/**
	 * Code elsewhere treats selected index 0 as the hero tab and any other index as the opponent
	 * tab, so the order in which tabs are added matters.
	 */
	private final XTabbedPane tabs = SelnolinApplication.getGuiService().createTabbedPane();
	private final JPanel heroPanel = new JPanel(new VerticalLayout(5));
	private final JPanel opponentsPanel = new JPanel(new VerticalLayout(5));
	private final JHandApplyButton addButton = new JHandApplyButton(I18NManager.getMessage("aliases.buttons.create.hero"));
	private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.apply"));
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
	/**
	 * These lists must match the panels on screen, which is why every delete, add and rename
	 * updates both the collection and the panel.
	 */
	final Collection<PseudoAlias> heroAliases = new ArrayList<PseudoAlias>();
	final Collection<PseudoAlias> opponentAliases = new ArrayList<PseudoAlias>();
	
	public AliasConfigDialog() {
		super(SelnolinWindow.getWindow());
		
		setTitle(I18NManager.getMessage("aliases.title"));
	    setDefaultCloseOperation(HIDE_ON_CLOSE);
		
		setModal(true);
		
		final JPanel northPanel = new JPanel(new BorderLayout(0, 0));
		add(northPanel, BorderLayout.NORTH);
		
        final SelnolinHeader header = new SelnolinHeader(
                I18NManager.getMessage("aliases.header.title"),
                I18NManager.getMessage("aliases.header.description"),
                XImageIcon.getIcon("/images/players/aliases-64x64.png"));
        northPanel.add(header, BorderLayout.CENTER);
		
		// Keeps the add button's label in line with the selected tab, so it reads "create hero" on
		// tab 0 and "create opponent" otherwise.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				int index = tabs.getSelectedIndex();
				
				if(index == 0) {
					addButton.setText(I18NManager.getMessage("aliases.buttons.create.hero"));
				} else {
					addButton.setText(I18NManager.getMessage("aliases.buttons.create.opponent"));
				}
			}
		});
		
		tabs.addTab(I18NManager.getMessage("huds.default.hero"), new XScrollPane(heroPanel));
		tabs.addTab(I18NManager.getMessage("huds.default.opponent"), new XScrollPane(opponentsPanel));
		tabs.setTabReorderByDraggingEnabled(false);
		add(tabs.getComponent(), BorderLayout.CENTER);
		
		// Fills both tab panels and both lists from the stored aliases; it must run after the tabs
		// exist, because it adds into heroPanel and opponentsPanel.
		cancel();
		
		// global toolbar
		final JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(toolbarColor);
		
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				addAlias();
			}
		});
		globalToolbar.add(GuiUtils.createLeftAlignedPanel(addButton), BorderLayout.WEST);
		
		// apply and cancel
		final JPanel toolbar =  new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolbar.setOpaque(false);
		// Apply starts disabled and is enabled only by an edit, through enableApply.
		applyButton.setEnabled(false);
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				apply();
			}
		});
		toolbar.add(applyButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				close();
			}
		});
		toolbar.add(cancelButton);
		
		globalToolbar.add(toolbar, BorderLayout.EAST);
		
		add(globalToolbar, BorderLayout.SOUTH);
		
		setPreferredSize(new Dimension(600, 550));
		pack();
		setResizable(false);
	}
	
	/**
	 * Asks for a name; a null result (dialog cancelled) ends without changes. The name is checked
	 * case-insensitively against heroAliases, so "Bob" matches an existing "bob". A duplicate
	 * shows a message and prompts again, while an empty string prompts again at once.
	 */
	private void addAlias() {
		int index = tabs.getSelectedIndex();
		
		Object pseudo = JOptionPane.showInputDialog(AliasConfigDialog.this, I18NManager.getMessage("aliases.name"), I18NManager.getMessage((index == 0) ? "aliases.buttons.create.hero" : "aliases.buttons.create.opponent"), JOptionPane.QUESTION_MESSAGE);
		
		if(pseudo != null) {
			String _pseudo = pseudo.toString();
			boolean exists = false;
			
			for(PseudoAlias existing : heroAliases) {
				if(existing.getPseudo().equalsIgnoreCase(_pseudo)) {
					exists = true;
					break;
				}
			}
			
			if(exists) {
				JOptionPane.showMessageDialog(AliasConfigDialog.this, I18NManager.getMessage("aliases.name.exists"));
		        // The new prompt is queued so it opens only after the message box has closed.
		        SwingUtilities.invokeLater(new Runnable() {
		        	@Override
		        	public void run() {
		        		addAlias();
		        	}
		        });
			} else {
				if(_pseudo.isEmpty()) {
					addAlias();
				} else {
					Collection<PseudoAlias> aliases = (index == 0) ? heroAliases : opponentAliases;
					// The new alias gets id 0, and its hero flag comes from the selected tab;
					// createAliasPanel then puts it in the matching tab.
					PseudoAlias alias = new PseudoAlias(0, pseudo.toString(), (index == 0));
					aliases.add(alias);
					createAliasPanel(alias);
					enableApply();
				}
			}
		}
	}

	/**
	 * Rebuilds everything from the player service, using getAliases(true) for hero aliases and
	 * getAliases(false) for opponents. Panels and lists are cleared first, so calling it again
	 * produces no duplicates, and it disables apply because no edits are pending.
	 */
	public void cancel() {
		heroPanel.removeAll();
		opponentsPanel.removeAll();
		heroAliases.clear();
		heroAliases.addAll(SelnolinApplication.getPlayerService().getAliases(true));
		
		for(PseudoAlias alias : heroAliases) {
			createAliasPanel(alias);
		}
		
		opponentAliases.clear();
		opponentAliases.addAll(SelnolinApplication.getPlayerService().getAliases(false));
		
		for(PseudoAlias alias : opponentAliases) {
			createAliasPanel(alias);
		}
		
		applyButton.setEnabled(false);
	}
	
	/**
	 * Builds one alias panel: a title bar with rename, the player chips followed by the "+" label,
	 * and a delete label. Both the target tab panel and the collection are chosen by
	 * alias.isHero(), and the panel is appended to that tab.
	 */
	private void createAliasPanel(final PseudoAlias alias) {
		final JPanel listPanel = (alias.isHero() ? heroPanel : opponentsPanel);
		final Collection<PseudoAlias> aliases = (alias.isHero() ? heroAliases : opponentAliases);
		final JPanel panel = new JPanel(new WrapLayout(WrapLayout.LEFT));
		
		for(final SimplePokerPlayer player : alias.getPlayers()) {
			JPanel p = createPlayerPanel(alias, player, panel);
			panel.add(p);
		}
		
		// add create label
		final JLabel createLabel = new JLabel(createIcon);
		createLabel.setCursor(handCursor);
		
		createLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				addPseudo(alias, createLabel, panel);
			}
		});
		panel.add(createLabel, BorderLayout.EAST);
		
		final JPanel aliasPanel = new JPanel(new BorderLayout(0, 0));
		
		final JPanel globalPanel = new JPanel(new BorderLayout(10, 0));
		globalPanel.add(panel, BorderLayout.CENTER);
		
		// delete alias
		final JLabel deleteLabel = new JLabel(closeIcon);
		deleteLabel.setCursor(handCursor);
		
		deleteLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				// Removing the alias from its collection as well as the screen ensures that apply
				// no longer sends it.
				listPanel.remove(aliasPanel);
				aliases.remove(alias);
				listPanel.revalidate();
				listPanel.repaint();
				enableApply();
			}
		});
		globalPanel.add(GuiUtils.createCenteredPanel(deleteLabel), BorderLayout.EAST);
		
		globalPanel.setBorder(BorderFactory.createLineBorder(orangeColor, 3));
		
		// rename
		final JPanel titlePanel = new JPanel(new BorderLayout(0, 0));
		titlePanel.setOpaque(true);
		titlePanel.putClientProperty("Synthetica.background.alpha", 1f);
		titlePanel.putClientProperty("Synthetica.background", orangeColor);
		
		final JLabel titleLabel = new JLabel(alias.getPseudo());
		titleLabel.setOpaque(true);
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setBackground(orangeColor);
		titleLabel.setBorder(new LineBorder(orangeColor, 5));
		titlePanel.add(titleLabel, BorderLayout.CENTER);
		
		final JLabel renameLabel = new JLabel(editIcon);
		renameLabel.setToolTipText(I18NManager.getMessage("general.buttons.rename"));
		renameLabel.setBorder(new LineBorder(orangeColor, 5));
		renameLabel.setCursor(handCursor);
		renameLabel.setOpaque(true);
		renameLabel.setBackground(orangeColor);
		
		renameLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// The prompt is prefilled with the current name. The duplicate check skips this
				// alias itself, so confirming the same name, even with a different case, is
				// accepted.
				final Object pseudo = JOptionPane.showInputDialog(AliasConfigDialog.this, I18NManager.getMessage("aliases.name"), alias.getPseudo());
						
				if(pseudo != null) {
					String _pseudo = pseudo.toString();
					boolean exists = false;
					
					for(PseudoAlias _alias : heroAliases) {
						if(_alias != alias && _alias.getPseudo().equalsIgnoreCase(_pseudo)) {
							exists = true;
							break;
						}
					}
					
					if(exists) {
						JOptionPane.showMessageDialog(AliasConfigDialog.this, I18NManager.getMessage("aliases.name.exists"));
				        
				        SwingUtilities.invokeLater(new Runnable() {
				        	@Override
				        	public void run() {
				        		// Calls this handler again with the same event, queued, to reopen
				        		// the prompt once the message box has closed; the return stops the
				        		// rename from being applied.
				        		mouseClicked(e);
				        	}
				        });
				        return;
					} else {
						if(_pseudo.isEmpty()) {
							SwingUtilities.invokeLater(new Runnable() {
					        	@Override
					        	public void run() {
					        		mouseClicked(e);
					        	}
					        });
					        return;
						}
					}
					
					// The alias object in the collection is renamed in place, so apply picks up
					// the new name without any list update.
					alias.setPseudo(pseudo.toString());
					titleLabel.setText(alias.getPseudo());
					titlePanel.revalidate();
					titlePanel.repaint();
					enableApply();
				}
			}
		});
		titlePanel.add(renameLabel, BorderLayout.WEST);
		
		aliasPanel.add(titlePanel, BorderLayout.NORTH);
		
		
		
		aliasPanel.add(globalPanel, BorderLayout.CENTER);
		listPanel.add(aliasPanel);
		
		listPanel.revalidate();
		listPanel.repaint();
	}
	
	/**
	 * Builds one player chip whose room icon comes from the player's sid through RoomType.get. Its
	 * delete label removes the chip from the panel and the player from the alias.
	 */
	private JPanel createPlayerPanel(final PseudoAlias alias, final SimplePokerPlayer player, final JPanel panel) {
		final JPanel p = new JPanel(new BorderLayout(5, 0));
		p.add(new JLabel(GuiUtils.getIcon(SelnolinApplication.getRoomService().getRoom(RoomVariables.RoomType.get(player.getSid())))), BorderLayout.WEST);
		
		final JLabel pseudoLabel = new JLabel(player.getPseudo());
		pseudoLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
		p.add(pseudoLabel, BorderLayout.CENTER);
		
		final JLabel deleteLabel = new JLabel(closeIcon);
		deleteLabel.setCursor(handCursor);
		
		deleteLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				panel.remove(p);
				alias.removePlayer(player);
				panel.revalidate();
				panel.repaint();
				enableApply();
			}
		});
		
		p.add(deleteLabel, BorderLayout.EAST);
		
		p.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		
		return p;
	}
	
	/**
	 * Replaces the "+" label with a player dropdown. Choosing a player adds a chip and puts the
	 * "+" label back after it, so the label stays last; the delete menu item simply restores the
	 * label.
	 */
	private void addPseudo(
			final PseudoAlias alias, 
			final JLabel createLabel, 
			final JPanel panel) 
	{
		panel.remove(createLabel);
		
		if(alias.isHero()) {
			final XHandDropDownButton dropdown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("aliases.add.hero.title"));
			final TotalList<PokerPlayer> players = SelnolinApplication.getPlayerService().getAllMyPlayers();
			
			// remove total player from list
			players.remove(0);
			
			final JMenuItem deleteMenu = new JMenuItem(I18NManager.getMessage("general.buttons.delete"), closeIcon);
			deleteMenu.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent evt) {
					panel.remove(dropdown.getComponent());
					panel.add(createLabel);
					panel.revalidate();
					panel.repaint();
					enableApply();
				}
			});
			
			dropdown.getPopupMenu().add(deleteMenu);
			
			Collection<PseudoAlias> otherAliases = heroAliases;
			
			// A player is marked taken when any hero alias, including this one, already holds an
			// equal SimplePokerPlayer; the break leaves only the inner loop, but taken stays true.
			for(final PokerPlayer player : players) {
				final SimplePokerPlayer simplePlayer = new SimplePokerPlayer(player.getId(), player.getPseudo(), alias.isHero(), player.getRoomType().getId());
				boolean taken = false;
				
				for(PseudoAlias other : otherAliases) {
					for(SimplePokerPlayer otherPlayer : other.getPlayers()) {
						if(otherPlayer.equals(simplePlayer)) {
							taken = true;
							break;
						}
					}
				}
				
				if(!taken) {
					final JMenuItem menu = new JMenuItem(player.getPseudo(), player.getIcon());
					menu.addActionListener(new ActionListener() {
						public void actionPerformed(final ActionEvent evt) {
							panel.remove(dropdown.getComponent());
							final JPanel p = createPlayerPanel(alias, simplePlayer, panel);
							panel.add(p);
							panel.add(createLabel);
							alias.addPlayer(simplePlayer);
							panel.revalidate();
							panel.repaint();
							enableApply();
						}
					});
					
					dropdown.getPopupMenu().add(menu);
				}
			}
			
			panel.add(dropdown.getComponent());
			
			// The click is queued so that the dropdown has been added and laid out before its
			// popup opens.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dropdown.doClick();
				}
			});
		} else {
			// For opponents, the dropdown holds a search field that starts a search automatically
			// after a 400 ms delay, instead of a fixed player list.
			final XHandDropDownButton dropdown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("aliases.add.opponent.title"));
			final XSearchField searchField = SelnolinApplication.getGuiService().createSearchField(20);
	        searchField.setPromptText(I18NManager.getMessage("tabs.mypoker.filters.pseudos.choose_button"));
	        searchField.setSearchPopupButtonEnabled(true);
	        searchField.setSearchPopupMenu(new JPopupMenu());
	        searchField.setSearchMode("AUTO");
	        searchField.setSearchDelay(400);
	        searchField.setShowSearchButton(false);
	        
	        dropdown.getPopupMenu().add(searchField.getComponent());
	        
	     // search action
	        final Action searchPlayersAction = new AbstractAction() {
	        	public void actionPerformed(final ActionEvent evt) {
	        		final String text = searchField.getText().toUpperCase();
				    
	        		// Removes popup items from the end down to index 2, keeping index 0 (the
	        		// search field) and index 1 (the delete item added below, before any search
	        		// can run). For example, with 5 items, indexes 4, 3 and 2 are removed.
	        		for(int index=dropdown.getPopupMenu().getComponentCount()-1; index>1; index--) {
	        			dropdown.getPopupMenu().remove(dropdown.getPopupMenu().getComponent(index));
	        		}
	        		
			        dropdown.getPopupMenu().revalidate();
	        		dropdown.getPopupMenu().repaint();
	        		dropdown.getPopupMenu().pack();
	        		
	        		// A blank or all-space search leaves only the search field and the delete
	        		// item.
	        		if(text.trim().length() > 0) {
						final List<PokerPlayer> players = SelnolinApplication.getPlayerService().searchPlayers(0, 10, false, text.toString(), "PSEUDO", "ASC");							
						Collection<PseudoAlias> otherAliases = opponentAliases;
						
						for(final PokerPlayer player : players) {
							final SimplePokerPlayer simplePlayer = new SimplePokerPlayer(player.getId(), player.getPseudo(), alias.isHero(), player.getRoomType().getId());
							boolean taken = false;
							
							// The taken test is the same as for heroes, but against
							// opponentAliases.
							for(PseudoAlias other : otherAliases) {
								for(SimplePokerPlayer otherPlayer : other.getPlayers()) {
									if(otherPlayer.equals(simplePlayer)) {
										taken = true;
										break;
									}
								}
							}
							
							if(!taken) {
								final JMenuItem menu = new JMenuItem(player.getPseudo(), player.getIcon());
								menu.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent evt) {
										panel.remove(dropdown.getComponent());
										final JPanel p = createPlayerPanel(alias, simplePlayer, panel);
										panel.add(p);
										panel.add(createLabel);
										alias.addPlayer(simplePlayer);
										panel.revalidate();
										panel.repaint();
										enableApply();
									}
								});
								
								dropdown.getPopupMenu().add(menu);
							}
						}
						
						dropdown.getPopupMenu().revalidate();
						dropdown.getPopupMenu().repaint();
						dropdown.getPopupMenu().pack();
						
						// The empty label appears only when the search itself returned nothing; if
						// every result was already taken, the popup simply shows no players.
						if(players.size() == 0) {
							final JLabel emptyLabel = new JLabel(I18NManager.getMessage("opponents_search.empty"));
							emptyLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
							dropdown.getPopupMenu().add(emptyLabel);
						}
						
						searchField.requestFocus();
						searchField.requestFocusInWindow();
		           }
	        	}
	        };
	        
	        searchPlayersAction.putValue(Action.SHORT_DESCRIPTION, I18NManager.getMessage("tabs.mypoker.filters.pseudo.search"));
	        searchField.setSearchAction(searchPlayersAction);
	        
			final JMenuItem deleteMenu = new JMenuItem(I18NManager.getMessage("general.buttons.delete"), closeIcon);
			deleteMenu.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent evt) {
					panel.remove(dropdown.getComponent());
					panel.add(createLabel);
					panel.revalidate();
					panel.repaint();
					enableApply();
				}
			});
			
			dropdown.getPopupMenu().add(deleteMenu);
			
			
			panel.add(dropdown.getComponent());
			
			// Focus is requested in a second queued task so that it runs after the popup opened by
			// doClick is showing.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dropdown.doClick();
					
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							searchField.requestFocus();
							searchField.requestFocusInWindow();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Only enables the button; only cancel and apply disable it again.
	 */
	public void enableApply() {
		applyButton.setEnabled(true);
	}
	
	/**
	 * Hero and opponent aliases go to the service together in one list, each alias carrying its
	 * own hero flag. The main panel is reloaded afterwards so that it uses the updated aliases.
	 */
	private void apply() {
		final Collection<PseudoAlias> aliases = new ArrayList<PseudoAlias>();
		aliases.addAll(heroAliases);
		aliases.addAll(opponentAliases);
		SelnolinApplication.getPlayerService().updateAliases(aliases);
		applyButton.setEnabled(false);
		MainPanel.getMainPanel().reloadData();
	}
	
	/**
	 * Reloading through cancel before hiding means the dialog shows the stored aliases the next
	 * time it opens, and any edits that were not applied are lost.
	 */
	public void close() {
		cancel();
		setVisible(false);
	}
}
