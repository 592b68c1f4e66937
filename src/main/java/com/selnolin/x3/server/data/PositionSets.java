/*
 * Scans FILTERS rows, NAVIGATION rows and PREFERENCES search values for position sets, written
 * either as positions= / vilain_positions= lines or as positions_exc attributes of element tags.
 * Sets whose part inside FIRST..LAST is exactly 3,4,5, or exactly 6,7 together with HJ, are
 * rewritten. Other sets holding only part of that range are recorded as to check and left as is.
 * run writes FILTERS and NAVIGATION rows itself but only collects rewritten preferences in
 * Result.searches. notice turns the recorded Found entries into a localized message, which
 * setPendingNotice and takeNotice hand over once.
 */
package com.selnolin.x3.server.data;

import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.DbUtils;

public final class PositionSets
{  // converting the stored "early" and "middle" position sets
  public static final String KEY = "convertPositionSetsV2_708";
  static final int KIND_FILTER = 1;     // FILTERS, other tabs
  static final int KIND_HUD = 2;        // FILTERS, hud tab
  static final int KIND_PROFILE = 3;    // FILTERS, player profile tab
  static final int KIND_SIGNET = 4;     // NAVIGATION > filters
  static final int KIND_SEARCH = 5;     // PREFERENCES > globaltab.*.search
  private static final int FIRST = PokerVariables.Position.UTG.getId();
  private static final int LAST = PokerVariables.Position.UTG_PLUS_4.getId();
  private static final int UTG_PLUS_3 = PokerVariables.Position.UTG_PLUS_3.getId();
  private static final int HJ = PokerVariables.Position.HIJACK.getId();
  private static final Set<Integer> OLD_EARLY = new TreeSet<>(Arrays.asList(3, 4, 5));
  private static final Set<Integer> OLD_MIDDLE = new TreeSet<>(Arrays.asList(6, 7));
  static final int MODEL_NONE = 0;
  static final int MODEL_CASH_EARLY = 1;    // cash filter named after the early positions
  static final int MODEL_CASH_MIDDLE = 2;   // cash filter named after the middle positions
  private static final Set<String> CASH_EARLY_NAMES = new TreeSet<>(Arrays.asList("Position : Early", "Posición: Early", "Posizione : Early", "Posição: Inicial"));
  private static final Set<String> CASH_MIDDLE_NAMES = new TreeSet<>(Arrays.asList("Position : Middle", "Posición: Middle", "Posizione : Middle", "Posição: Meio"));
  private static final Pattern ELEMENT = Pattern.compile("<element\\s[^>]*>");
  private static final Pattern EXCLUDED = Pattern.compile("\\spositions_exc=\"([0-9_]*)\"");
  private static final Pattern STAT_ID = Pattern.compile("\\sid=\"([0-9]+)\"");
  private static final Pattern STAT_NAME = Pattern.compile("\\sname=\"([^\"]*)\"");
  /**
   * Holds at most one notice between setPendingNotice and takeNotice; volatile makes a value set
   * on one thread visible to another.
   */
  private static volatile String pendingNotice;

  private PositionSets()
  {
  }

  /**
   * One position set met while scanning: its place (kind and row name), whether it came from
   * vilain_positions, the statistic of an info element, and whether it was rewritten or left to
   * check.
   */
  static final class Found
  {
    final int kind;
    final String name;
    final boolean vilain; // found in vilain_positions
    final int stat; // the statistic id of a positions_exc info, else zero
    final String statName;
    final boolean converted;

    Found(int kind, String name, boolean vilain, int stat, String statName, boolean converted)
    {
      this.kind = kind;
      this.name = name;
      this.vilain = vilain;
      this.stat = stat;
      this.statName = statName;
      this.converted = converted;
    }
  }

  /**
   * found is filled by convertText during run, and the two set counters are tallied from it only
   * at the end of run.
   */
  public static final class Result
  {
    final List<Found> found = new ArrayList<>();
    public final Map<String, String> searches = new LinkedHashMap<>(); // the rewritten preferences, by name
    public int rowsWritten;
    public int setsConverted;
    public int setsToCheck; // the sets that split the block, left as is
  }

  static SortedSet<Integer> convertKept(Set<Integer> kept)
  {
    return convertKept(kept, MODEL_NONE);
  }

  /**
   * Only ids within FIRST..LAST decide the case, and ids outside that range are copied unchanged.
   * For the early block it adds UTG_PLUS_3, plus LAST under MODEL_CASH_EARLY. For the middle block
   * with HJ it removes UTG_PLUS_3, plus LAST under MODEL_CASH_MIDDLE. null means no conversion
   * applies.
   */
  static SortedSet<Integer> convertKept(Set<Integer> kept, int model)
  {
    SortedSet<Integer> block = block(kept);
    if (block.equals(OLD_EARLY))
    {
      SortedSet<Integer> moved = new TreeSet<>(kept);
      moved.add(UTG_PLUS_3);
      if (model == MODEL_CASH_EARLY)
      {
        moved.add(LAST);
      }
      return moved;
    }
    if (block.equals(OLD_MIDDLE) && kept.contains(HJ))
    {
      SortedSet<Integer> moved = new TreeSet<>(kept);
      moved.remove(UTG_PLUS_3);
      if (model == MODEL_CASH_MIDDLE)
      {
        moved.remove(LAST);
      }
      return moved;
    }
    return null;
  }

  /**
   * Only tab 3 filters whose trimmed name equals one of the listed names get a cash model. Any
   * other tab, name or null name gives MODEL_NONE.
   */
  static int cashModel(int tab, String name)
  {
    if (tab == 3 && name != null)
    {
      String trimmed = name.trim();
      return CASH_EARLY_NAMES.contains(trimmed) ? MODEL_CASH_EARLY : (CASH_MIDDLE_NAMES.contains(trimmed) ? MODEL_CASH_MIDDLE : MODEL_NONE);
    }
    return MODEL_NONE;
  }

  /**
   * True when the set holds some but not all ids of FIRST..LAST, which assumes those ids are
   * contiguous. If the range holds five ids, a set with two of them splits it, while one with none
   * or all five does not.
   */
  static boolean splitsBlock(Set<Integer> kept)
  {
    int size = block(kept).size();
    return size > 0 && size < LAST - FIRST + 1;
  }

  private static SortedSet<Integer> block(Set<Integer> ids)
  {
    SortedSet<Integer> block = new TreeSet<>();
    for (Integer id : ids)
    {
      if (id >= FIRST && id <= LAST)
      {
        block.add(id);
      }
    }
    return block;
  }

  /**
   * Blank entries are skipped, so "3,,4" gives {3,4} and an empty list gives an empty set. Any
   * non-numeric entry makes the whole result null, which callers treat as leave as is.
   */
  static SortedSet<Integer> parseIds(String list, String separator)
  {
    SortedSet<Integer> ids = new TreeSet<>();
    for (String id : list.split(separator))
    {
      if (!id.trim().isEmpty())
      {
        try
        {
          ids.add(Integer.valueOf(id.trim()));
        }
        catch (NumberFormatException e)
        {
          return null;
        }
      }
    }
    return ids;
  }

  static String convertText(String text, boolean convert, int kind, String name, List<Found> found, List<String> log)
  {
    return convertText(text, convert, kind, name, MODEL_NONE, found, log);
  }

  static String convertText(String text, boolean convert, int kind, String name, int model, List<Found> found, List<String> log)
  {
    // The -1 limit keeps trailing empty strings, so rejoining with "\n" restores trailing newlines
    // exactly.
    String[] lines = text.split("\n", -1);
    boolean changed = false;

    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      int equals = line.indexOf('=');
      // A line without '=' uses the whole line as key. A bare "positions" line then parses
      // "positions" as the list, gets null and is skipped.
      String key = (equals < 0 ? line : line.substring(0, equals));

      if (key.equals("positions") || key.equals("vilain_positions"))
      {
        boolean vilain = key.equals("vilain_positions");
        SortedSet<Integer> kept = parseIds(line.substring(equals + 1), ",");

        if (kept != null)
        {
          // vilain sets always use MODEL_NONE, so the cash model only widens or narrows the hero
          // positions line.
          SortedSet<Integer> moved = (convert ? convertKept(kept, vilain ? MODEL_NONE : model) : null);

          if (moved != null)
          {
            lines[i] = key + "=" + join(moved, ",", false);
            changed = true;
            found.add(new Found(kind, name, vilain, 0, null, true));
            log.add(line + " -> " + lines[i]);
          }
          else if (splitsBlock(kept))
          {
            found.add(new Found(kind, name, vilain, 0, null, false));
          }
        }
      }
      else if (line.indexOf("positions_exc=\"") >= 0) // info elements with excluded positions
      {
        String infos = convertInfos(line, convert, kind, name, found, log);
        // Reference comparison is enough because convertInfos returns its argument itself when
        // nothing was converted.
        if (infos != line)
        {
          lines[i] = infos;
          changed = true;
        }
      }
    }

    // Returning the same instance lets run and write detect "no change" with == and skip the row.
    if (!changed)
    {
      return text;
    }

    StringBuilder converted = new StringBuilder();
    for (int i = 0; i < lines.length; i++)
    {
      converted.append(i == 0 ? "" : "\n").append(lines[i]);
    }

    return converted.toString();
  }

  /**
   * For each element tag with a parsable positions_exc, the kept set is every position not
   * excluded. It goes through convertKept without a cash model. The new exclusion list keeps the
   * old excluded ids outside SMALL_BLIND..BUTTON and adds every position the converted set lacks.
   * Tags without the attribute or with a bad list get no appendReplacement, so appendTail copies
   * them unchanged.
   */
  private static String convertInfos(String xml, boolean convert, int kind, String name, List<Found> found, List<String> log)
  {
    Matcher element = ELEMENT.matcher(xml);
    StringBuffer converted = new StringBuffer();
    boolean changed = false;

    while (element.find())
    {
      String tag = element.group();
      Matcher excluded = EXCLUDED.matcher(tag);

      if (!excluded.find())
      {
        continue;
      }

      SortedSet<Integer> left = parseIds(excluded.group(1), "_");

      if (left == null)
      {
        continue;
      }

      SortedSet<Integer> kept = new TreeSet<>();
      for (PokerVariables.Position position : PokerVariables.Position.getPositions())
      {
        if (!left.contains(position.getId()))
        {
          kept.add(position.getId());
        }
      }

      Matcher id = STAT_ID.matcher(tag);
      // A tag without an id attribute records stat 0, which what and notice treat as not an info
      // statistic.
      int stat = (id.find() ? Integer.parseInt(id.group(1)) : 0);
      Matcher statName = STAT_NAME.matcher(tag);
      String label = (statName.find() ? unescape(statName.group(1)) : "");
      SortedSet<Integer> moved = (convert ? convertKept(kept) : null);

      if (moved != null)
      {
        // the excluded positions outside the small blind to button range are kept, the others come from the converted set
        SortedSet<Integer> nowLeft = new TreeSet<>();
        for (Integer position : left)
        {
          if (position.intValue() < PokerVariables.Position.SMALL_BLIND.getId() || position.intValue() > PokerVariables.Position.BUTTON.getId())
          {
            nowLeft.add(position);
          }
        }
        for (PokerVariables.Position position : PokerVariables.Position.getPositions())
        {
          if (!moved.contains(position.getId()))
          {
            nowLeft.add(position.getId());
          }
        }

        // The trailing separator gives the form "3_4_5_" rather than "3_4_5".
        String value = join(nowLeft, "_", true);
        String newTag = tag.substring(0, excluded.start(1)) + value + tag.substring(excluded.end(1));
        // quoteReplacement keeps any '$' or '\' in the tag literal instead of reading them as
        // group references.
        element.appendReplacement(converted, Matcher.quoteReplacement(newTag));
        changed = true;
        found.add(new Found(kind, name, false, stat, label, true));
        log.add("info " + stat + " " + "positions_exc" + " " + excluded.group(1) + " -> " + value);
      }
      else if (splitsBlock(kept))
      {
        found.add(new Found(kind, name, false, stat, label, false));
      }
    }

    if (!changed)
    {
      return xml;
    }
    element.appendTail(converted);

    return converted.toString();
  }

  /**
   * With trailing false, {3,4,5} gives "3,4,5". With trailing true and "_", it gives "3_4_5_". An
   * empty set gives "".
   */
  private static String join(Set<Integer> ids, String separator, boolean trailing)
  {
    StringBuilder text = new StringBuilder();
    for (Integer id : ids)
    {
      if (text.length() > 0 && !trailing)
      {
        text.append(separator);
      }
      text.append(id);
      if (trailing)
      {
        text.append(separator);
      }
    }
    return text.toString();
  }

  private static String unescape(String xml)
  {
    // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
    return xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
  }

  public static Result run(Connection conn, boolean convert) throws Exception
  {
    Result result = new Result();
    // The FILTERS pattern also matches positions_exc attributes, while NAVIGATION and PREFERENCES
    // are only read when a positions= line is present. Tab 6 maps to the HUD kind, 10 to the
    // profile kind, and any other tab to a plain filter.
    List<Object[]> rows = select(conn, "SELECT ID, TAB, NAME, FILTERS FROM FILTERS WHERE FILTERS LIKE '%positions%'");

    for (Object[] row : rows)
    {
      int tab = ((Number) row[1]).intValue();
      int kind = (tab == 6 ? KIND_HUD : (tab == 10 ? KIND_PROFILE : KIND_FILTER));
      write(conn, result, convert, "UPDATE FILTERS SET FILTERS=? WHERE ID=? AND FILTERS=?", "FILTERS", kind, cashModel(tab, (String) row[2]), row);
    }

    rows = select(conn, "SELECT ID, 0, NAME, FILTERS FROM NAVIGATION WHERE FILTERS LIKE '%positions=%'");

    for (Object[] row : rows)
    {
      write(conn, result, convert, "UPDATE NAVIGATION SET FILTERS=? WHERE ID=? AND FILTERS=?", "NAVIGATION", KIND_SIGNET, MODEL_NONE, row);
    }

    rows = select(conn, "SELECT ID, 0, NAME, VALUE FROM PREFERENCES WHERE NAME LIKE 'globaltab.%.search' AND VALUE LIKE '%positions=%'");

    for (Object[] row : rows)
    {
      List<String> log = new ArrayList<>();
      String before = (String) row[3];
      String after = convertText(before, convert, KIND_SEARCH, (String) row[2], result.found, log);
      // Preferences are not written here. The caller receives them in searches, keyed by
      // preference name.
      if (after != before)
      {
        result.searches.put((String) row[2], after);
        for (String set : log)
        {
          SelnolinUtils.error("POSITIONS v2-708 : PREFERENCES " + row[2] + " : " + set);
        }
      }
    }

    // Found entries are also added when convert is false, so setsToCheck is filled even in a dry
    // run.
    for (Found set : result.found)
    {
      if (set.converted)
      {
        result.setsConverted++;
      }
      else
      {
        result.setsToCheck++;
      }
    }

    return result;
  }

  /**
   * The UPDATE also matches the old text, so a row changed since it was read is not overwritten.
   * rowsWritten then gains 0, although the Found entries were already recorded. Log lines are
   * written only after the update ran.
   */
  private static void write(Connection conn, Result result, boolean convert, String sql, String table, int kind, int model, Object[] row) throws Exception
  {
    List<String> log = new ArrayList<>();
    String before = (String) row[3];
    String after = convertText(before, convert, kind, (String) row[2], model, result.found, log);
    if (after == before)
    {
      return;
    }

    PreparedStatement pstmt = conn.prepareStatement(sql);

    try
    {
      pstmt.setString(1, after);
      pstmt.setInt(2, ((Number) row[0]).intValue());
      pstmt.setString(3, before);
      result.rowsWritten += pstmt.executeUpdate();
    }
    finally
    {
      DbUtils.closeQuietly(pstmt);
    }

    for (String set : log)
    {
      SelnolinUtils.error("POSITIONS v2-708 : " + table + " " + row[0] + " (" + row[2] + ") : " + set);
    }
  }

  /**
   * Returns null when nothing was found. Otherwise it groups findings into converted and to-check
   * sections by place, in first-seen order, with each distinct label listed once. A plain
   * positions line adds no label, so only its place shows. The colors note is added only when a
   * converted set came from an info element with a statistic id.
   */
  public static String notice(Result result)
  {
    if (result.found.isEmpty())
    {
      return null;
    }

    Map<String, List<String>> converted = new LinkedHashMap<>();
    Map<String, List<String>> toCheck = new LinkedHashMap<>();
    boolean infoConverted = false;

    for (Found set : result.found)
    {
      String where = where(set);
      Map<String, List<String>> section = (set.converted ? converted : toCheck);
      if (!section.containsKey(where))
      {
        section.put(where, new ArrayList<>());
      }
      String what = what(set);
      if (!what.isEmpty() && !section.get(where).contains(what))
      {
        section.get(where).add(what);
      }
      infoConverted = infoConverted || (set.converted && set.stat > 0);
    }

    StringBuilder text = new StringBuilder(I18NManager.getMessage("positions.v2_708.intro"));

    if (!converted.isEmpty())
    {
      text.append("\n\n").append(I18NManager.getMessage("positions.v2_708.converted")
          .replace("[EARLY]", I18NManager.getMessage("filter.navigation.position.btn.family.-1"))
          .replace("[MIDDLE]", I18NManager.getMessage("filter.navigation.position.btn.family.-2")));
      append(text, converted);
      if (infoConverted)
      {
        text.append("\n").append(I18NManager.getMessage("positions.v2_708.colors"));
      }
    }

    if (!toCheck.isEmpty())
    {
      text.append("\n\n").append(I18NManager.getMessage("positions.v2_708.check"));
      append(text, toCheck);
    }

    return text.toString();
  }

  /**
   * Each place becomes a " - place : a, b" line, or just " - place" when it has no labels.
   */
  private static void append(StringBuilder text, Map<String, List<String>> section)
  {
    for (Map.Entry<String, List<String>> where : section.entrySet())
    {
      text.append("\n - ").append(where.getKey());
      for (int i = 0; i < where.getValue().size(); i++)
      {
        text.append(i == 0 ? " : " : ", ").append(where.getValue().get(i));
      }
    }
  }

  private static String where(Found set)
  {
    // A name that is itself a message key is shown translated. Search preferences ignore the name
    // and all share one heading.
    String name = (set.name == null ? "" : set.name);
    if (I18NManager.containsMessage(name))
    {
      name = I18NManager.getMessage(name);
    }

    switch (set.kind)
    {
      case KIND_HUD:
        return I18NManager.getMessage("positions.v2_708.hud").replace("[NAME]", name);
      case KIND_PROFILE:
        return I18NManager.getMessage("positions.v2_708.profile").replace("[NAME]", name);
      case KIND_SIGNET:
        return I18NManager.getMessage("positions.v2_708.signet").replace("[NAME]", name);
      case KIND_SEARCH:
        return I18NManager.getMessage("i18n_node.search");
      default:
        return I18NManager.getMessage("positions.v2_708.filter").replace("[NAME]", name);
    }
  }

  /**
   * vilain sets get the vilain label. Info sets use the name attribute when not empty, else the
   * "statistics.<id>" message. Plain position lines get "".
   */
  private static String what(Found set)
  {
    if (set.vilain)
    {
      return I18NManager.getMessage("positions.v2_708.vilain");
    }
    if (set.stat > 0)
    {
      if (set.statName != null && !set.statName.isEmpty())
      {
        return set.statName;
      }
      return I18NManager.getMessage("statistics." + set.stat);
    }

    return "";
  }

  public static void setPendingNotice(String notice)
  {
    pendingNotice = notice;
  }

  /**
   * Reading and then clearing means a notice is returned once. Later calls get null until a new
   * one is set.
   */
  public static String takeNotice()
  {
    String notice = pendingNotice;
    pendingNotice = null;
    return notice;
  }

  /**
   * The first two columns are read as objects and cast to Number by callers. NAVIGATION and
   * PREFERENCES select a literal 0 as the second column.
   */
  private static List<Object[]> select(Connection conn, String sql) throws Exception
  {
    List<Object[]> rows = new ArrayList<>();
    PreparedStatement pstmt = conn.prepareStatement(sql);
    ResultSet res = null;

    try
    {
      res = pstmt.executeQuery();
      while (res.next())
      {
        rows.add(new Object[] { res.getObject(1), res.getObject(2), res.getString(3), res.getString(4) });
      }
    }
    finally
    {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
    }

    return rows;
  }
}
