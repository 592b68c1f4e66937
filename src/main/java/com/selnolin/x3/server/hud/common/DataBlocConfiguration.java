/*
 * Holds the display settings of one bloc entry in a HUD tab's element list: font size, color, bold
 * text, alignment, layout, display type and an optional separator. An instance is built with the
 * field defaults, copied from another bloc, or filled from helper.* parameters of the parameter
 * service. Each instance keeps a reference to the DataTabConfiguration that lists it. The color
 * and that tab reference are excluded from Jackson serialization, and leaving out the tab
 * reference keeps serialization from leading back into the tab that contains this bloc.
 */
package com.selnolin.x3.server.hud.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.common.X3Color;

import java.awt.Color;

public class DataBlocConfiguration extends TableContent implements HudVariables {

    /**
     * Initialised from a localized message each time an object is built; only the named
     * constructor replaces it.
     */
    private String name = I18NManager.getMessage("frames.hud.bloc");
    private String description = "";
    private boolean showBlocName = false;
    private boolean textBold = true;
    @JsonIgnore
    private Color color = Color.WHITE;
    private int alignment = 0; // 0= left 2= right 4= hspace
    private int layoutType = 2; // 0=checkbox 1=radiobox 2=editbox
    private int displayType = 1;
    private int fontSize = 12;
    private boolean showSeparator = false;
    private String separator = "/";
    private int categoryAuto = 0;
    @JsonIgnore
    private DataTabConfiguration dataTabConfiguration;


    /**
     * Copies the display settings and the tab reference from bloc but not its name or description.
     * The copy therefore keeps the localized default name and an empty description, and it shares
     * the same tab object as the source rather than a copy of it.
     */
    public DataBlocConfiguration(DataBlocConfiguration bloc) {
        super();
        this.setDataTabConfiguration(bloc.getDataTabConfiguration());
        this.setShowBlocName(bloc.isShowBlocName());
        this.setTextBold(bloc.isTextBold());
        this.setFontSize(bloc.getFontSize());
        this.setColor(bloc.getColor());
        this.setDisplayType(bloc.getDisplayType());
        this.setLayoutType(bloc.getLayoutType());
        this.setAlignment(bloc.getAlignment());
        this.setShowSeparator(bloc.isShowSeparator());
        this.setSeparator(bloc.getSeparator());
        this.setCategoryAuto(bloc.getCategoryAuto());
    }

    /**
     * Leaves every setting at its field default and sets only the owning tab.
     */
    public DataBlocConfiguration(DataTabConfiguration dataTabConfiguration) {
        super();
        setDataTabConfiguration(dataTabConfiguration);
    }

    /**
     * When loadDefaultProperties is false, this only adds the name on top of the tab-only
     * constructor. When it is true, the display fields are overwritten from parameters whose
     * fallbacks differ from the field defaults: font size 8 instead of 12, display type 4 instead
     * of 1, alignment 2 instead of 0, and a color built from orangeColor instead of white.
     */
    public DataBlocConfiguration(String name, DataTabConfiguration dataTabConfiguration, final boolean loadDefaultProperties) {
        this(dataTabConfiguration);
        setName(name);
        if (loadDefaultProperties) {
            final boolean showBlocName = SelnolinApplication.getParametersService().getPropertyBoolean("helper.showBlocName.hud", false);
            final boolean bold = SelnolinApplication.getParametersService().getPropertyBoolean("helper.bold.hud", true);
            final boolean showSeparator = SelnolinApplication.getParametersService().getPropertyBoolean("helper.showSeparator.hud", false);
            final String separator = SelnolinApplication.getParametersService().getPropertyString("helper.separator", "/");
            final int fontSize = SelnolinApplication.getParametersService().getPropertyInt("helper.fontSize.hud", 8);
            final int colorR = SelnolinApplication.getParametersService().getPropertyInt("helper.text.colorR.hud", orangeColor.getRed());
            final int colorG = SelnolinApplication.getParametersService().getPropertyInt("helper.text.colorG.hud", orangeColor.getGreen());
            final int colorB = SelnolinApplication.getParametersService().getPropertyInt("helper.text.colorB.hud", orangeColor.getBlue());
            // The color is rebuilt from three separately stored components, and java.awt.Color
            // throws IllegalArgumentException for any component outside 0 to 255; that exception
            // reaches the caller.
            final Color color = new Color(colorR, colorG, colorB);
            final int displayType = SelnolinApplication.getParametersService().getPropertyInt("helper.displayType.hud", 4);
            final int layoutType = SelnolinApplication.getParametersService().getPropertyInt("helper.layout.hud", 2);
            final int alignment = SelnolinApplication.getParametersService().getPropertyInt("helper.alignment.hud", 2);

            setShowBlocName(showBlocName);
            setTextBold(bold);
            setFontSize(fontSize);
            setColor(color);
            setDisplayType(displayType);
            setLayoutType(layoutType);
            setAlignment(alignment);
            setShowSeparator(showSeparator);
            setSeparator(separator);
            // Only this path sets categoryAuto to 1; the tab-only constructor leaves it at 0, and
            // the copy constructor takes whatever the source holds.
            setCategoryAuto(1);
        }
    }

    /**
     * Any stored value other than 0, 2 or 4 is written back as 0 before being returned, so a saved
     * 3 reads as 0 and stays 0 afterwards. The setter accepts any int, so this read is where the
     * range is enforced.
     */
    public int getAlignment() {
        if (this.alignment != 2 && this.alignment != 4 && this.alignment != 0)
            this.alignment = 0;
        return this.alignment;
    }

    public void setAlignment(final int alignment) {
        this.alignment = alignment;
    }


    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(final int layoutType) {
        this.layoutType = layoutType;
    }


    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(final int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isShowSeparator() {
        return showSeparator;
    }

    public void setShowSeparator(final boolean showSeparator) {
        this.showSeparator = showSeparator;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(final String separator) {
        this.separator = separator;
    }

    /**
     * @return the categoryAuto
     */
    public int getCategoryAuto() {
        return categoryAuto;
    }

    /**
     * @param categoryAuto the categoryAuto to set
     */
    public void setCategoryAuto(int categoryAuto) {
        this.categoryAuto = categoryAuto;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowBlocName() {
        return showBlocName;
    }

    public void setShowBlocName(final boolean showBlocName) {
        this.showBlocName = showBlocName;
    }


    public boolean isTextBold() {
        return textBold;
    }


    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(final Color color) {
        this.color = color;
    }

    /**
     * Wraps the current color in a new X3Color on every call.
     */
    public X3Color getX3Color() {
        return new X3Color(this.color);
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(final int displayType) {
        this.displayType = displayType;
    }


    public DataTabConfiguration getDataTabConfiguration() {
        return dataTabConfiguration;
    }

    public void setDataTabConfiguration(final DataTabConfiguration dataTabConfiguration) {
        this.dataTabConfiguration = dataTabConfiguration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
