/*
 * Builds one top-level tab: a CardLayout content area whose cards are Module panels, plus a
 * toolbar with one toggle per module. The toggles share a ButtonGroup, so only one is selected at
 * a time. The constructor calls the hooks in a fixed order: initStarted, then initModules (where
 * subclasses call addModule), then setFinished(true), then initFinished. Which module is shown is
 * stored in the parameter "globaltab.<tab>.module", defaulting to 1. reloadData reads that value,
 * selects the matching toggle, shows its card and reloads the module. A toggle click does not
 * switch cards itself; it asks MainPanel to navigate to the module's node.
 */
package com.selnolin.gui.navigation;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.SelnolinBackgroundPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import org.jdesktop.swingx.HorizontalLayout;

public class GlobalTab extends SelnolinBackgroundPanel implements GlobalVariables {

    public static final Color tabColor = Color.black;
    public static final Color selectedTabFontColor = orangeColor;
    /**
     * The tab number, used to build both the parameter key and the i18n keys.
     */
    final int tab;

    protected final CardLayout cardLayout = new CardLayout();
    protected final JPanel contentPanel = new JPanel(cardLayout);

    /**
     * Both maps are keyed by the module's getModuleInt(). The same number, as a string, is the
     * card name in contentPanel.
     */
    protected final HashMap<Integer, JHandToggleButton> toggles = new HashMap<>();
    protected final HashMap<Integer, Module> modules = new HashMap<>();

    protected final JPanel globalToolbar = new JPanel(new BorderLayout(10, 0));
    private final JPanel modulesToolbar = new JPanel(new HorizontalLayout(2));

    private final ButtonGroup modulesGroup = new ButtonGroup();
    private final Frame owner;

    public GlobalTab(int tab) {
        this(tab, null);
    }

    public Frame getOwner() {
        return owner;
    }

    public GlobalTab(int tab, Frame owner) {
        super(new BorderLayout(5, 0));

        this.tab = tab;
        this.owner = owner;

        initStarted();

        setOpaque(false);

        contentPanel.setOpaque(false);
        // The width is pinned to 980 pixels; the height may range from 200 up to a very large
        // value.
        contentPanel.setMaximumSize(new Dimension(980, 600000));
        contentPanel.setMinimumSize(new Dimension(980, 200));

        add(contentPanel, BorderLayout.CENTER);

        globalToolbar.setOpaque(false);
        globalToolbar.setBorder(new EmptyBorder(0, 0, 0, 2));

        modulesToolbar.setOpaque(false);
        globalToolbar.add(modulesToolbar, BorderLayout.WEST);

        // isSynchronizable returns true here, so by default the module toolbar is never added.
        // Only subclasses that return false get it at the top.
        if (!isSynchronizable()) add(globalToolbar, BorderLayout.NORTH);

        // initModules runs inside this superclass constructor, so a subclass's own field
        // initializers have not run yet when it registers modules.
        initModules();

        setFinished(true);

        initFinished();
    }

    public int getTab() {
        return tab;
    }

    public Module getSelectedModule() {
        // Returns null if the stored module number was never registered through addModule.
        return getModule(SelnolinApplication.getParametersService().getPropertyInt("globaltab." + getTab() + ".module", 1));
    }

    protected void addModule(Module module, Icon icon) {
        module.setGlobalTab(this);
        addModuleToggle(module, icon);
        // The card name is the module number as a string (module 3 becomes card "3"), matching the
        // name reloadData passes to show.
        contentPanel.add(module, "" + module.getModuleInt());
        modules.put(module.getModuleInt(), module);
    }

    private void addModuleToggle(Module module, Icon icon) {
        // The label key is "tabs.<tab>.<module>"; for example, tab 2 and module 3 give "tabs.2.3".
        JHandToggleButton toggle = new JHandToggleButton(I18NManager.getMessage("tabs." + getTab() + "." + module.getModuleInt()), icon) {
            @Override
            protected void init() {
                borderWidth = 10;
                super.init();
            }

            @Override
            public void stateChanged(ChangeEvent evt) {
                super.stateChanged(evt);
                if (isSelected()) {
                    setFont(getFont().deriveFont(Font.BOLD));
                    setForeground(selectedTabFontColor);
                } else {
                    setFont(getFont().deriveFont(Font.PLAIN));
                    setForeground(Color.WHITE);
                }
                // The parent is the togglePanel that wraps this toggle, and it is null until the
                // toggle is added to that panel. Its background follows the selection state.
                if (getParent() != null) {
                    getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
                }
            }

            @Override
            protected Color getSelectedColor() {
                return tabColor;
            }

            @Override
            public Color getNotSelectedColor() {
                // Worked out on each call from the tab's current background, so it follows any
                // later background change.
                return GlobalTab.this.getBackground().darker();
            }
        };
        toggle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Clicking the module that is already stored as selected does nothing. Otherwise
                // MainPanel carries out the switch.
                if (getSelectedModule() != module) MainPanel.getMainPanel().setCurrentGlobalNavigationNode(module.getGlobalNavigationNode(), true, true);
            }
        });
        modulesGroup.add(toggle);

        JPanel togglePanel = new JPanel(new BorderLayout(0, 0));
        togglePanel.setOpaque(true);
        // Starts the wrapper in the unselected colour, before any state change has fired.
        togglePanel.setBackground(toggle.getNotSelectedColor());
        togglePanel.add(toggle, BorderLayout.CENTER);
        modulesToolbar.add(togglePanel);

        toggles.put(module.getModuleInt(), toggle);
    }

    protected void initModules(){}

    /**
     * A static counter shared by every tab instance, raised once per reloadData call.
     */
    public static int nbReloaded = 0;
    public void reloadData() {
        nbReloaded++;
        // The stored module number must have been registered through addModule, or the toggle and
        // module lookups below come back empty.
        int module = SelnolinApplication.getParametersService().getPropertyInt("globaltab." + getTab() + ".module", 1);
        repaint();
        // Selecting a toggle in the ButtonGroup deselects the one that was selected before.
        toggles.get(module).setSelected(true);
        cardLayout.show(contentPanel, "" + module);
        modules.get(module).reloadData();
    }

    public boolean isSynchronizable() {
        return true;
    }

    public void initStarted() {
    }

    /**
     * Stays false while the constructor runs initModules and becomes true just before
     * initFinished.
     */
    boolean finished = false;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void initFinished() {
    }

    public CardLayout getCardLayout() {
        return cardLayout;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public HashMap<Integer, Module> getModules() {
        return modules;
    }

    public Module getModule(int module) {
        return modules.get(module);
    }

}
