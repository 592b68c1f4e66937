/*
 * Provides a Swing settings panel that edits default display options (font size, bold, colour
 * display type, and for the hud type also layout, alignment, separator and stat names) for one
 * data type and stores them through the application's parameters service. The constructor builds
 * the rows once; loadProperties copies stored values into the controls and the current* fields,
 * and updateProperties writes those fields back under keys suffixed with the data type. Each
 * drop-down rebuilds its popup menu whenever it fires an action, and every user change calls
 * dialog.enableApply. Which rows appear and which keys are read or written depend on the dataType
 * string.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.HudVariables;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Panel for one data type's default block settings; the current* fields hold the menu selections
 * that updateProperties saves.
 */
public class DataBlocDefaultConfigurationPanel extends JPanel implements HudVariables
{
	/**
	 * dialog and dataType are assigned before getOptionsPanel runs, because that method reads
	 * getDataType() to choose rows and its listeners reach dialog.
	 */
	public DataBlocDefaultConfigurationPanel(final DisplayDialog dialog,final String dataType)
	{
		super(new BorderLayout(0,0));
		this.dialog=dialog;
		this.dataType=dataType;
		add(GuiUtils.createCenteredPanel(getOptionsPanel(),2), BorderLayout.CENTER);
	}
	/**
	 * Until loadProperties runs, the int selections below stay 0 and the separator stays "/", so
	 * saving before loading would store those values.
	 */
	public static final long serialVersionUID=472145678451245L;
	private final JPanel boldBlocPanel=new JPanel(new BorderLayout(10, 0));
	private final JHandCheckBox boldBlocCheckBox=new JHandCheckBox();
	private final JPanel nameStatPanel=new JPanel(new BorderLayout(10, 0));
	private final JHandCheckBox showStatNameCheckBox=new JHandCheckBox();
	private final XHandDropDownButton displayTypeDropDown=SelnolinApplication.getGuiService().createHandDropDownButton();
	private int currentDisplayType=0;
	private final XHandDropDownButton fontSizeDropDown=SelnolinApplication.getGuiService().createHandDropDownButton();
	private int currentFontSize=0;
	private final XHandDropDownButton layoutTypeDropDown=SelnolinApplication.getGuiService().createHandDropDownButton();
	private int currentLayoutType=0;
	private final XHandDropDownButton alignmentDropDown=SelnolinApplication.getGuiService().createHandDropDownButton();
	private int currentAlignmentType=0;
	private final JHandCheckBox showSeparatorCheckBox=new JHandCheckBox();
	private final XHandDropDownButton separatorDropDown=SelnolinApplication.getGuiService().createHandDropDownButton().setAlignment(SwingConstants.LEFT);
	/**
	 * Holds the chosen separator text; it is only read or written in the hud branches.
	 */
	private String currentSeparator="/";
	private final String dataType;
	private final DisplayDialog dialog;
	/**
	 * Preferred size shared by the row labels and the two standalone check boxes, so their columns
	 * line up.
	 */
	private static final Dimension labelsDimensions=new Dimension(155,35);
	/**
	 * Builds a left-aligned row label at the shared 155x35 size.
	 */
	private static JLabel createLabel(final String text)
	{
		final JLabel label=new JLabel(text,SwingConstants.LEFT);
		label.setPreferredSize(DataBlocDefaultConfigurationPanel.labelsDimensions);
		return label;
	}
	/**
	 * Writes bold and font size for every data type, e.g. keys "helper.bold.hud" and
	 * "helper.fontSize.hud" when dataType is "hud". The hud branch also saves stat-name, display
	 * type, separator, layout and alignment; the profile branch adds only display type; other
	 * types save nothing more.
	 */
	public void updateProperties()
	{
		SelnolinApplication.getParametersService().updateProperty("helper.bold."+dataType,this.boldBlocCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("helper.fontSize."+dataType,this.currentFontSize);
		if(dataType=="hud")
		{
			SelnolinApplication.getParametersService().updateProperty("helper.showStatName."+dataType,this.showStatNameCheckBox.isSelected());
			SelnolinApplication.getParametersService().updateProperty("helper.displayType."+dataType,this.currentDisplayType);
			SelnolinApplication.getParametersService().updateProperty("helper.showSeparator."+dataType,this.showSeparatorCheckBox.isSelected());
			// This key has no data type suffix, so a single separator value is shared rather than
			// kept per type.
			SelnolinApplication.getParametersService().updateProperty("helper.separator",this.currentSeparator);
			SelnolinApplication.getParametersService().updateProperty("helper.layout."+dataType,this.currentLayoutType);
			SelnolinApplication.getParametersService().updateProperty("helper.alignment."+dataType,this.currentAlignmentType);
		}
		else if(dataType=="profile")
		{
			SelnolinApplication.getParametersService().updateProperty("helper.displayType."+dataType,this.currentDisplayType);
		}
	}
	/**
	 * Reads stored values with defaults (bold true, font size 8) and mirrors each value into its
	 * control's text so the button shows the current choice. Nothing here triggers
	 * dialog.enableApply, since only user actions do.
	 */
	public void loadProperties()
	{
		this.boldBlocCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("helper.bold."+dataType,true));
		this.currentFontSize=SelnolinApplication.getParametersService().getPropertyInt("helper.fontSize."+dataType,8);
		// The font size button shows the bare number, e.g. 8 becomes "8".
		this.fontSizeDropDown.setText(""+currentFontSize);
		if(dataType=="hud")
		{
			this.showStatNameCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("helper.showStatName."+dataType,true));
			// Display type defaults to 4, and the button text is the message for that number,
			// matching the items built by loadDisplayTypeDropdown.
			this.currentDisplayType=SelnolinApplication.getParametersService().getPropertyInt("helper.displayType."+dataType,4);
			this.displayTypeDropDown.setText(I18NManager.getMessage("frames.hud.stats_colors."+currentDisplayType));
			this.currentLayoutType=SelnolinApplication.getParametersService().getPropertyInt("helper.layout."+dataType,2);
			this.layoutTypeDropDown.setText(I18NManager.getMessage("frames.hud.bloc.layout."+currentLayoutType));
			// Alignment is stored as a SwingConstants value, and the message key is built from
			// that int, the same way loadAlignmentDropDown builds its item labels.
			this.currentAlignmentType=SelnolinApplication.getParametersService().getPropertyInt("helper.alignment."+dataType,SwingConstants.LEFT);
			this.alignmentDropDown.setText(I18NManager.getMessage("frames.hud.bloc.alignment."+currentAlignmentType));
			this.showSeparatorCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("helper.showSeparator."+dataType,false));
			this.currentSeparator=SelnolinApplication.getParametersService().getPropertyString("helper.separator","/");
			this.separatorDropDown.setText(currentSeparator);
			// Keeps the separator drop-down usable only when the show-separator box is ticked,
			// matching the check box listener.
			this.separatorDropDown.setEnabled(showSeparatorCheckBox.isSelected());
		}
		else if(dataType=="profile")
		{
			this.currentDisplayType=SelnolinApplication.getParametersService().getPropertyInt("helper.displayType."+dataType,4);
			this.displayTypeDropDown.setText(I18NManager.getMessage("frames.hud.stats_colors."+currentDisplayType));
		}
	}
	/**
	 * Wires listeners and lays out the option rows, returning a vertical panel whose rows depend
	 * on the data type. Check boxes call dialog.enableApply directly, while drop-down buttons
	 * rebuild their menus when pressed and apply the choice from the menu item.
	 */
	@SuppressWarnings("serial")
	private JPanel getOptionsPanel()
	{
		this.showStatNameCheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				dialog.enableApply();
			}
		});
		this.boldBlocCheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				dialog.enableApply();
			}
		});
		this.fontSizeDropDown.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				loadFontSizeDropDown();
			}
		});
		this.layoutTypeDropDown.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				loadLayoutTypeDropDown();
			}
		});
		this.alignmentDropDown.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				loadAlignmentDropDown();
			}
		});
		this.showSeparatorCheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Ticking or clearing the box enables or disables the separator choice before
				// flagging the dialog as changed.
				separatorDropDown.setEnabled(showSeparatorCheckBox.isSelected());
				dialog.enableApply();
			}
		});
		this.separatorDropDown.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				loadSeparatorDropDown();
			}
		});
		final JPanel displayTypePanel=new JPanel(new BorderLayout(0,5));
		displayTypePanel.setOpaque(false);
		displayTypePanel.add(DataBlocDefaultConfigurationPanel.createLabel("  "+I18NManager.getMessage("frames.hud.stats_colors")+" : "), BorderLayout.WEST);
		this.displayTypeDropDown.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				loadDisplayTypeDropdown();
			}
		});
		displayTypePanel.add(this.displayTypeDropDown.getComponent(),BorderLayout.CENTER);
		this.nameStatPanel.setOpaque(false);
		// The check box text uses a message key with the data type appended, so each type can have
		// its own wording.
		this.showStatNameCheckBox.setText(I18NManager.getMessage("frames.hud.stat.text."+getDataType()));
		this.showStatNameCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
		this.showStatNameCheckBox.setPreferredSize(labelsDimensions);
		this.nameStatPanel.add(this.showStatNameCheckBox,BorderLayout.CENTER);
		this.boldBlocPanel.setOpaque(false);
		this.boldBlocCheckBox.setText(I18NManager.getMessage("frames.hud.bold"));
		this.boldBlocCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
		this.boldBlocCheckBox.setPreferredSize(labelsDimensions);
		this.boldBlocPanel.add(this.boldBlocCheckBox,BorderLayout.CENTER);
		final JPanel fontSizePanel=new JPanel(new BorderLayout(0,5));
		fontSizePanel.setOpaque(false);
		fontSizePanel.add(DataBlocDefaultConfigurationPanel.createLabel(I18NManager.getMessage("frames.hud.bloc.font_size."+getDataType())), BorderLayout.WEST);
		fontSizePanel.add(GuiUtils.createLeftAlignedPanel(this.fontSizeDropDown.getComponent()),BorderLayout.CENTER);
		// This variable first holds the inner separator row, then is reassigned to the outer
		// vertical panel that is returned.
		JPanel panel=null;
		final JPanel layoutTypePanel=new JPanel(new BorderLayout(0,5));
		// The layout row is only filled for hud; for other types it stays empty and is never
		// added.
		if(getDataType()=="hud")
		{
			layoutTypePanel.setOpaque(false);
			layoutTypePanel.add(DataBlocDefaultConfigurationPanel.createLabel(I18NManager.getMessage("frames.hud.bloc.layout")), BorderLayout.WEST);
			layoutTypePanel.add(GuiUtils.createLeftAlignedPanel(this.layoutTypeDropDown.getComponent()),BorderLayout.CENTER);
		}
		// The alignment row is built for every type but only added to the panel in the hud branch
		// below.
		final JPanel alignmentPanel=new JPanel(new BorderLayout(0,5));
		alignmentPanel.setOpaque(false);
		alignmentPanel.add(DataBlocDefaultConfigurationPanel.createLabel(I18NManager.getMessage("frames.hud.bloc.alignment")), BorderLayout.WEST);
		alignmentPanel.add(GuiUtils.createLeftAlignedPanel(this.alignmentDropDown.getComponent()),BorderLayout.CENTER);
		final JPanel separatorPanel=new JPanel(new BorderLayout(0,5));
		if(getDataType()=="hud")
		{
			separatorPanel.setOpaque(false);
			separatorPanel.add(DataBlocDefaultConfigurationPanel.createLabel(I18NManager.getMessage("frames.hud.layout.lnf.show_stat_separator")), BorderLayout.WEST);
			panel=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			panel.add(this.showSeparatorCheckBox,BorderLayout.WEST);
			panel.add(this.separatorDropDown.getComponent(),BorderLayout.CENTER);
			separatorPanel.add(panel,BorderLayout.CENTER);
		}
		// Rows are stacked top to bottom: font size and bold always, display type unless notes or
		// categories, then the hud-only rows.
		panel=new JPanel(new VerticalLayout(0));
		panel.setOpaque(false);
		panel.setBorder(new EmptyBorder(0,5,0,5));
		panel.add(fontSizePanel);
		panel.add(this.boldBlocPanel);
		// The display type row is also shown for types other than hud and profile, even though
		// updateProperties saves display type only for those two.
		if(getDataType()!="notes" && getDataType()!="categories")panel.add(displayTypePanel);
		if(getDataType()=="hud")
		{
			panel.add(layoutTypePanel);
			panel.add(alignmentPanel);
			panel.add(separatorPanel);
			panel.add(this.nameStatPanel);
		}
		// Every direct row gets the same 200x34 size, overriding what its layout would choose; the
		// labels inside keep their own 155x35 size.
		for(final Component comp:panel.getComponents())
			comp.setPreferredSize(new Dimension(200,34));
		return panel;
	}
	/**
	 * Rebuilds the display type menu with items 1 to 4, clearing old items first so repeated
	 * presses do not stack duplicates.
	 */
	@SuppressWarnings("serial")
	private void loadDisplayTypeDropdown()
	{
		this.displayTypeDropDown.getPopupMenu().removeAll();
		for(int typeColor=1;typeColor<=4;typeColor++)
		{
			// The loop variable changes on each pass, so a final copy is captured by the item's
			// listener.
			final int displayType=typeColor;
			final JMenuItem menuCategory=new XMenuItem(I18NManager.getMessage("frames.hud.stats_colors."+displayType));
			menuCategory.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					currentDisplayType=displayType;
					displayTypeDropDown.setText(I18NManager.getMessage("frames.hud.stats_colors."+displayType));
					dialog.enableApply();
				}
			});
			this.displayTypeDropDown.getPopupMenu().add(menuCategory);
		}
	}
	/**
	 * Offers font sizes 7 to 14; a chosen item updates the button text, the stored size and the
	 * dialog's apply state.
	 */
	@SuppressWarnings("serial")
	private void loadFontSizeDropDown()
	{
		this.fontSizeDropDown.getPopupMenu().removeAll();
		for(int k=7;k<=14;k++)
		{
			final int size=k;
			final JMenuItem menuCategory=new XMenuItem(size+"");
			menuCategory.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					fontSizeDropDown.setText(size+"");
					currentFontSize=size;
					dialog.enableApply();
				}
			});
			this.fontSizeDropDown.getPopupMenu().add(menuCategory);
		}
		// Popup height is 25 pixels per item and width follows the button, e.g. 8 sizes give a 200
		// pixel tall menu.
		this.fontSizeDropDown.getPopupMenu().setPreferredSize(new Dimension(this.fontSizeDropDown.getSize().width,this.fontSizeDropDown.getPopupMenu().getComponentCount()*25));
	}
	/**
	 * Offers layout types 1 and 2, labelled by message keys; the popup is 2x25 = 50 pixels tall.
	 */
	@SuppressWarnings("serial")
	private void loadLayoutTypeDropDown()
	{
		this.layoutTypeDropDown.getPopupMenu().removeAll();
		for(int layoutType=1;layoutType<=2;layoutType++)
		{
			final int finalLayoutType=layoutType;
			final JMenuItem menuItem=new XMenuItem(I18NManager.getMessage("frames.hud.bloc.layout."+layoutType));
			menuItem.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					layoutTypeDropDown.setText(I18NManager.getMessage("frames.hud.bloc.layout."+finalLayoutType));
					currentLayoutType=finalLayoutType;
					dialog.enableApply();
				}
			});
			this.layoutTypeDropDown.getPopupMenu().add(menuItem);
		}
		this.layoutTypeDropDown.getPopupMenu().setPreferredSize(new Dimension(this.layoutTypeDropDown.getSize().width,this.layoutTypeDropDown.getPopupMenu().getComponentCount()*25));
	}
	/**
	 * Offers left, centre and right alignment as SwingConstants values; each item's label and
	 * stored value come from the same constant, so three items make a 75 pixel popup.
	 */
	@SuppressWarnings("serial")
	private void loadAlignmentDropDown()
	{
		this.alignmentDropDown.getPopupMenu().removeAll();
		final int[] alignments=new int[]{SwingConstants.LEFT,SwingConstants.CENTER,SwingConstants.RIGHT};
		for(final int alignment:alignments)
		{
			final JMenuItem menuPosition=new XMenuItem(I18NManager.getMessage("frames.hud.bloc.alignment."+alignment));
			menuPosition.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					alignmentDropDown.setText(I18NManager.getMessage("frames.hud.bloc.alignment."+alignment));
					currentAlignmentType=alignment;
					dialog.enableApply();
				}
			});
			this.alignmentDropDown.getPopupMenu().add(menuPosition);
		}
		this.alignmentDropDown.getPopupMenu().setPreferredSize(new Dimension(this.alignmentDropDown.getSize().width,this.alignmentDropDown.getPopupMenu().getComponentCount()*25));
	}
	/**
	 * Offers six separators, each with and without surrounding spaces; the item text is stored
	 * exactly as shown, and six items give a 150 pixel popup.
	 */
	@SuppressWarnings("serial")
	private void loadSeparatorDropDown()
	{
		this.separatorDropDown.getPopupMenu().removeAll();
		final String[] separators=new String[]{"/"," / ","-"," - ","|"," | "};
		for(final String separator:separators)
		{
			final JMenuItem item=new XMenuItem(separator);
			item.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					separatorDropDown.setText(separator);
					currentSeparator=separator;
					dialog.enableApply();
				}
			});
			this.separatorDropDown.getPopupMenu().add(item);
		}
		this.separatorDropDown.getPopupMenu().setPreferredSize(new Dimension(this.separatorDropDown.getSize().width,this.separatorDropDown.getPopupMenu().getComponentCount()*25));
	}
	/**
	 * Returns the type string fixed at construction; it selects the rows shown and the property
	 * key suffixes.
	 */
	public String getDataType(){return dataType;}
}
