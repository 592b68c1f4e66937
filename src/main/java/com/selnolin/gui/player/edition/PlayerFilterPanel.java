package com.selnolin.gui.player.edition;

import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.gui.component.filter.XFilterCategoriesPanel;
import com.selnolin.gui.component.filter.XFilterNbHandsPanel;
import com.selnolin.gui.component.filter.XFilterPlayerNamePanel;
import com.selnolin.gui.component.filter.models.XFilterCheckBoxPanel;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Two-column panel of player filters. Every filter is both shown here and registered with the
 * owning dialog.
 */
public class PlayerFilterPanel extends JPanel implements FilterVariables {

    private final FilterDialog                     filtersDialog;

	private final XFilterPlayerNamePanel    playerNameFilter = new XFilterPlayerNamePanel("filter.navigation.name.player","player_name",false);
	
	// Nombre minimum et maximum de mains pour lesquels le joueur a été vu
    private final XFilterNbHandsPanel               nbHandsMinFilter = new XFilterNbHandsPanel("tabs.mypoker.filters.nbhandsmin","player_min_hands");
    private final XFilterNbHandsPanel               nbHandsMaxFilter = new XFilterNbHandsPanel("tabs.mypoker.filters.nbhandsmax","player_max_hands");
    
    // Nombre minimum de parties pour lesquelles le joueur a été vu
    private final XFilterNbHandsPanel                    nbGamesMinFilter = new XFilterNbHandsPanel("tabs.mypoker.filters.nbgamesmin","player_min_games");
	
    private final XFilterCategoriesPanel              categoriesFilter = new XFilterCategoriesPanel("tabs.mypoker.filters.category", "player_categories", 8, false);
    private final XFilterCheckBoxPanel         bookmarksFilter = new XFilterCheckBoxPanel("filter.bookmarks.title","player_bookmark");
    private final XFilterCheckBoxPanel         recentViewsFilter = new XFilterCheckBoxPanel("i18n_node.recent_views","player_recent_views");	


    
    
    
    public PlayerFilterPanel(final FilterDialog filtersDialog) {
        // One row with two equal columns; all filters go in the west column.
        super(new GridLayout(1, 2, 5, 0));
        this.filtersDialog = filtersDialog;

        // The field initialisers have already created every filter when this runs, so each can be
        // added directly.
        createFilters(filtersDialog.getModule().getModuleInt());
    }

    /**
     * Ajoute une sous-catégorie de filtres (= carré avec nom de la catégorie dessous) à la liste des filtres de session
     * 
     * @param filterPanel
     */
    private void addFilterPanel(XFilterPanel filterPanel) {
        // Registration is what makes the dialog aware of a filter. A filter added only to
        // samplePanel would be displayed but not registered.
        this.filtersDialog.addFilterPanel(filterPanel);
    }

    /**
     * Création des filtres joueurs
     * 
     * @param sessionType
     */
    public void createFilters(int sessionType) {

        String groupName = "";

        JPanel westPanel = new JPanel(new BorderLayout(0, 0));
        add(westPanel);

        /*** GENERAL ***/
        groupName = I18NManager.getMessage("handsfilters.tabs.global");
        // VerticalLayout stacks the filters in the order they are added, which is the order the
        // user sees.
        JPanel samplePanel = new JPanel(new VerticalLayout(0));
        samplePanel.setBorder(GuiUtils.createTitledBorder(groupName));
        westPanel.add(samplePanel, BorderLayout.CENTER);

        // Joueur
        samplePanel.add(playerNameFilter);
        addFilterPanel(playerNameFilter);

        // Nombre Min de Mains du joueur
        samplePanel.add(nbHandsMinFilter);
        addFilterPanel(nbHandsMinFilter);

        // Nombre Max de Mains du joueur
        samplePanel.add(nbHandsMaxFilter);
        addFilterPanel(nbHandsMaxFilter);

        // Nombre Min de parties jouées par le joueur
        samplePanel.add(nbGamesMinFilter);
        addFilterPanel(nbGamesMinFilter);
        
        // Catégories
        samplePanel.add(categoriesFilter);
        addFilterPanel(categoriesFilter);
        
        // Bookmarks
        samplePanel.add(bookmarksFilter);
        addFilterPanel(bookmarksFilter);

        // RecentViews
        samplePanel.add(recentViewsFilter);
        addFilterPanel(recentViewsFilter);
        
        // Left empty so the west column takes only the left half of the grid.
        JPanel eastPanel = new JPanel(new BorderLayout(0, 0));
        add(eastPanel);


       
        
        
    }

}
