/*
 * Holds one player's row data for a table: identity (id, pseudo, sid), flags, chip and money
 * totals, notes, hand and game counts, last play time and an optional FilterNode. Beyond plain
 * accessors, hasNotes, getIcon and equals compute something, with equals matching on a positive id
 * or on pseudo plus sid. The class extends TableContent but keeps its own id field, so getId and
 * setId here replace the inherited accessors and the superclass id field is left untouched.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.server.filter.common.FilterNode;

import java.sql.Timestamp;

import javax.swing.ImageIcon;

public class SimplePokerPlayer extends TableContent
{
    private int id;

    /**
     * Starts as an empty string rather than null, since equals calls getPseudo().equals on the
     * other player.
     */
    private String pseudo = "";

    private boolean bookmark = false;

    private int sid;

    private int category;

    private boolean perso = false;

    private float netChips = 0F;

    private float amountNet = 0F;

    private float netChipsEV = 0F;

    private String notes = "";

    private boolean used = false;

    private int sessionType = 0;

    private int nbHands = 0;

    private int nbGames = 0;

    /**
     * Defaults to the epoch through new Timestamp(0), so getDatePlayed returns a value even when
     * it was never set.
     */
    private Timestamp datePlayed = new Timestamp(0);

    private boolean onHuds = false;

    private float sortValue;

    private FilterNode filterNode;

    private boolean hero = false;

    /**
     * Sets only the id; pseudo stays empty, sid stays 0 and filterNode stays null.
     */
    public SimplePokerPlayer(int id)
    {
        this.id = id;
    }

    public SimplePokerPlayer(int id, FilterNode filterNode)
    {
        this.id = id;
        this.filterNode = filterNode;
    }

    /**
     * Leaves filterNode null and category 0.
     */
    public SimplePokerPlayer(int id, String pseudo, boolean perso, int sid)
    {
        this.id = id;
        this.pseudo = pseudo;
        this.sid = sid;
        this.perso = perso;
    }

    public int getNbHands()
    {
        return nbHands;
    }

    public void setNbHands(int nbHands)
    {
        this.nbHands = nbHands;
    }

    public int getNbGames()
    {
        return nbGames;
    }

    public void setNbGames(int nbGames)
    {
        this.nbGames = nbGames;
    }

    public Timestamp getDatePlayed()
    {
        return datePlayed;
    }

    public void setDatePlayed(Timestamp datePlayed)
    {
        this.datePlayed = datePlayed;
    }

    public int getSessionType()
    {
        return sessionType;
    }

    public void setSessionType(int sessionType)
    {
        this.sessionType = sessionType;
    }

    public String getNotes()
    {
        return notes;
    }

    /**
     * Gives false for both null and empty notes; any non-empty string, even one of only spaces,
     * counts as notes.
     */
    public boolean hasNotes()
    {
        return getNotes() != null && getNotes().length() > 0;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public boolean isUsed()
    {
        return used;
    }

    public void setUsed(boolean used)
    {
        this.used = used;
    }

    public void setNetChipsEV(float netChipsEV)
    {
        this.netChipsEV = netChipsEV;
    }

    public float getNetChipsEV()
    {
        return netChipsEV;
    }

    public boolean isPerso()
    {
        return perso;
    }

    public void setPerso(boolean perso)
    {
        this.perso = perso;
    }

    public float getNetChips()
    {
        return netChips;
    }

    public void setNetChips(float netChips)
    {
        this.netChips = netChips;
    }

    public float getAmountNet()
    {
        return amountNet;
    }

    public void setAmountNet(float amountNet)
    {
        this.amountNet = amountNet;
    }

    /**
     * Overrides TableContent.getId and reads this class's private id, not the inherited protected
     * one.
     */
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getPseudo()
    {
        return pseudo;
    }

    public void setPseudo(String pseudo)
    {
        this.pseudo = pseudo;
    }

    public int getSid()
    {
        return sid;
    }

    public void setSid(int sid)
    {
        this.sid = sid;
    }

    public int getCategory()
    {
        return category;
    }

    public void setCategory(int category)
    {
        this.category = category;
    }

    /**
     * Builds a classpath image path from the site id, so sid 3 asks XImageIcon for
     * /images/sites/icons/3.png; a negative sid returns null without a lookup.
     */
    public ImageIcon getIcon()
    {
        if (getSid() >= 0)
        {
            ImageIcon icon = XImageIcon.getIcon(new String("/images/sites/icons/" + getSid() + ".png"));
            return icon;
        }
        return null;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this != null && o != null && o instanceof SimplePokerPlayer)
        {
            SimplePokerPlayer player2 = (SimplePokerPlayer) o;
            // Either rule is enough: equal ids greater than 0, or the same pseudo and the same
            // sid. For example, ids 5 and 5 match even with different pseudos, while ids 0 and 0
            // never match by id and fall back to pseudo and sid.
            if ((getId() > 0 && getId() == player2.getId()) || (player2.getPseudo().equals(getPseudo()) && player2.getSid() == getSid()))
            {
                return true;
            }
            return false;
        }
        return false;
    }

    public FilterNode getFilterNode()
    {
        return filterNode;
    }

    public void setFilterNode(FilterNode filterNode)
    {
        this.filterNode = filterNode;
    }

    public float getSortValue()
    {
        return sortValue;
    }

    public void setSortValue(float sortValue)
    {
        this.sortValue = sortValue;
    }

    public boolean isOnHuds()
    {
        return onHuds;
    }

    public void setOnHuds(boolean onHuds)
    {
        this.onHuds = onHuds;
    }

    public boolean isBookmark()
    {
        return bookmark;
    }

    public void setBookmark(boolean bookmark)
    {
        this.bookmark = bookmark;
    }

    public boolean isHero()
    {
        return hero;
    }

    public void setHero(boolean hero)
    {
        this.hero = hero;
    }

}
