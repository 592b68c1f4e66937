/*
 * Immutable request queued by FilterService.updateDatas: the node to count, the onlyResult flag
 * used only for tab 2 counts, and the player id passed to the count methods.
 */
package com.selnolin.x3.server.filter.common;

public class FilterUpdateData {

    private final FilterNode node;
    private final boolean onlyResult;
    private final int playerId;

    public FilterUpdateData(FilterNode node, boolean onlyResult, int playerId) {
        this.node = node;
        this.onlyResult = onlyResult;
        this.playerId = playerId;
    }

    public FilterNode getNode() {
        return node;
    }

    public boolean isOnlyResult() {
        return onlyResult;
    }

    public int getPlayerId() {
        return playerId;
    }
}
