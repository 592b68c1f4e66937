/*
 * Accumulates hand-by-hand counters of poker statistics for one player and answers filtered
 * queries over them. Each counter is written into parallel profile maps: a global profile under
 * position NONE, one profile per position, one per stack segment, one per segment-and-position
 * pair, and a separate vs-opener map. A query picks the map that matches its excluded positions
 * and stack range, turns the range into segment numbers through stackBounds, and sums the matching
 * profiles. Queries restricted to a set of hand results are passed to child summaries that carry
 * an SQL prefix. Per-tournament zone bitmasks let game counts honour position and stack filters.
 */
package com.selnolin.x3.server.statistic.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The position map holds a NONE entry from construction onward, and resetStatisticProfiles puts it
 * back after clearing, so addTimesGlobal and getNbHands() can read it without a null check.
 */
public class StatisticSummary implements StatisticVariables, GlobalVariables {

    /**
     * Per-position profiles. The NONE key holds the unfiltered global totals, and the other keys
     * hold one slice per seat, which getPercentage and getValue sum when some positions are
     * excluded.
     */
    private final HashMap<PokerVariables.Position, StatisticProfile> statisticProfilesPosition;
    /**
     * Keyed by stack segment number, from 1 up to stackBounds.length + 1, as produced by
     * getFirstSegment and getLastSegment.
     */
    private final HashMap<Integer, StatisticProfile> statisticProfilesZone;
    /**
     * Keyed by the zone number, an underscore and the position's string form. The same
     * concatenation must be used everywhere, or writes and reads land on different entries.
     */
    private final HashMap<String, StatisticProfile> statisticProfilesZonePosition;
    // Profils par (zone, position, position de l'ouvreur), utilisés pour le filtre "vs position".
    private static final class VsPositionBox {
        /**
         * Zone, position and opener are kept as typed fields so that getVsPositionPercentage can
         * filter on them directly instead of splitting the map key.
         */
        final int zone;
        final PokerVariables.Position position;
        final PokerVariables.Position opener;         // position de l'ouvreur
        /**
         * Each box owns its own profile, created when the box is built, so addVsPosition only has
         * to find or create the box.
         */
        final StatisticProfile profile = new StatisticProfile();
        VsPositionBox(int zone, PokerVariables.Position position, PokerVariables.Position opener) {
            this.zone = zone; this.position = position; this.opener = opener;
        }
    }
    /**
     * Keyed by zone, position and opener joined with underscores. For a given zone and position,
     * every distinct opener gets its own box.
     */
    private final HashMap<String, VsPositionBox> statisticProfilesVsPosition;

    @JsonIgnore
    private long maxId;
    @JsonIgnore
    private int sessionType;

    public long getMaxId() {
        return maxId;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }

    /**
     * Defaults to OTHER_VARIANT until a caller sets the variant. newResultSummary copies the
     * current value into each child summary.
     */
    @JsonIgnore
    private PokerVariables.GameVariant gameVariant = PokerVariables.GameVariant.OTHER_VARIANT;
    @JsonIgnore
    private PokerVariables.Money money;

    public PokerVariables.Money getMoney() {
        return money;
    }

    public void setMoney(PokerVariables.Money money) {
        this.money = money;
    }

    @JsonIgnore
    private int playerId;
    /**
     * The default is -1 whenever no value has been set. newResultSummary passes this value on to
     * child summaries unchanged.
     */
    @JsonIgnore
    private int heroVsPlayerId = -1;
    @JsonIgnore
    private RoomVariables.RoomType roomType;
    @JsonIgnore
    private String pseudo;
    @JsonIgnore
    private DataConfiguration dataConfiguration;
    @JsonIgnore
    private StatisticMethod overrideMethod;
    @JsonIgnore
    private StatisticViewMode viewMode;
    /**
     * Maps a tournament id to a map from an integer position code to a bitmask of the stack zones
     * seen there. Bit n set means zone n occurred, and countTournaments tests these bits against
     * the requested range.
     */
    @JsonIgnore
    private final HashMap<Long, HashMap<Integer, Long>> zonesByTournament;
    /**
     * An empty array gives a single segment, numbered 1. Bounds b1..bn split stacks into n + 1
     * segments, and a stack's segment is 1 plus the number of bounds it reaches.
     */
    @JsonIgnore
    private float[] stackBounds;   // bornes des segments de stack

    /**
     * Filled only through putResultSummary and cleared by resetStatisticProfiles. getResultSummary
     * looks entries up by the configuration's results key.
     */
    @JsonIgnore
    private final HashMap<String, StatisticSummary> resultSummaries;  // stats par jeu de résultats
    /**
     * A non-null value marks this object as a child result summary. getResultSummary then stops
     * delegating, which prevents recursion, and getNbHandsMax returns 0.
     */
    @JsonIgnore
    private String resultsWhere;      // restriction SQL sur les résultats ; null hors résumé de résultats
    @JsonIgnore
    private long sampleStart;

    /**
     * Builds a child summary that inherits this summary's identity and display settings but starts
     * with empty profiles. The child is not stored here; the caller registers it with
     * putResultSummary once it has been filled.
     */
    public StatisticSummary newResultSummary(String resultsKey, long windowStart) {
        StatisticSummary result = new StatisticSummary("results");
        result.setDataConfiguration(getDataConfiguration());
        result.setPlayerId(getPlayerId());
        result.setPseudo(getPseudo());
        result.setRoomType(getRoomType());
        result.setSessionType(getSessionType());
        result.setGameVariant(getGameVariant());
        result.setMoney(getMoney());
        result.setOverrideMethod(getOverrideMethod());
        result.setHeroVsPlayerId(getHeroVsPlayerId());
        result.setViewMode(getViewMode());
        // The string ends with " AND " so it can be placed in front of further SQL conditions. For
        // key "1,3" it reads "RESULT IN (1,3) AND ". An empty key gives "1=0 AND ", and since 1=0
        // is always false, no rows can match.
        result.resultsWhere = resultsKey.isEmpty() ? "1=0 AND " : "RESULT IN (" + resultsKey + ") AND ";
        // There is no setter for windowStart, so the value is written here directly on the new
        // object.
        result.windowStart = windowStart;
        return result;
    }

    /**
     * Replaces any summary already stored under the same key. A later lookup for that key sees
     * only the latest one.
     */
    public void putResultSummary(String resultsKey, StatisticSummary summary) {
        resultSummaries.put(resultsKey, summary);
    }

    public String getResultsWhere() {
        return resultsWhere;
    }
    public long getWindowStart() {
        return windowStart;
    }

    public long getSampleStart() {
        return sampleStart;
    }

    public void setSampleStart(long sampleStart) {
        this.sampleStart = sampleStart;
    }

    @JsonIgnore
    private long windowStart;

    // Résumé dédié au jeu de résultats demandé, ou null si aucune restriction ne s'applique.
    private StatisticSummary getResultSummary(StatisticConfiguration statisticConfiguration) {
        // Delegation happens only from a top-level summary, because children have resultsWhere
        // set. If no child is stored for the key, a freshly built one with a window start of 0 is
        // returned instead, and this method does not store it.
        if (resultsWhere == null && statisticConfiguration.hasResultRestriction()) {
            StatisticSummary summary = resultSummaries.get(statisticConfiguration.getResultsKey());
            if (summary == null) summary = newResultSummary(statisticConfiguration.getResultsKey(), 0L);
            return summary;
        }
        return null;
    }

    /**
     * A null argument becomes an empty array, which means a single segment. The clone keeps later
     * changes to the caller's array from moving the segment borders.
     */
    public void setStackBounds(float[] bounds) {
        this.stackBounds = bounds == null ? new float[0] : bounds.clone();
    }
    /**
     * Counts the bounds that are less than or equal to stackMin, so a minimum that equals a bound
     * starts in the segment above it. A null minimum means segment 1.
     */
    int getFirstSegment(Float stackMin) {
        int segment = 1;
        // With bounds {10, 20, 40}: a stackMin of 15 passes only 10 and gives segment 2, while a
        // stackMin of 20 passes 10 and 20 and gives segment 3.
        if (stackMin != null) for (float bound : stackBounds) if (bound <= (float) stackMin) segment++;
        return segment;
    }
    /**
     * Counts only the bounds strictly below stackMax, so a maximum that equals a bound stays in
     * the lower segment. With bounds {10, 20, 40}, a stackMax of 20 gives segment 2 and a stackMax
     * of 25 gives segment 3.
     */
    int getLastSegment(Float stackMax) {
        // The last segment number equals the bounds count plus one, which with {10, 20, 40} is 4.
        if (stackMax == null) return stackBounds.length + 1;   // [0,inf)
        int segment = 1;
        for (float bound : stackBounds) if (bound < stackMax) segment++;
        return segment;
    }


    /**
     * Every map starts empty except the position map, which gets the global NONE profile. The
     * override method starts at the EMPTY sentinel, so getMethodHero and getMethodOpponents defer
     * to the filter node until an override is set.
     */
    public StatisticSummary(String call) {
        statisticProfilesPosition = new HashMap<>();
        statisticProfilesZone = new HashMap<>();
        statisticProfilesZonePosition = new HashMap<>();
        statisticProfilesVsPosition = new HashMap<>();
        resultSummaries = new HashMap<>();
        zonesByTournament = new HashMap<>();
        roomType = RoomVariables.RoomType.REPLAYER;
        viewMode = StatisticVariables.StatisticViewMode.HERO;
        resultsWhere = null;
        windowStart = 0L;
        sampleStart = 0L;
        stackBounds = new float[0];
        overrideMethod = StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_EMPTY;
        // addTimesGlobal and getNbHands() read this entry without checking for it, so it has to
        // exist before any counter is added.
        statisticProfilesPosition.put(PokerVariables.Position.NONE, new StatisticProfile());
    }

    /**
     * Clears every accumulated view, including child result summaries and tournament zones.
     * Settings such as player, room and stack bounds are kept.
     */
    public void resetStatisticProfiles() {
        statisticProfilesPosition.clear();
        // The NONE profile is recreated right after clear so the global entry still exists for
        // addTimesGlobal and getNbHands().
        statisticProfilesPosition.put(PokerVariables.Position.NONE, new StatisticProfile());
        statisticProfilesZone.clear();
        statisticProfilesZonePosition.clear();
        statisticProfilesVsPosition.clear();
        resultSummaries.clear();
        zonesByTournament.clear();
    }

    /**
     * Creates the inner map for a new tournament on first use. Recording the same position twice
     * replaces the earlier mask instead of OR-ing the two together.
     */
    public void addTournamentZones(long tournamentId, int position, long zones) {
        HashMap<Integer, Long> tournamentZones = zonesByTournament.get(tournamentId);
        if (tournamentZones == null) {
            tournamentZones = new HashMap<>();
            zonesByTournament.put(tournamentId, tournamentZones);
        }
        tournamentZones.put(position, zones);
    }

    public boolean hasTournamentZones() {
        return !zonesByTournament.isEmpty();
    }

    /**
     * Counts tournaments in which at least one non-excluded position reached a zone inside the
     * requested stack range. Each tournament is counted at most once, no matter how many of its
     * positions match.
     */
    public int countTournaments(StatisticConfiguration statisticConfiguration) {
        long wanted = 0L;
        for (int zone = getFirstSegment(statisticConfiguration.getStackMin());
             zone <= getLastSegment(statisticConfiguration.getStackMax()); zone++) {
            // For segments 2 to 3 the mask is binary 1100, which is 12. Java uses only the low six
            // bits of a long shift count, so a segment number of 64 or more would map onto a lower
            // bit.
            wanted |= 1L << zone;
        }
        int nbTournaments = 0;
        for (HashMap<Integer, Long> tournamentZones : zonesByTournament.values()) {
            for (Map.Entry<Integer, Long> playerZones : tournamentZones.entrySet()) {
                // The inner map's integer keys are turned back into Position values so they can be
                // compared with the excluded set.
                PokerVariables.Position position = PokerVariables.Position.get(playerZones.getKey());
                if (statisticConfiguration.getExcludedPositions().contains(position)) continue;
                // Once any remaining position in this tournament matches, the break stops looking
                // at its other positions, so the tournament is counted once.
                if ((playerZones.getValue() & wanted) != 0) {
                    nbTournaments++;
                    break;
                }
            }
        }
        return nbTournaments;
    }

    /**
     * Replaces this summary's views with those of another summary. The reset runs first so that no
     * entry of the old data survives next to the new.
     */
    public void setStatisticProfiles(StatisticSummary statisticSummary) {
        resetStatisticProfiles();
        // putAll copies the map entries but not the StatisticProfile objects, so both summaries
        // now share the same profiles, including NONE, and a later add through either one changes
        // both.
        statisticProfilesPosition.putAll(statisticSummary.statisticProfilesPosition);
        statisticProfilesZone.putAll(statisticSummary.statisticProfilesZone);
        statisticProfilesZonePosition.putAll(statisticSummary.statisticProfilesZonePosition);
        statisticProfilesVsPosition.putAll(statisticSummary.statisticProfilesVsPosition);
        resultSummaries.putAll(statisticSummary.resultSummaries);
        this.stackBounds = statisticSummary.stackBounds;   // snapshot : la paire bornes/compteurs reste cohérente
    }

    /**
     * Game count under the configuration's filters. A result restriction is handled first by
     * delegating to the child summary.
     */
    public int getNbGames(StatisticConfiguration statisticConfiguration) {
        StatisticSummary resultSummary = getResultSummary(statisticConfiguration);
        if (resultSummary != null) return resultSummary.getNbGames(statisticConfiguration);
        boolean restricted = !statisticConfiguration.getExcludedPositions().isEmpty()
                || statisticConfiguration.hasStackRange();
        // With a position or stack filter, the flat nbGames counter cannot be split by filter, so
        // games are counted from the tournament zone bitmasks instead, whenever any have been
        // recorded.
        if (restricted && hasTournamentZones()) return countTournaments(statisticConfiguration);
        // Any other case reads the nbGames counter through getValue on a copy of the
        // configuration. The float is boxed and then truncated, so 3.9 becomes 3.
        return ((Float) getValue(
                new StatisticConfiguration(statisticConfiguration).setStatistic(Statistic.nbGames)
        )).intValue();
    }

    /**
     * Reads the global NONE profile with no filters, passing false as the flag and a fresh
     * Math.random() value. The filtered overload passes true instead.
     */
    public int getNbHands() {
        return this.statisticProfilesPosition.get(PokerVariables.Position.NONE)
                .getNbTimes(Statistic.nbhands, false, Math.random());
    }

    /**
     * Works on a copy of the configuration with the statistic forced to nbhands, so the caller's
     * configuration is left as it was. Every filter in getPercentage applies, including result and
     * vs-position restrictions.
     */
    public int getNbHands(StatisticConfiguration statisticConfiguration) {
        var percentage = getPercentage(
                new StatisticConfiguration(statisticConfiguration).setStatistic(Statistic.nbhands)
        );
        return percentage.getNbTimes();
    }

    /**
     * Creates the zone's profile on first use, so any integer can become a zone key. Readers only
     * visit segments 1 to stackBounds.length + 1.
     */
    public void addZone(int zone, Statistic statistic, float nbTimes, int couldntRaise) {
        if (!statisticProfilesZone.containsKey(zone)) statisticProfilesZone.put(zone, new StatisticProfile());
        statisticProfilesZone.get(zone).addNbTimes(statistic, nbTimes, couldntRaise);
    }

    /**
     * Creates the position's profile on first use. Passing NONE here adds to the global profile as
     * well.
     */
    public void addPosition(PokerVariables.Position position, Statistic statistic, float nbTimes, int couldntRaise) {
        if (!statisticProfilesPosition.containsKey(position)) statisticProfilesPosition.put(position, new StatisticProfile());
        statisticProfilesPosition.get(position).addNbTimes(statistic, nbTimes, couldntRaise);
    }

    public void addZonePosition(int zone, PokerVariables.Position position, Statistic statistic, float nbTimes,
                                int couldntRaise) {
        // The key is built three times in this method, and each time it must match the format used
        // by getZonePositionValue and getZonePositionPercentage.
        if (!statisticProfilesZonePosition.containsKey(zone + "_" + position))
            statisticProfilesZonePosition.put(zone + "_"  + position, new StatisticProfile());
        statisticProfilesZonePosition.get(zone + "_" + position).addNbTimes(statistic, nbTimes, couldntRaise);
    }

    public void addVsPosition(int zone, PokerVariables.Position position, PokerVariables.Position opener,
                               Statistic statistic, float nbTimes, int couldntRaise) {
        // The key is built once and reused. Only the typed fields of the box are read back later,
        // not the key itself.
        String key = zone + "_" + position + "_" + opener;
        VsPositionBox box = statisticProfilesVsPosition.get(key);
        if (box == null) {
            box = new VsPositionBox(zone, position, opener);
            statisticProfilesVsPosition.put(key, box);
        }
        box.profile.addNbTimes(statistic, nbTimes, couldntRaise);
    }

    /**
     * Sums the vs-opener boxes that pass every filter. Boxes without an opener never count, and
     * boxes whose opener is in the excluded vs-positions are skipped.
     */
    private StatisticPercentage getVsPositionPercentage(StatisticConfiguration statisticConfiguration) {
        int segmentMin = getFirstSegment(statisticConfiguration.getStackMin());
        int segmentMax = getLastSegment(statisticConfiguration.getStackMax());
        int possibleTimes = 0, times = 0;
        for (VsPositionBox box : statisticProfilesVsPosition.values()) {
            if (box.opener == PokerVariables.Position.NONE) continue;                            // pas d'opener : exclu
            if (statisticConfiguration.getExcludedVsPositions().contains(box.opener)) continue;  // filtre « vs pos »
            // A box with position NONE is dropped only when at least one position is excluded.
            // Without position exclusions it still counts.
            if (!statisticConfiguration.getExcludedPositions().isEmpty()
                    && (box.position == PokerVariables.Position.NONE
                        || statisticConfiguration.getExcludedPositions().contains(box.position))) continue; // filtre position
            // The zone test runs only when a stack range is set. With bounds {10, 20} and stackMin
            // 12 and no maximum, segments 2 to 3 pass and a zone 1 box is skipped.
            if (statisticConfiguration.hasStackRange()
                    && (box.zone < segmentMin || box.zone > segmentMax)) continue;               // filtre zones de stack
            // The "times" and "possible times" values are summed separately and combined only at
            // the end, so the result is an overall ratio, not an average of per-box ratios.
            times += box.profile.getNbTimes(statisticConfiguration.getStatistic(), true, Math.random());
            possibleTimes += box.profile.getNbPossibleTimes(statisticConfiguration.getStatistic());
        }
        return new StatisticPercentage(possibleTimes, times);
    }

    /**
     * Passes the caller's configuration unchanged, so the statistic already set in it decides what
     * is read. getNetBB, in contrast, forces netBB.
     */
    public float getNetChips(StatisticConfiguration statisticConfiguration) {
        return getValue(statisticConfiguration);
    }

    /**
     * Works on a copy with the statistic forced to netBB, so any configuration can be passed in.
     * getBb100 divides this value by the filtered hand count.
     */
    public float getNetBB(StatisticConfiguration statisticConfiguration) {
        return getValue(
                new StatisticConfiguration(statisticConfiguration).setStatistic(Statistic.netBB)
        );
    }

    /**
     * Like getNetChips, this reads whichever statistic the caller set in the configuration.
     */
    public float getNetEv(StatisticConfiguration statisticConfiguration) {
        return getValue(statisticConfiguration);
    }

    /**
     * Works on a copy with the statistic forced to ev_chips, leaving the caller's configuration
     * untouched.
     */
    public float getEvChips(StatisticConfiguration statisticConfiguration) {
        return getValue(
                new StatisticConfiguration(statisticConfiguration).setStatistic(Statistic.ev_chips)
        );
    }

    /**
     * Works on a copy with the statistic forced to evBB. getBb100EV divides this value by the
     * filtered hand count.
     */
    public float getEvBB(StatisticConfiguration statisticConfiguration) {
        return getValue(
                new StatisticConfiguration(statisticConfiguration).setStatistic(Statistic.evBB)
        );
    }

    /**
     * Reads whichever statistic the caller's configuration already holds, without changing it.
     */
    public float getWsdChips(StatisticConfiguration statisticConfiguration) {
        return getValue(statisticConfiguration);
    }

    /**
     * Reads whichever statistic the caller's configuration already holds, without changing it.
     */
    public float getSdChips(StatisticConfiguration statisticConfiguration) {
        return getValue(statisticConfiguration);
    }

    /**
     * Works on a copy with the statistic forced to sdBB. getBb100SD divides this by the showdown
     * hand count.
     */
    public float getSdBB(StatisticConfiguration statisticConfiguration) {
        return getValue(
                new StatisticConfiguration(statisticConfiguration).setStatistic(Statistic.sdBB)
        );
    }

    /**
     * Works on a copy with the statistic forced to wsdBB. getBb100WSD divides this by the
     * non-showdown hand count.
     */
    public float getWsdBB(StatisticConfiguration statisticConfiguration) {
        return getValue(
                new StatisticConfiguration(statisticConfiguration).setStatistic(Statistic.wsdBB)
        );
    }

    /**
     * Works on a copy with the statistic forced to heroChips.
     */
    public float getHeroChips(StatisticConfiguration statisticConfiguration) {
        return getValue(
                new StatisticConfiguration(statisticConfiguration).setStatistic(Statistic.heroChips)
        );
    }

    /**
     * Works on a copy with the statistic forced to heroBB. getBb100Hero divides this by the
     * filtered hand count.
     */
    public float getHeroBB(StatisticConfiguration statisticConfiguration) {
        return getValue(
                new StatisticConfiguration(statisticConfiguration).setStatistic(Statistic.heroBB)
        );
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public PokerVariables.GameVariant getGameVariant() {
        return gameVariant;
    }

    public void setGameVariant(PokerVariables.GameVariant gameVariant) {
        this.gameVariant = gameVariant;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getHeroVsPlayerId() {
        return heroVsPlayerId;
    }

    public void setHeroVsPlayerId(int heroVsPlayerId) {
        this.heroVsPlayerId = heroVsPlayerId;
    }

    public RoomVariables.RoomType getRoomType() {
        return roomType;
    }

    public void setRoomType(RoomVariables.RoomType roomType) {
        this.roomType = roomType;
    }

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    /**
     * Returns the live position map, NONE entry included. Changes made through it change this
     * summary.
     */
    public HashMap<PokerVariables.Position, StatisticProfile> getStatisticProfiles() {
        return statisticProfilesPosition;
    }

    /**
     * Builds a ratio for one position's profile. A position with no profile yields 0 of 0 instead
     * of null, so the summing loops can add it without a check.
     */
    private StatisticPercentage getStatPercentage(Statistic statistic, PokerVariables.Position position) {
        if (statisticProfilesPosition.containsKey(position)) {
            double random = Math.random();
            int nbTimes = statisticProfilesPosition.get(position).getNbTimes(statistic,true, random);
            int nbPossibleTimes = statisticProfilesPosition.get(position).getNbPossibleTimes(statistic);
            return new StatisticPercentage(nbPossibleTimes, nbTimes);
        }
        return new StatisticPercentage(0, 0);
    }

    /**
     * Reads the raw stored amount for the statistic, with no ratio. A missing profile or a missing
     * statistic both give 0, so absent slices add nothing to sums.
     */
    private float getPositionValue(Statistic statistic, PokerVariables.Position position) {
        if (statisticProfilesPosition.containsKey(position)) {
            if (statisticProfilesPosition.get(position).getStatsNbTimes().containsKey(statistic)) {
                return statisticProfilesPosition.get(position).getStatsNbTimes().get(statistic);
            }
        }
        return 0;
    }

    /**
     * Same lookup as getPositionValue, but on the zone map. Segments that never received data give
     * 0.
     */
    private float getZoneValue(Statistic statistic, int zone) {
        if (statisticProfilesZone.containsKey(zone)) {
            if (statisticProfilesZone.get(zone).getStatsNbTimes().containsKey(statistic)) {
                return statisticProfilesZone.get(zone).getStatsNbTimes().get(statistic);
            }
        }
        return 0;
    }

    /**
     * The key must be built exactly as addZonePosition builds it, or every lookup returns 0.
     */
    private float getZonePositionValue(Statistic statistic, int zone,
                                       PokerVariables.Position position) {
        if (statisticProfilesZonePosition.containsKey(zone + "_" + position)) {
            if (statisticProfilesZonePosition.get(zone + "_" + position).getStatsNbTimes().containsKey(statistic)) {
                return statisticProfilesZonePosition.get(zone + "_" + position).getStatsNbTimes().get(statistic);
            }
        }
        return 0;
    }

    /**
     * A zone without a profile yields 0 of 0 so the range loop in getPercentage can sum over every
     * segment.
     */
    private StatisticPercentage getZonePercentage(Statistic statistic, int zone) {
        if (statisticProfilesZone.containsKey(zone)) {
            int nbTimes = statisticProfilesZone.get(zone).getNbTimes(statistic,true, Math.random());
            int nbPossibleTimes = statisticProfilesZone.get(zone).getNbPossibleTimes(statistic);
            return new StatisticPercentage(nbPossibleTimes, nbTimes);
        }
        return new StatisticPercentage(0, 0);
    }

    /**
     * The profile is fetched once and reused for both counts. A missing key yields 0 of 0.
     */
    private StatisticPercentage getZonePositionPercentage(Statistic statistic, int zone,
                                                          PokerVariables.Position position) {
        if (statisticProfilesZonePosition.containsKey(zone + "_" + position)) {
            StatisticProfile statisticProfile = statisticProfilesZonePosition.get(zone + "_" + position);
            int nbTimes = statisticProfile.getNbTimes(statistic,true, Math.random());
            int nbPossibleTimes = statisticProfile.getNbPossibleTimes(statistic);
            return new StatisticPercentage(nbPossibleTimes, nbTimes);
        }
        return new StatisticPercentage(0, 0);
    }

    /**
     * Picks one of four views based on two questions: are any positions excluded, and is a stack
     * range set. Result restrictions and vs-position restrictions are checked first and take
     * priority, in that order.
     */
    public StatisticPercentage getPercentage(StatisticConfiguration statisticConfiguration) {
        StatisticSummary resultSummary = getResultSummary(statisticConfiguration);
        if (resultSummary != null) return resultSummary.getPercentage(statisticConfiguration);
        // The vs-opener view applies its own position and zone filters, so none of the branches
        // below run for it.
        if (statisticConfiguration.hasVsPositionRestriction()) return getVsPositionPercentage(statisticConfiguration);
        // No filter at all: the global NONE profile already holds the totals.
        if (statisticConfiguration.getExcludedPositions().size() == 0
                && !statisticConfiguration.hasStackRange()) {
            StatisticPercentage percentage = getStatPercentage(statisticConfiguration.getStatistic(),
                    PokerVariables.Position.NONE);
            return percentage;
        } else if (statisticConfiguration.getExcludedPositions().size() == 0) {
            int nbPossibleTimes = 0,
                    nbTimes = 0;
            for (int zone = getFirstSegment(statisticConfiguration.getStackMin()); zone <= getLastSegment(statisticConfiguration.getStackMax()); zone++) {
                StatisticPercentage currentPercent = getZonePercentage(statisticConfiguration.getStatistic(), zone);
                nbPossibleTimes += currentPercent.getNbPossibleTimes();
                nbTimes += currentPercent.getNbTimes();
            }
            return new StatisticPercentage(nbPossibleTimes, nbTimes);
        } else if (!statisticConfiguration.hasStackRange()) {
            int nbPossibleTimes = 0,
                    nbTimes = 0;
            for (PokerVariables.Position position : PokerVariables.Position.getPositions()) {
                if (statisticConfiguration.getExcludedPositions().contains(position)) continue;
                StatisticPercentage currentPercent = getStatPercentage(statisticConfiguration.getStatistic(), position);
                nbPossibleTimes += currentPercent.getNbPossibleTimes();
                nbTimes += currentPercent.getNbTimes();
            }
            return new StatisticPercentage(nbPossibleTimes, nbTimes);
        } else {
            int nbPossibleTimes = 0,
                    nbTimes = 0;
            for (PokerVariables.Position position : PokerVariables.Position.getPositions()) {
                if (statisticConfiguration.getExcludedPositions().contains(position)) continue;
                for (int zone = getFirstSegment(statisticConfiguration.getStackMin());
                     zone <= getLastSegment(statisticConfiguration.getStackMax()); zone++) {
                    StatisticPercentage currentPercent = getZonePositionPercentage(statisticConfiguration.getStatistic(),
                            zone, position);
                    nbPossibleTimes += currentPercent.getNbPossibleTimes();
                    nbTimes += currentPercent.getNbTimes();
                }
            }
            return new StatisticPercentage(nbPossibleTimes, nbTimes);
        }
    }

    /**
     * Sums stored amounts with the same four-way choice as getPercentage. Unlike getPercentage, it
     * has no vs-position branch, so that restriction does not change the result.
     */
    public float getValue(StatisticConfiguration statisticConfiguration) {
        StatisticSummary resultSummary = getResultSummary(statisticConfiguration);
        if (resultSummary != null) return resultSummary.getValue(statisticConfiguration);
        // With no filter, the amount comes straight from the global NONE profile.
        if (statisticConfiguration.getExcludedPositions().size() == 0
                && !statisticConfiguration.hasStackRange()) {
            return getPositionValue(statisticConfiguration.getStatistic(), PokerVariables.Position.NONE);
        } else if (statisticConfiguration.getExcludedPositions().size() == 0) {
            float value = 0;
            for (int zone = getFirstSegment(statisticConfiguration.getStackMin()); zone <= getLastSegment(statisticConfiguration.getStackMax()); zone++) {
                float currentValue = getZoneValue(statisticConfiguration.getStatistic(), zone);
                value += currentValue;
            }
            return value;
        } else if (!statisticConfiguration.hasStackRange()) {
            float value = 0;
            for (PokerVariables.Position position : PokerVariables.Position.getPositions()) {
                if (statisticConfiguration.getExcludedPositions().contains(position)) continue;
                float currentValue = getPositionValue(statisticConfiguration.getStatistic(), position);
                value += currentValue;
            }
            return value;
        } else {
            float value = 0;
            for (PokerVariables.Position position : PokerVariables.Position.getPositions()) {
                if (statisticConfiguration.getExcludedPositions().contains(position)) continue;
                for (int zone = getFirstSegment(statisticConfiguration.getStackMin());
                     zone <= getLastSegment(statisticConfiguration.getStackMax()); zone++) {
                    float currentValue = getZonePositionValue(statisticConfiguration.getStatistic(),
                            zone, position);
                    value += currentValue;
                }
            }
            return value;
        }
    }
    
    /**
     * Writes only to the global NONE profile, which always exists, so no lookup guard is needed.
     */
    public void addTimesGlobal(Statistic statistic, int nbTimes, int couldntRaise) {
        this.statisticProfilesPosition.get(PokerVariables.Position.NONE).addNbTimes(statistic, nbTimes, couldntRaise);
    }
    
    /**
     * Records one preflop statistic into all four views in a single call. Each view is read by a
     * different filter branch, and skipping one would make filtered totals disagree with
     * unfiltered ones.
     */
    public void addTimesDetails(PokerVariables.Position position, int zone,
                                Statistic preflopStatistic, int nbTimes, int couldntRaise) {        
        addTimesGlobal(preflopStatistic, nbTimes, couldntRaise);

        addPosition(position, preflopStatistic, nbTimes, couldntRaise);

        addZone(zone, preflopStatistic, nbTimes, couldntRaise);

        addZonePosition(zone, position, preflopStatistic, nbTimes, couldntRaise);
    }
    
    /**
     * Adds every statistic that getStatsPostflop derives from the result, but only to the global
     * profile. The position, zone and zone-position views are fed by the three sibling methods
     * below.
     */
    public void addTimesPostflop(HandFinalResult handFinalResult, StreetContext context, int nbTimes, int couldntRaise) {
        List<Statistic> statistics = getStatsPostflop(handFinalResult, context);
        for (Statistic stat: statistics) {
            addTimesGlobal(stat, nbTimes, couldntRaise);
        }
    }
    
    /**
     * Same derived statistics as addTimesPostflop, added to one position's profile only.
     */
    public void addTimesPostflopPosition(PokerVariables.Position position, HandFinalResult handFinalResult,
                                         StreetContext context, int nbTimes, int couldntRaise) {
        List<Statistic> statistics = getStatsPostflop(handFinalResult, context);
        for (Statistic stat: statistics) {
            addPosition(position, stat, nbTimes, couldntRaise);
        }
    }
    
    /**
     * Same derived statistics as addTimesPostflop, added to one stack segment's profile only.
     */
    public void addTimesPostflopZone(int zone, HandFinalResult handFinalResult, StreetContext context, int nbTimes, int couldntRaise) {        
        List<Statistic> statistics = getStatsPostflop(handFinalResult, context);
        for (Statistic stat: statistics) {
            addZone(zone, stat, nbTimes, couldntRaise);
        }
    }
    
    /**
     * Same derived statistics as addTimesPostflop, added to one zone-position profile only.
     */
    public void addTimesPostflopZonePosition(int zone, PokerVariables.Position position, HandFinalResult handFinalResult,
                                             StreetContext context, int nbTimes, int couldntRaise) {
        List<Statistic> statistics = getStatsPostflop(handFinalResult, context);
        for (Statistic stat: statistics) {
            addZonePosition(zone, position, stat, nbTimes, couldntRaise);
        }
    }
    
    /**
     * Counts the hand as won or lost in the global profile. The couldntRaise value is always 0 for
     * result counters.
     */
    public void addTimesResult(HandFinalResult handFinalResult, int nbTimes) {
        addTimesGlobal(getStatResult(handFinalResult), nbTimes, 0);
    }
    
    /**
     * Same win or loss counter as addTimesResult, added to one position's profile.
     */
    public void addTimesResultPosition(PokerVariables.Position position, HandFinalResult handFinalResult, int nbTimes) {
        addPosition(position, getStatResult(handFinalResult), nbTimes, 0);
    }
    
    /**
     * Same win or loss counter as addTimesResult, added to one stack segment's profile.
     */
    public void addTimesResultZone(int zone, HandFinalResult handFinalResult, int nbTimes) {  
        addZone(zone, getStatResult(handFinalResult), nbTimes, 0);
    }
    
    /**
     * Same win or loss counter as addTimesResult, added to one zone-position profile.
     */
    public void addTimesResultZonePosition(int zone, PokerVariables.Position position, HandFinalResult handFinalResult,
                                           int nbTimes) {
        addZonePosition(zone, position, getStatResult(handFinalResult), nbTimes, 0);
    }

    /**
     * Folds on any street and lost showdowns count as TOTAL_LOOSE. Every other value, such as won
     * showdowns and collected pots, counts as TOTAL_WIN.
     */
    private Statistic getStatResult(HandFinalResult handFinalResult) {
        switch (handFinalResult) {
            case PREFLOP_FOLD:
            case FLOP_FOLD:
            case TURN_FOLD:
            case RIVER_FOLD:
            case PREFLOP_LOOSE_SHOWDOWN:
            case FLOP_LOOSE_SHOWDOWN:
            case TURN_LOOSE_SHOWDOWN:
            case RIVER_LOOSE_SHOWDOWN:
                return Statistic.TOTAL_LOOSE;
            default: return Statistic.TOTAL_WIN;
        }
    }
    
    /**
     * Turns a final hand result and its street context into the list of counters to increase. A
     * hand that ended on a later street also counts as having seen the earlier streets.
     */
    private List<Statistic> getStatsPostflop(HandFinalResult handFinalResult, StreetContext context) {
        List<Statistic> statistics = new ArrayList<>();
        boolean showdown = false, winshowdown = false, fold = false, collect = false;
        switch (handFinalResult) {
            // Folding on the flop adds no OTHER_FLOP, because that counter records going past the
            // flop.
            case FLOP_FOLD:
                statistics.add(Statistic.FOLD_FLOP);
                statistics.add(Statistic.LWSF);
                fold = true;
                break;
            // Folding on the turn means the flop was passed, so OTHER_FLOP is added together with
            // the turn fold.
            case TURN_FOLD:
                statistics.add(Statistic.OTHER_FLOP);
                statistics.add(Statistic.FOLD_TURN);
                statistics.add(Statistic.LWSF);
                fold = true;
                break;
            case RIVER_FOLD:
                statistics.add(Statistic.OTHER_FLOP);
                statistics.add(Statistic.OTHER_TURN);
                statistics.add(Statistic.FOLD_RIVER);
                statistics.add(Statistic.LWSF);
                fold = true;
                break;
            case FLOP_LOOSE_SHOWDOWN:
                statistics.add(Statistic.OTHER_FLOP);
                statistics.add(Statistic.LWSF);
                showdown = true;
                break;
            case TURN_LOOSE_SHOWDOWN:
                statistics.add(Statistic.OTHER_FLOP);
                statistics.add(Statistic.OTHER_TURN);
                statistics.add(Statistic.LWSF);
                showdown = true;
                break;
            case RIVER_LOOSE_SHOWDOWN:
                statistics.add(Statistic.OTHER_FLOP);
                statistics.add(Statistic.OTHER_TURN);
                statistics.add(Statistic.OTHER_RIVER);
                statistics.add(Statistic.LWSF);
                showdown = true;
                break;
            // A showdown won on any street adds WWSF, while a lost one adds LWSF. Both also set
            // the flags that add the context-specific WTSD counters further down.
            case FLOP_WIN_SHOWDOWN:
                statistics.add(Statistic.OTHER_FLOP);
                statistics.add(Statistic.WWSF);
                showdown = true;
                winshowdown = true;
                break;
            case TURN_WIN_SHOWDOWN:
                statistics.add(Statistic.OTHER_FLOP);
                statistics.add(Statistic.OTHER_TURN);
                statistics.add(Statistic.WWSF);
                showdown = true;
                winshowdown = true;
                break;
            case RIVER_WIN_SHOWDOWN:
                statistics.add(Statistic.OTHER_FLOP);
                statistics.add(Statistic.OTHER_TURN);
                statistics.add(Statistic.OTHER_RIVER);
                statistics.add(Statistic.WWSF);
                showdown = true;
                winshowdown = true;
                break;
            // Collecting the pot without a showdown also adds WWSF. The collect flag then adds the
            // context-specific COLLECT counter.
            case FLOP_COLLECT:
                statistics.add(Statistic.COLLECT_FLOP);
                statistics.add(Statistic.WWSF);
                collect = true;
                break;
            case TURN_COLLECT:
                statistics.add(Statistic.OTHER_FLOP);
                statistics.add(Statistic.COLLECT_TURN);
                statistics.add(Statistic.WWSF);
                collect = true;
                break;
            case RIVER_COLLECT:
                statistics.add(Statistic.OTHER_FLOP);
                statistics.add(Statistic.OTHER_TURN);
                statistics.add(Statistic.COLLECT_RIVER);
                statistics.add(Statistic.WWSF);
                collect = true;
                break;
            // Results not listed, such as preflop ones, set no flag, so the list stays empty and
            // the postflop add methods do nothing.
            default: break;
        }
        // Showdown results always add the generic WTSD together with its context variant, and then
        // either the win pair or the loss pair.
        if (showdown) {
            // A context not handled by the switch falls back to the raise variant, so every
            // showdown still adds a WTSD counter.
            Statistic indexSD = Statistic.WTSD_R;
            switch (context) {
                case CONTEXT_RAISE: indexSD = Statistic.WTSD_R; break;
                case CONTEXT_3BET_PLUS: indexSD = Statistic.WTSD_3B; break;
                case CONTEXT_CALL_RAISE_IN_POSITION: indexSD = Statistic.WTSD_CIP; break;
                case CONTEXT_CALL_3BET_IN_POSITION: indexSD = Statistic.WTSD_C3IP; break;
                case CONTEXT_CALL_RAISE_OUT_OF_POSITION: indexSD = Statistic.WTSD_COOP; break;
                case CONTEXT_CALL_3BET_OUT_OF_POSITION: indexSD = Statistic.WTSD_C3OOP; break;
                case CONTEXT_NO_RAISERS: indexSD = Statistic.WTSD_NR; break;
                default: break;
            }
            statistics.add(indexSD);
            statistics.add(Statistic.WTSD);
            
            // The win and loss branches are exclusive, so a showdown hand adds exactly one of
            // WTSD_WIN and WTSD_LOOSE.
            if (winshowdown) {
                Statistic winSD = Statistic.WTSD_WIN_R;
                switch (context) {
                    case CONTEXT_RAISE: winSD = Statistic.WTSD_WIN_R; break;
                    case CONTEXT_3BET_PLUS: winSD = Statistic.WTSD_WIN_3B; break;
                    case CONTEXT_CALL_RAISE_IN_POSITION: winSD = Statistic.WTSD_WIN_CIP; break;
                    case CONTEXT_CALL_3BET_IN_POSITION: winSD = Statistic.WTSD_WIN_C3IP; break;
                    case CONTEXT_CALL_RAISE_OUT_OF_POSITION: winSD = Statistic.WTSD_WIN_COOP; break;
                    case CONTEXT_CALL_3BET_OUT_OF_POSITION: winSD = Statistic.WTSD_WIN_C3OOP; break;
                    case CONTEXT_NO_RAISERS: winSD = Statistic.WTSD_WIN_NR; break;
                    default: break;
                }
                statistics.add(winSD);
                statistics.add(Statistic.WTSD_WIN);
            } else {
                Statistic looseSD = Statistic.WTSD_LOOSE_R;
                switch (context) {
                    case CONTEXT_RAISE: looseSD = Statistic.WTSD_LOOSE_R; break;
                    case CONTEXT_3BET_PLUS: looseSD = Statistic.WTSD_LOOSE_3B; break;
                    case CONTEXT_CALL_RAISE_IN_POSITION: looseSD = Statistic.WTSD_LOOSE_CIP; break;
                    case CONTEXT_CALL_3BET_IN_POSITION: looseSD = Statistic.WTSD_LOOSE_C3IP; break;
                    case CONTEXT_CALL_RAISE_OUT_OF_POSITION: looseSD = Statistic.WTSD_LOOSE_COOP; break;
                    case CONTEXT_CALL_3BET_OUT_OF_POSITION: looseSD = Statistic.WTSD_LOOSE_C3OOP; break;
                    case CONTEXT_NO_RAISERS: looseSD = Statistic.WTSD_LOOSE_NR; break;
                    default: break;
                }
                statistics.add(looseSD);
                statistics.add(Statistic.WTSD_LOOSE);
            }
        } else if (collect) {
            // Collect and fold results each add a context variant plus a generic counter. A
            // context not handled by the switch falls back to the raise variant.
            Statistic indexSD = Statistic.COLLECT_R;
            switch (context) {
                case CONTEXT_RAISE: indexSD = Statistic.COLLECT_R; break;
                case CONTEXT_3BET_PLUS: indexSD = Statistic.COLLECT_3B; break;
                case CONTEXT_CALL_RAISE_IN_POSITION: indexSD = Statistic.COLLECT_CIP; break;
                case CONTEXT_CALL_3BET_IN_POSITION: indexSD = Statistic.COLLECT_C3IP; break;
                case CONTEXT_CALL_RAISE_OUT_OF_POSITION: indexSD = Statistic.COLLECT_COOP; break;
                case CONTEXT_CALL_3BET_OUT_OF_POSITION: indexSD = Statistic.COLLECT_C3OOP; break;
                case CONTEXT_NO_RAISERS: indexSD = Statistic.COLLECT_NR; break;
                default: break;
            }
            statistics.add(indexSD);
            statistics.add(Statistic.COLLECT);
        } else if (fold) {
            // Fold results add FOLD_R for unmatched contexts, following the same fallback rule as
            // the showdown and collect branches.
            Statistic indexFold = Statistic.FOLD_R;
            switch (context) {
                case CONTEXT_RAISE: indexFold = Statistic.FOLD_R; break;
                case CONTEXT_3BET_PLUS: indexFold = Statistic.FOLD_3B; break;
                case CONTEXT_CALL_RAISE_IN_POSITION: indexFold = Statistic.FOLD_CIP; break;
                case CONTEXT_CALL_3BET_IN_POSITION: indexFold = Statistic.FOLD_C3IP; break;
                case CONTEXT_CALL_RAISE_OUT_OF_POSITION: indexFold = Statistic.FOLD_COOP; break;
                case CONTEXT_CALL_3BET_OUT_OF_POSITION: indexFold = Statistic.FOLD_C3OOP; break;
                case CONTEXT_NO_RAISERS: indexFold = Statistic.FOLD_NR; break;
                default: break;
            }
            statistics.add(indexFold);
            statistics.add(Statistic.FOLD);
        }
        // Example: TURN_WIN_SHOWDOWN in CONTEXT_3BET_PLUS gives OTHER_FLOP, OTHER_TURN, WWSF,
        // WTSD_3B, WTSD, WTSD_WIN_3B and WTSD_WIN.
        return statistics;
    }
    
    /**
     * Maps the street context to the postflop bet or raise counter. A context not listed falls
     * back to the raise variant.
     */
    public Statistic getStatAgressionPostflop(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_R_Postflop;
            case CONTEXT_3BET_PLUS: return Statistic.AF_3B_Postflop;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_CIP_Postflop;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_C3IP_Postflop;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_COOP_Postflop;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_C3OOP_Postflop;
            case CONTEXT_NO_RAISERS: return Statistic.AF_NR_Postflop;
            default: return Statistic.AF_R_Postflop;
        }
    }
    
    public Statistic getStatAgressionFactorPostflop(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_factor_R_Postflop;
            case CONTEXT_3BET_PLUS: return Statistic.AF_factor_3B_Postflop;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_factor_CIP_Postflop;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_factor_C3IP_Postflop;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_factor_COOP_Postflop;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_factor_C3OOP_Postflop;
            case CONTEXT_NO_RAISERS: return Statistic.AF_factor_NR_Postflop;
            default: return Statistic.AF_factor_R_Postflop;
        }
    }
    
    /**
     * Counterpart of getStatAgressionPostflop for the call, check or fold counter. A context not
     * listed falls back to the raise variant.
     */
    public Statistic getStatPassivityPostflop(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_R_Postflop_NotDone;
            case CONTEXT_3BET_PLUS: return Statistic.AF_3B_Postflop_NotDone;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_CIP_Postflop_NotDone;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_C3IP_Postflop_NotDone;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_COOP_Postflop_NotDone;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_C3OOP_Postflop_NotDone;
            case CONTEXT_NO_RAISERS: return Statistic.AF_NR_Postflop_NotDone;
            default: return Statistic.AF_R_Postflop_NotDone;
        }
    }
    
    public Statistic getStatPassivityFactorPostflop(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_factor_R_Postflop_NotDone;
            case CONTEXT_3BET_PLUS: return Statistic.AF_factor_3B_Postflop_NotDone;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_factor_CIP_Postflop_NotDone;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_factor_C3IP_Postflop_NotDone;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_factor_COOP_Postflop_NotDone;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_factor_C3OOP_Postflop_NotDone;
            case CONTEXT_NO_RAISERS: return Statistic.AF_factor_NR_Postflop_NotDone;
            default: return Statistic.AF_R_Postflop_NotDone;
        }
    }
    
    /**
     * The bet or raise count goes to the aggression counter and the call, check or fold count goes
     * to its NotDone counterpart, both in the same context.
     */
    public void addTimesAgressionPostflop(int nbTimesBetRaise, int nbTimesCallCheckFold, StreetContext context,
                                          int couldntRaise) {
        addTimesGlobal(getStatAgressionPostflop(context), nbTimesBetRaise, couldntRaise);
        addTimesGlobal(getStatPassivityPostflop(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionPostflopPosition(PokerVariables.Position position, int nbTimesBetRaise,
                                                  int nbTimesCallCheckFold, StreetContext context, int couldntRaise) {
        addPosition(position, getStatAgressionPostflop(context), nbTimesBetRaise, couldntRaise);
        addPosition(position, getStatPassivityPostflop(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionPostflopZone(int zone, int nbTimesBetRaise, int nbTimesCallCheckFold,
                                              StreetContext context, int couldntRaise) {
        addZone(zone, getStatAgressionPostflop(context), nbTimesBetRaise, couldntRaise);
        addZone(zone, getStatPassivityPostflop(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionPostflopZonePosition(int zone, PokerVariables.Position position, int nbTimesBetRaise,
                                                      int nbTimesCallCheckFold, StreetContext context, int couldntRaise) {
        addZonePosition(zone, position, getStatAgressionPostflop(context), nbTimesBetRaise, couldntRaise);
        addZonePosition(zone, position, getStatPassivityPostflop(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    /**
     * Same pairing as addTimesAgressionPostflop, but using the factor counters and a plain call
     * count for the passive side.
     */
    public void addTimesAgressionFactorPostflop(int nbTimesBetRaise, int nbTimesCall, StreetContext context,
                                                int couldntRaise) {    
        addTimesGlobal(getStatAgressionFactorPostflop(context), nbTimesBetRaise, couldntRaise);
        addTimesGlobal(getStatPassivityFactorPostflop(context), nbTimesCall, couldntRaise);
    }
    
    public void addTimesAgressionFactorPostflopPosition(PokerVariables.Position position, int nbTimesBetRaise,
                                                        int nbTimesCall, StreetContext context, int couldntRaise) {
        
        addPosition(position, getStatAgressionFactorPostflop(context), nbTimesBetRaise, couldntRaise);
        addPosition(position, getStatPassivityFactorPostflop(context), nbTimesCall, couldntRaise);        
    }
    
    public void addTimesAgressionFactorPostflopZone(int zone, int nbTimesBetRaise, int nbTimesCall, StreetContext context,
                                                    int couldntRaise) { 
        addZone(zone, getStatAgressionFactorPostflop(context), nbTimesBetRaise, couldntRaise);
        addZone(zone, getStatPassivityFactorPostflop(context), nbTimesCall, couldntRaise);        
    }
    
    public void addTimesAgressionFactorPostflopZonePosition(int zone, PokerVariables.Position position,
                                                            int nbTimesBetRaise, int nbTimesCall, StreetContext context,
                                                            int couldntRaise) {
        addZonePosition(zone, position, getStatAgressionFactorPostflop(context), nbTimesBetRaise, couldntRaise);
        addZonePosition(zone, position, getStatPassivityFactorPostflop(context), nbTimesCall, couldntRaise);        
    }
    /**
     * Flop version of the context mapping. A context not listed falls back to the raise variant.
     */
    public Statistic getStatAgressionFlop(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_R_Flop;
            case CONTEXT_3BET_PLUS: return Statistic.AF_3B_Flop;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_CIP_Flop;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_C3IP_Flop;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_COOP_Flop;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_C3OOP_Flop;
            case CONTEXT_NO_RAISERS: return Statistic.AF_NR_Flop;
            default: return Statistic.AF_R_Flop;
        }
    }
    
    public Statistic getStatAgressionFactorFlop(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_factor_R_Flop;
            case CONTEXT_3BET_PLUS: return Statistic.AF_factor_3B_Flop;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_factor_CIP_Flop;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_factor_C3IP_Flop;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_factor_COOP_Flop;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_factor_C3OOP_Flop;
            case CONTEXT_NO_RAISERS: return Statistic.AF_factor_NR_Flop;
            default: return Statistic.AF_R_Flop;
        }
    }
    
    /**
     * Flop call, check or fold counter for each context. A context not listed falls back to the
     * raise variant.
     */
    public Statistic getStatPassivityFlop(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_R_Flop_NotDone;
            case CONTEXT_3BET_PLUS: return Statistic.AF_3B_Flop_NotDone;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_CIP_Flop_NotDone;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_C3IP_Flop_NotDone;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_COOP_Flop_NotDone;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_C3OOP_Flop_NotDone;
            case CONTEXT_NO_RAISERS: return Statistic.AF_NR_Flop_NotDone;
            default: return Statistic.AF_R_Flop_NotDone;
        }
    }
    
    public Statistic getStatPassivityFactorFlop(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_factor_R_Flop_NotDone;
            case CONTEXT_3BET_PLUS: return Statistic.AF_factor_3B_Flop_NotDone;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_factor_CIP_Flop_NotDone;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_factor_C3IP_Flop_NotDone;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_factor_COOP_Flop_NotDone;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_factor_C3OOP_Flop_NotDone;
            case CONTEXT_NO_RAISERS: return Statistic.AF_factor_NR_Flop_NotDone;
            default: return Statistic.AF_factor_R_Flop_NotDone;
        }
    }
    
    /**
     * Updates the global flop aggression pair. The Position, Zone and ZonePosition variants below
     * do the same for the other views.
     */
    public void addTimesAgressionFlop(int nbTimesBetRaise, int nbTimesCallCheckFold, StreetContext context,
                                      int couldntRaise) {
        addTimesGlobal(getStatAgressionFlop(context), nbTimesBetRaise, couldntRaise);
        addTimesGlobal(getStatPassivityFlop(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionFlopPosition(PokerVariables.Position position, int nbTimesBetRaise,
                                              int nbTimesCallCheckFold, StreetContext context, int couldntRaise) {
        addPosition(position, getStatAgressionFlop(context), nbTimesBetRaise, couldntRaise);
        addPosition(position, getStatPassivityFlop(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionFlopZone(int zone, int nbTimesBetRaise, int nbTimesCallCheckFold, StreetContext context,
                                          int couldntRaise) {
        addZone(zone, getStatAgressionFlop(context), nbTimesBetRaise, couldntRaise);
        addZone(zone, getStatPassivityFlop(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionFlopZonePosition(int zone, PokerVariables.Position position, int nbTimesBetRaise,
                                                  int nbTimesCallCheckFold, StreetContext context, int couldntRaise) {
        addZonePosition(zone, position, getStatAgressionFlop(context), nbTimesBetRaise, couldntRaise);
        addZonePosition(zone, position, getStatPassivityFlop(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    /**
     * Global flop factor pair: bet or raise times on one counter and call times on its NotDone
     * counterpart.
     */
    public void addTimesAgressionFactorFlop(int nbTimesBetRaise, int nbTimesCall, StreetContext context,
                                            int couldntRaise) {    
        addTimesGlobal(getStatAgressionFactorFlop(context), nbTimesBetRaise, couldntRaise);
        addTimesGlobal(getStatPassivityFactorFlop(context), nbTimesCall, couldntRaise);
    }
    
    public void addTimesAgressionFactorFlopPosition(PokerVariables.Position position, int nbTimesBetRaise,
                                                    int nbTimesCall, StreetContext context, int couldntRaise) {
        addPosition(position, getStatAgressionFactorFlop(context), nbTimesBetRaise, couldntRaise);
        addPosition(position, getStatPassivityFactorFlop(context), nbTimesCall, couldntRaise);        
    }
    
    public void addTimesAgressionFactorFlopZone(int zone, int nbTimesBetRaise, int nbTimesCall, StreetContext context,
                                                int couldntRaise) {
        addZone(zone, getStatAgressionFactorFlop(context), nbTimesBetRaise, couldntRaise);
        addZone(zone, getStatPassivityFactorFlop(context), nbTimesCall, couldntRaise);        
    }
    
    public void addTimesAgressionFactorFlopZonePosition(int zone, PokerVariables.Position position, int nbTimesBetRaise,
                                                        int nbTimesCall, StreetContext context, int couldntRaise) {
        addZonePosition(zone, position, getStatAgressionFactorFlop(context), nbTimesBetRaise, couldntRaise);
        addZonePosition(zone, position, getStatPassivityFactorFlop(context), nbTimesCall, couldntRaise);        
    }
    /**
     * Turn version of the context mapping. A context not listed falls back to the raise variant.
     */
    public Statistic getStatAgressionTurn(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_R_Turn;
            case CONTEXT_3BET_PLUS: return Statistic.AF_3B_Turn;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_CIP_Turn;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_C3IP_Turn;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_COOP_Turn;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_C3OOP_Turn;
            case CONTEXT_NO_RAISERS: return Statistic.AF_NR_Turn;
            default: return Statistic.AF_R_Turn;
        }
    }
    
    public Statistic getStatAgressionFactorTurn(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_factor_R_Turn;
            case CONTEXT_3BET_PLUS: return Statistic.AF_factor_3B_Turn;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_factor_CIP_Turn;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_factor_C3IP_Turn;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_factor_COOP_Turn;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_factor_C3OOP_Turn;
            case CONTEXT_NO_RAISERS: return Statistic.AF_factor_NR_Turn;
            default: return Statistic.AF_factor_R_Turn;
        }
    }
    
    /**
     * Turn call, check or fold counter for each context. A context not listed falls back to the
     * raise variant.
     */
    public Statistic getStatPassivityTurn(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_R_Turn_NotDone;
            case CONTEXT_3BET_PLUS: return Statistic.AF_3B_Turn_NotDone;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_CIP_Turn_NotDone;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_C3IP_Turn_NotDone;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_COOP_Turn_NotDone;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_C3OOP_Turn_NotDone;
            case CONTEXT_NO_RAISERS: return Statistic.AF_NR_Turn_NotDone;
            default: return Statistic.AF_R_Turn_NotDone;
        }
    }
    
    public Statistic getStatPassivityFactorTurn(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_factor_R_Turn_NotDone;
            case CONTEXT_3BET_PLUS: return Statistic.AF_factor_3B_Turn_NotDone;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_factor_CIP_Turn_NotDone;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_factor_C3IP_Turn_NotDone;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_factor_COOP_Turn_NotDone;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_factor_C3OOP_Turn_NotDone;
            case CONTEXT_NO_RAISERS: return Statistic.AF_factor_NR_Turn_NotDone;
            default: return Statistic.AF_factor_R_Turn_NotDone;
        }
    }
    
    /**
     * Updates the global turn aggression pair. The variants below write the same pair into the
     * position, zone and zone-position views.
     */
    public void addTimesAgressionTurn(int nbTimesBetRaise, int nbTimesCallCheckFold, StreetContext context,
                                      int couldntRaise) {
        addTimesGlobal(getStatAgressionTurn(context), nbTimesBetRaise, couldntRaise);
        addTimesGlobal(getStatPassivityTurn(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionTurnPosition(PokerVariables.Position position, int nbTimesBetRaise,
                                              int nbTimesCallCheckFold, StreetContext context, int couldntRaise) {
        addPosition(position, getStatAgressionTurn(context), nbTimesBetRaise, couldntRaise);
        addPosition(position, getStatPassivityTurn(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionTurnZone(int zone, int nbTimesBetRaise, int nbTimesCallCheckFold,
                                          StreetContext context, int couldntRaise) {
        addZone(zone, getStatAgressionTurn(context), nbTimesBetRaise, couldntRaise);
        addZone(zone, getStatPassivityTurn(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionTurnZonePosition(int zone, PokerVariables.Position position, int nbTimesBetRaise,
                                                  int nbTimesCallCheckFold, StreetContext context,
                                                  int couldntRaise) {
        addZonePosition(zone, position, getStatAgressionTurn(context), nbTimesBetRaise, couldntRaise);
        addZonePosition(zone, position, getStatPassivityTurn(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    /**
     * Global turn factor pair: bet or raise times on one counter and call times on its NotDone
     * counterpart.
     */
    public void addTimesAgressionFactorTurn(int nbTimesBetRaise, int nbTimesCall, StreetContext context,
                                            int couldntRaise) {    
        addTimesGlobal(getStatAgressionFactorTurn(context), nbTimesBetRaise, couldntRaise);
        addTimesGlobal(getStatPassivityFactorTurn(context), nbTimesCall, couldntRaise);
    }
    
    public void addTimesAgressionFactorTurnPosition(PokerVariables.Position position, int nbTimesBetRaise,
                                                    int nbTimesCall, StreetContext context, int couldntRaise) {
        addPosition(position, getStatAgressionFactorTurn(context), nbTimesBetRaise, couldntRaise);
        addPosition(position, getStatPassivityFactorTurn(context), nbTimesCall, couldntRaise);        
    }
    
    public void addTimesAgressionFactorTurnZone(int zone, int nbTimesBetRaise, int nbTimesCall, StreetContext context,
                                                int couldntRaise) {
        addZone(zone, getStatAgressionFactorTurn(context), nbTimesBetRaise, couldntRaise);
        addZone(zone, getStatPassivityFactorTurn(context), nbTimesCall, couldntRaise);        
    }
    
    public void addTimesAgressionFactorTurnZonePosition(int zone, PokerVariables.Position position, int nbTimesBetRaise,
                                                        int nbTimesCall, StreetContext context, int couldntRaise) {
        addZonePosition(zone, position, getStatAgressionFactorTurn(context), nbTimesBetRaise, couldntRaise);
        addZonePosition(zone, position, getStatPassivityFactorTurn(context), nbTimesCall, couldntRaise);        
    }
    /**
     * River version of the context mapping. A context not listed falls back to the raise variant.
     */
    public Statistic getStatAgressionRiver(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_R_River;
            case CONTEXT_3BET_PLUS: return Statistic.AF_3B_River;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_CIP_River;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_C3IP_River;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_COOP_River;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_C3OOP_River;
            case CONTEXT_NO_RAISERS: return Statistic.AF_NR_River;
            default: return Statistic.AF_R_River;
        }
    }
    
    public Statistic getStatAgressionFactorRiver(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_factor_R_River;
            case CONTEXT_3BET_PLUS: return Statistic.AF_factor_3B_River;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_factor_CIP_River;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_factor_C3IP_River;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_factor_COOP_River;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_factor_C3OOP_River;
            case CONTEXT_NO_RAISERS: return Statistic.AF_factor_NR_River;
            default: return Statistic.AF_factor_R_River;
        }
    }
    
    /**
     * River call, check or fold counter for each context. A context not listed falls back to the
     * raise variant.
     */
    public Statistic getStatPassivityRiver(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_R_River_NotDone;
            case CONTEXT_3BET_PLUS: return Statistic.AF_3B_River_NotDone;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_CIP_River_NotDone;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_C3IP_River_NotDone;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_COOP_River_NotDone;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_C3OOP_River_NotDone;
            case CONTEXT_NO_RAISERS: return Statistic.AF_NR_River_NotDone;
            default: return Statistic.AF_R_River_NotDone;
        }
    }
    
    public Statistic getStatPassivityFactorRiver(StreetContext context) {
        switch (context) {
            case CONTEXT_RAISE: return Statistic.AF_factor_R_River_NotDone;
            case CONTEXT_3BET_PLUS: return Statistic.AF_factor_3B_River_NotDone;
            case CONTEXT_CALL_RAISE_IN_POSITION: return Statistic.AF_factor_CIP_River_NotDone;
            case CONTEXT_CALL_3BET_IN_POSITION: return Statistic.AF_factor_C3IP_River_NotDone;
            case CONTEXT_CALL_RAISE_OUT_OF_POSITION: return Statistic.AF_factor_COOP_River_NotDone;
            case CONTEXT_CALL_3BET_OUT_OF_POSITION: return Statistic.AF_factor_C3OOP_River_NotDone;
            case CONTEXT_NO_RAISERS: return Statistic.AF_factor_NR_River_NotDone;
            default: return Statistic.AF_factor_R_River_NotDone;
        }
    }
    
    /**
     * Updates the global river aggression pair. The variants below write the same pair into the
     * position, zone and zone-position views.
     */
    public void addTimesAgressionRiver(int nbTimesBetRaise, int nbTimesCallCheckFold, StreetContext context,
                                       int couldntRaise) {
        addTimesGlobal(getStatAgressionRiver(context), nbTimesBetRaise, couldntRaise);
        addTimesGlobal(getStatPassivityRiver(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionRiverPosition(PokerVariables.Position position, int nbTimesBetRaise,
                                               int nbTimesCallCheckFold, StreetContext context, int couldntRaise) {
        addPosition(position, getStatAgressionRiver(context), nbTimesBetRaise, couldntRaise);
        addPosition(position, getStatPassivityRiver(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionRiverZone(int zone, int nbTimesBetRaise, int nbTimesCallCheckFold,
                                           StreetContext context, int couldntRaise) {
        addZone(zone, getStatAgressionRiver(context), nbTimesBetRaise, couldntRaise);
        addZone(zone, getStatPassivityRiver(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    public void addTimesAgressionRiverZonePosition(int zone, PokerVariables.Position position, int nbTimesBetRaise,
                                                   int nbTimesCallCheckFold, StreetContext context, int couldntRaise) {
        addZonePosition(zone, position, getStatAgressionRiver(context), nbTimesBetRaise, couldntRaise);
        addZonePosition(zone, position, getStatPassivityRiver(context), nbTimesCallCheckFold, couldntRaise);        
    }
    
    /**
     * Global river factor pair: bet or raise times on one counter and call times on its NotDone
     * counterpart.
     */
    public void addTimesAgressionFactorRiver(int nbTimesBetRaise, int nbTimesCall, StreetContext context,
                                             int couldntRaise) {    
        addTimesGlobal(getStatAgressionFactorRiver(context), nbTimesBetRaise, couldntRaise);
        addTimesGlobal(getStatPassivityFactorRiver(context), nbTimesCall, couldntRaise);
    }
    
    public void addTimesAgressionFactorRiverPosition(PokerVariables.Position position, int nbTimesBetRaise,
                                                     int nbTimesCall, StreetContext context, int couldntRaise) {
        addPosition(position, getStatAgressionFactorRiver(context), nbTimesBetRaise, couldntRaise);
        addPosition(position, getStatPassivityFactorRiver(context), nbTimesCall, couldntRaise);        
    }
    
    public void addTimesAgressionFactorRiverZone(int zone, int nbTimesBetRaise, int nbTimesCall, StreetContext context,
                                                 int couldntRaise) { 
        addZone(zone, getStatAgressionFactorRiver(context), nbTimesBetRaise, couldntRaise);
        addZone(zone, getStatPassivityFactorRiver(context), nbTimesCall, couldntRaise);        
    }
    
    public void addTimesAgressionFactorRiverZonePosition(int zone, PokerVariables.Position position,
                                                         int nbTimesBetRaise, int nbTimesCall, StreetContext context, int couldntRaise) {
        addZonePosition(zone, position, getStatAgressionFactorRiver(context), nbTimesBetRaise, couldntRaise);
        addZonePosition(zone, position, getStatPassivityFactorRiver(context), nbTimesCall, couldntRaise);        
    }

    @JsonIgnore
    public StatisticMethod getMethodHero() {
        if (getOverrideMethod() != StatisticMethod.HUD_STATISTICS_METHOD_EMPTY)
            return getOverrideMethod();
        return getFilterNode().getMethodHero();
    }

    /**
     * Writes to the filter node, not to the override, so a set override still hides this value
     * from getMethodHero.
     */
    public void setMethodHero(StatisticMethod aMethod) {
        getFilterNode().setMethodHero(aMethod);
    }

    /**
     * Same precedence as getMethodHero: a single override, when set, stands for both the hero and
     * the opponents.
     */
    @JsonIgnore
    public StatisticMethod getMethodOpponents() {
        if (getOverrideMethod() != StatisticMethod.HUD_STATISTICS_METHOD_EMPTY)
            return getOverrideMethod();
        return this.getFilterNode().getMethodOpponents();
    }

    public void setMethodOpponents(StatisticMethod anOpponentMethod) {
        getFilterNode().setMethodOpponents(anOpponentMethod);
    }

    /**
     * Returns the filter node's hand limit for top-level summaries. Any exception on the way, such
     * as a missing data configuration, gives 0.
     */
    @JsonIgnore
    public int getNbHandsMax() {
        // Child result summaries report 0 without touching the filter node.
        if (resultsWhere != null) return 0;
        try {
            return getFilterNode().getNbHandsMax();
        }
        catch (Exception e) {
            // Every failure is turned into 0, the same value result summaries report.
            return 0;
        }
    }

    @JsonIgnore
    public DataConfiguration getDataConfiguration() {
        return dataConfiguration;
    }

    public void setDataConfiguration(DataConfiguration aConfig) {
        dataConfiguration = aConfig;
    }

    /**
     * Net big blinds per 100 hands under the same filters. For example, 50 BB over 200 hands gives
     * 50 × 100 / 200 = 25. A zero hand count returns 0 instead of dividing by zero.
     */
    public float getBb100(StatisticConfiguration statisticConfiguration) {
        if (getNbHands(statisticConfiguration) == 0) return 0f;
        return(
                getNetBB(statisticConfiguration)
                        * 100f / getNbHands(statisticConfiguration));
    }

    /**
     * EV big blinds per 100 filtered hands, with the same zero-hands guard as getBb100.
     */
    public float getBb100EV(StatisticConfiguration statisticConfiguration) {
        if (getNbHands(statisticConfiguration) == 0) return 0f;
        return(
                getEvBB(statisticConfiguration)
                        * 100f / getNbHands(statisticConfiguration));
    }

    /**
     * Showdown big blinds per 100 showdown hands. It returns 0 when no showdown hand matches the
     * filters.
     */
    public float getBb100SD(StatisticConfiguration statisticConfiguration) {
        if (getNbHandsSD(statisticConfiguration) == 0) return 0f;
        return(
                getSdBB(statisticConfiguration)
                        * 100f /  getNbHandsSD(statisticConfiguration));
    }

    /**
     * Divides by the hands without a showdown, total minus showdown. For example, 1000 hands with
     * 250 showdowns gives a divisor of 750. An equal count returns 0.
     */
    public float getBb100WSD(StatisticConfiguration statisticConfiguration) {
        if (getNbHands(statisticConfiguration) - getNbHandsSD(statisticConfiguration) == 0) return 0f;
        return(
                getWsdBB(statisticConfiguration)
                        * 100f / (getNbHands(statisticConfiguration) - getNbHandsSD(statisticConfiguration)));
    }

    /**
     * Hero big blinds per 100 filtered hands, with the same zero-hands guard as getBb100.
     */
    public float getBb100Hero(StatisticConfiguration statisticConfiguration) {
        if (getNbHands(statisticConfiguration) == 0) return 0f;
        return(
                getHeroBB(statisticConfiguration)
                        * 100f / getNbHands(statisticConfiguration));
    }

    /**
     * Works on a copy with the statistic forced to nbhandsSD and returns the "times" count from
     * getPercentage, so all filters apply.
     */
    public int getNbHandsSD(StatisticConfiguration statisticConfiguration) {
        var percentage = getPercentage(
                new StatisticConfiguration(statisticConfiguration).setStatistic(Statistic.nbhandsSD)
        );
        return percentage.getNbTimes();
    }

    public StatisticMethod getOverrideMethod() {
        return overrideMethod;
    }

    public void setOverrideMethod(StatisticMethod overrideMethod) {
        this.overrideMethod = overrideMethod;
    }

    /**
     * Reaches the filter node through the data configuration. Callers that do not catch exceptions
     * need setDataConfiguration to have been called first.
     */
    @JsonIgnore
    public FilterNode getFilterNode() {
        return getDataConfiguration().getHelper();
    }

    /**
     * The default is HERO until a caller changes it. newResultSummary copies the current value
     * into child summaries.
     */
    public StatisticViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(StatisticViewMode viewMode) {
        this.viewMode = viewMode;
    }
}
