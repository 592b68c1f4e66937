/*
 * Base row object for table data, keeping ids, a sort id, a few state flags and an untyped user
 * object. Its text form, equality and hash all come from the sort id: toString zero-pads the
 * absolute sort id to six digits, getText returns that string, and equals and hashCode compare and
 * hash it. A subclass that overrides toString therefore changes equality and hashing as well.
 */
package com.selnolin.x3.common.poker;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.x3.common.GlobalVariables;

public class TableContent implements GlobalVariables
{
    protected int id = 0;

    protected long uniqueId = 0;

    protected int playerId = 0;

    protected int sortId = 0;

    protected boolean inited = false;

    protected int module = 0;

    protected boolean heroData = false;

    protected boolean newList = false;

    /**
     * Excluded from Jackson serialization, so it is not written out with the rest of the row.
     */
    @JsonIgnore
    protected Object userObject;

    public Object getUserObject()
    {
        return userObject;
    }

    public void setUserObject(Object userObject)
    {
        this.userObject = userObject;
    }

    public TableContent()
    {
        super();
    }

    public TableContent(int id)
    {
        super();

        setId(id);
    }

    /**
     * Sets inited on the first call; later calls find it already true and do nothing.
     */
    public void init()
    {
        if (!isInited())
        {
            setInited(true);
        }
    }

    public boolean isInited()
    {
        return inited;
    }

    public void setInited(boolean inited)
    {
        this.inited = inited;
    }

    public int getSortId()
    {
        return sortId;
    }

    public void setSortId(int sortId)
    {
        this.sortId = sortId;
    }

    @JsonIgnore
    public String getText()
    {
        return toString();
    }

    @JsonIgnore
    public String toString()
    {
        // The sign is dropped first, so sortId -42 and 42 both become "000042".
        String str = "" + Math.abs(getSortId());
        // Negative when the number has more than six digits, e.g. 1234567 gives -1, so the loop
        // adds no zeros and the text stays "1234567".
        int nbMissing = 6 - str.length();

        for (int k = 0; k < nbMissing; k++)
        {
            str = "0" + str;
        }
        return str;
    }

    @JsonIgnore
    public boolean equals(Object obj)
    {
        // Only the text is compared, so two objects with the same sort id are equal whatever their
        // ids; null or another type gives false.
        if (obj != null && obj instanceof TableContent)
        {
            if (((TableContent) obj).getText().equals(getText()))
            {
                return true;
            }
        }
        else
        {
            return false;
        }
        return false;
    }

    public int hashCode()
    {
        return getText().hashCode();
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public long getUniqueId()
    {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId)
    {
        this.uniqueId = uniqueId;
    }

    public int getModule()
    {
        return module;
    }

    public void setModule(int module)
    {
        this.module = module;
    }

    public boolean isHeroData()
    {
        return heroData;
    }

    public void setHeroData(boolean heroData)
    {
        this.heroData = heroData;
    }

    public int getPlayerId()
    {
        return playerId;
    }

    public void setPlayerId(int playerId)
    {
        this.playerId = playerId;
    }

    public boolean isNewList()
    {
        return newList;
    }

    public void setNewList(boolean newList)
    {
        this.newList = newList;
    }

}
