/*
 * Holds a queue of pending row-count requests for filter nodes and a timer that drains it every
 * 100 ms, writing each count back onto its node; the other methods forward to
 * FilterRepository.getFilterRepository(). FilterNode.updateDatas raises the node's reload index
 * and then calls updateDatas here, which only enqueues. The timer thread later picks a count
 * method by the node's tab and stores the result unless the reload index moved during the count.
 * Counts are therefore asynchronous: a caller reading getNbDatas right away may still see the
 * previous value.
 */
package com.selnolin.x3.server.filter;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterUpdateData;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class FilterService implements GlobalVariables {

    public FilterService() {
        SelnolinUtils.info(getClass().getName() + " created");
        // java.util.Timer starts its own background thread for each FilterService instance, so
        // counts run off the caller's thread and every instance created adds another drainer.
        Timer timer = new Timer();
        // Drains the queued count requests every 100 ms
        timer.schedule(new TimerTask() {

            // Counts the timer runs that found work; it is used only in the stderr trace below.
            int increment = 0;

            public void run() {
                if (!filterUpdateDatas.isEmpty()) {
                    increment++;
                    System.err.println("opening connection " + increment);
                    // Keeps taking until the queue looks empty, so requests added while this run
                    // is counting are handled in the same run instead of waiting another 100 ms.
                    while (filterUpdateDatas.size() > 0) {
                        try {
                            FilterUpdateData data = filterUpdateDatas.take();
                            FilterNode node = data.getNode();
                            // Read when the request is processed, not when it was queued: if it is
                            // 3 here and FilterNode.updateDatas raises it to 4 during the count,
                            // this result is discarded and the newer queued request writes its own
                            // count.
                            int lastReloadIndex = node.getReloadIndex();
                            int nbDatas = 0;
                            int tab = node.getTab();
                            int playerId = data.getPlayerId();
                            boolean onlyResult = data.isOnlyResult();
                            // Tabs 3 and 10 share the hand count, and onlyResult matters only for
                            // tab 2. Any other tab leaves nbDatas at 0, which is still written to
                            // the node.
                            if (tab == 2) {
                                nbDatas = SelnolinApplication.getGameService().getNbGames(node, playerId, onlyResult);
                            } else if (tab == 3) {
                                nbDatas = SelnolinApplication.getHandService().getNbHands(node, playerId);
                            } else if (tab == 10) {
                                nbDatas = SelnolinApplication.getHandService().getNbHands(node, playerId);
                            } else if (tab == 8) {
                                nbDatas = SelnolinApplication.getPlayerService().getNbSimplePlayers(node, playerId);
                            }
                            // Results are dropped if the node was reloaded in the meantime
                            if (lastReloadIndex == node.getReloadIndex()) {
                                node.setNbDatas(nbDatas);
                            }
                        } catch (Exception e) {
                            // A failing count is printed and skipped; the loop goes on with the
                            // next request and the node keeps its old nbDatas.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 100, 100);
    }

    /**
     * An affected node keeps its old count. Because FilterNode.updateDatas already cleared its
     * modified flag, the node is queued again only after its filters change or another player id
     * is asked for.
     */
    public void emptyFilterCompilations() {
        filterUpdateDatas.clear();
    }
    /**
     * Field initializers run before the constructor body, so the queue exists before the timer is
     * scheduled. Being unbounded, add never blocks, and duplicate requests for one node are all
     * processed.
     */
    private LinkedBlockingQueue<FilterUpdateData> filterUpdateDatas = new LinkedBlockingQueue<FilterUpdateData>();

    public void updateDatas(FilterNode node, boolean onlyResult, int playerId) {
        filterUpdateDatas.add(new FilterUpdateData(node, onlyResult, playerId));
    }

    public HashMap<FilterNode, String> getI18NNodesToTranslate() {
        return FilterRepository.getFilterRepository().getI18NNodesToTranslate();
    }

    public HashMap<GlobalNavigationNode, String> getI18NGlobalNodesToTranslate() {
        HashMap<GlobalNavigationNode, String> keys = new HashMap<GlobalNavigationNode, String>();
        // A signet is kept only when I18NManager.getKey returns something other than its name;
        // each kept pair is also logged through SelnolinUtils.error.
        for (GlobalNavigationNode node : getSimpleSignets()) {
            String key = I18NManager.getKey(node.getName());
            if (!key.equals(node.getName())) {
                SelnolinUtils.error("key=" + key + "/" + node.getName());
                keys.put(node, key);
            }
        }
        return keys;
    }

    /**
     * From here on, every method forwards its arguments unchanged to the FilterRepository instance
     * returned by getFilterRepository().
     */
    public boolean filterExist(int tab, int moduleInt, String name) {
        return FilterRepository.getFilterRepository().filterExist(tab, moduleInt, name);
    }

    public TotalList<FilterNode> getFilterNodesInDB(int tab, int module) {
        return FilterRepository.getFilterRepository().getFilterNodesInDB(tab, module);
    }

    public void setPeriod(Properties filters, int period) {
        FilterRepository.getFilterRepository().setPeriod(filters, period);
    }

    public Hashtable<Integer, Integer> getRepartition(FilterNode node, PokerGame game, int playerId, StatisticVariables.StatisticDetailType filterType, StatisticConfiguration config) {
        return FilterRepository.getFilterRepository().getRepartition(node, game, playerId, filterType, config);
    }

    public Hashtable<Integer, StatisticPercentage> getPercentages(FilterNode node, PokerGame game, int playerId, StatisticVariables.StatisticDetailType filterType, StatisticConfiguration config) {
        return FilterRepository.getFilterRepository().getPercentages(node, game, playerId, filterType, config);
    }

    public FilterNode getFilterNode(int id) {
        return FilterRepository.getFilterRepository().getFilterNode(id);
    }

    public void insertDefaultFilterNode(FilterNode node) {
        FilterRepository.getFilterRepository().insertDefaultFilterNode(node);
    }

    public void deleteNavigationNode(FilterNode node) {
        FilterRepository.getFilterRepository().deleteNavigationNode(node);
    }

    public void insertFilterNode(FilterNode node) {
        FilterRepository.getFilterRepository().insertFilterNode(node);
    }

    public void updateFilterNode(FilterNode node) {
        FilterRepository.getFilterRepository().updateFilterNode(node);
    }

    public void updateGlobalNavigationNode(String name, GlobalNavigationNode node) {
        FilterRepository.getFilterRepository().updateGlobalNavigationNode(name, node);
    }

    public void updateGlobalNavigationNodeName(String name, GlobalNavigationNode node) {
        FilterRepository.getFilterRepository().updateGlobalNavigationNodeName(name, node);
    }

    public void insertGlobalNavigationNode(String name, GlobalNavigationNode node) {
        FilterRepository.getFilterRepository().insertGlobalNavigationNode(name, node);
    }

    public void deleteGlobalNavigationNode(GlobalNavigationNode node) {
        FilterRepository.getFilterRepository().deleteGlobalNavigationNode(node);
    }

    public List<GlobalNavigationNode> getSignets() {
        return FilterRepository.getFilterRepository().getSignets();
    }

    public List<GlobalNavigationNode> getSimpleSignets() {
        return FilterRepository.getFilterRepository().getSimpleSignets();
    }

    public void exportSignets(StringBuffer strOutput) {
        FilterRepository.getFilterRepository().exportSignets(strOutput);
    }

    public void exportFilters(StringBuffer strOutput) {
        FilterRepository.getFilterRepository().exportFilters(strOutput);
    }
}
