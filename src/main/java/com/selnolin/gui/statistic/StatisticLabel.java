/*
 * Renders one HUD cell as a Swing component and restyles it on every update call from the current
 * data bloc, statistic configuration and StatisticPercentage. update picks one of three paths. A
 * badge is coloured when every statistic listed after its bloc in the tab falls within its levels.
 * A regular statistic is styled by display type and layout, with value, optional counts and
 * tooltip. An empty statistic is drawn as blank black filler. The percentage field is written by
 * update, isBadgeValid and the setters, and read by getValueColor and the getters; each path ends
 * in updateFontSize.
 */
package com.selnolin.gui.statistic;

import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.statistic.common.StatColor;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import com.selnolin.x3.server.utils.common.X3Color;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

public class StatisticLabel extends HudDataBox implements StatisticVariables, GlobalVariables {

	public StatisticLabel(DataBlocConfiguration dataConfiguration, StatisticConfiguration statisticConfiguration) {
		super(dataConfiguration, statisticConfiguration);
		setOpaque(false);
	}

	/**
	 * Passed as the last argument to getStatisticColor in both update and getValueColor; false
	 * here, so a subclass overriding it changes the colour lookup in both places.
	 */
	protected boolean merge() {
		return false;
	}

	@Override
	public void update(DataBlocConfiguration dataBlocConfiguration, StatisticConfiguration statisticConfiguration,
			StatisticPercentage percentage) {
		// Configurations are stored before any branching because getStatistic, isShowStatName and
		// isBadgeValid read them back through the getters.
		setStatisticConfiguration(statisticConfiguration);
		setDataBlocConfiguration(dataBlocConfiguration);
		this.percentage = percentage;

		// Badge path. isBadgeValid may overwrite the percentage field just assigned, so after a
		// badge update getStatValue can return a different object than the argument.
		if (getStatistic() == StatisticVariables.Statistic.badges) {
			// Affichage spécial badges
			boolean valid = isBadgeValid();
			nameLabel.setText(dataBlocConfiguration.getDescription());
			valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
			// The value label is made opaque and black up front; the valid branch repaints it in
			// the badge colour, the invalid branch keeps the black.
			valueLabel.setOpaque(true);
			valueLabel.setBackground(Color.BLACK);

			if (valid) {
				Color color = dataBlocConfiguration.getColor();
				setBackground(color);
				valueLabel.setBackground(color);

				// Choose contrasting foreground color for badge text
				Color badgeForeground = GuiUtils.getContrastingForeground(color);
				nameLabel.setForeground(badgeForeground);
				valueLabel.setForeground(badgeForeground);

				setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, color));
				
				// The bloc name becomes the visible badge text; two spaces are used when names are
				// hidden or the name is empty, so the label still has some width.
				if (dataBlocConfiguration.isShowBlocName()) {
					if (dataBlocConfiguration.getName().isEmpty()) {
						setText("  ");
					} else {
						setText(dataBlocConfiguration.getName());
					}
				} else {
					setText("  ");
				}

				// MouseOver
				List<StatisticConfiguration> stats = new ArrayList<StatisticConfiguration>();
				boolean ok = false;
				for (TableContent content : getDataBlocConfiguration().getDataTabConfiguration().getTabElements()) {
					if (content instanceof DataBlocConfiguration && ok) {
						break;
					}
					if (content == getDataBlocConfiguration()) {
						ok = true;
						continue;
					}
					if (ok) {
						if (content instanceof StatisticConfiguration) {
							stats.add((StatisticConfiguration) content);
						}
					}
				}
				String strStats = "";
				String value;
				for (StatisticConfiguration st : stats) {
					Statistic statistic = st.getStatistic();
					StatisticPercentage p = getStatisticsSummary().getPercentage(st);
					// Aggression factor is nbTimes / (nbPossibleTimes - nbTimes): with 30 and 50
					// it is 30 / 20 = 1.5. A dash means both counts are zero or less, and "oo"
					// covers equal counts, where the divisor would be zero.
					if (statistic.getStatisticType() == StatisticType.AGRESSION_FACTOR) {
						if (p.getNbTimes() <= 0 && p.getNbPossibleTimes() <= 0) {
							value = "-";
						} else {
							if (p.getNbPossibleTimes() == p.getNbTimes()) {
								value = "oo";
							} else {
								float v = (float) p.getNbTimes() / (p.getNbPossibleTimes() - p.getNbTimes());
								value = SelnolinUtils.getDecimal1Float(v);
							}
						}
						strStats += "<br>" + I18NManager.getMessage("statistics." + statistic) + " : " + value + " ("
								+ SelnolinUtils.getNumberWithShortcuts(p.getNbTimes()) + " "
								+ I18NManager.getMessage("statistics.times_on") + " "
								+ SelnolinUtils.getNumberWithShortcuts(p.getNbPossibleTimes()) + ")";
					} else {
						// Other statistics show the integer from getValue, followed by the raw
						// counts.
						int v = p.getValue();
						strStats += "<br>" + I18NManager.getMessage("statistics." + statistic) + " : " + v + " ("
								+ SelnolinUtils.getNumberWithShortcuts(p.getNbTimes()) + " "
								+ I18NManager.getMessage("statistics.times_on") + " "
								+ SelnolinUtils.getNumberWithShortcuts(p.getNbPossibleTimes()) + ")";
					}
				}

				// With tooltips disabled the tooltip is set to null, which removes it from the
				// component; otherwise it shows the bloc description and one line per statistic.
				setToolTipText(!SelnolinApplication.getParametersService().isShowTooltips() ? null
						: "<html>" + SelnolinApplication.getParametersService().getSpanToolTips() + ""
								+ (dataBlocConfiguration.getDescription()) + "" + strStats + "</html>");
			} else {
				// Invalid badge: black background with grey text and border, but the same text and
				// tooltip as a valid one.
				setBackground(Color.BLACK);
				valueLabel.setForeground(darkGreyColor);
				nameLabel.setForeground(greyColor);
				setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, darkGreyColor));

				if (dataBlocConfiguration.isShowBlocName()) {
					if (dataBlocConfiguration.getName().isEmpty()) {
						setText("  ");
					} else {
						setText(dataBlocConfiguration.getName());
					}
				} else {
					setText("  ");
				}

				// MouseOver
				List<StatisticConfiguration> statisticConfigurations = new ArrayList<StatisticConfiguration>();
				boolean ok = false;
				for (TableContent content : getDataBlocConfiguration().getDataTabConfiguration().getTabElements()) {
					if (content instanceof DataBlocConfiguration && ok) {
						break;
					}
					if (content == getDataBlocConfiguration()) {
						ok = true;
						continue;
					}
					if (ok) {
						if (content instanceof StatisticConfiguration) {
							statisticConfigurations.add((StatisticConfiguration) content);
						}
					}
				}
				String strStats = "";
				String value;
				for (StatisticConfiguration st : statisticConfigurations) {
					Statistic statistic = st.getStatistic();
					StatisticPercentage p = getStatisticsSummary().getPercentage(st);
					if (statistic.getStatisticType() == StatisticType.AGRESSION_FACTOR) {
						if (p.getNbTimes() <= 0 && p.getNbPossibleTimes() <= 0) {
							value = "-";
						} else {
							if (p.getNbPossibleTimes() == p.getNbTimes()) {
								value = "oo";
							} else {
								float v = (float) p.getNbTimes() / (p.getNbPossibleTimes() - p.getNbTimes());
								value = SelnolinUtils.getDecimal1Float(v);
							}
						}
						strStats += "<br>" + I18NManager.getMessage("statistics." + statistic) + " : " + value + " ("
								+ SelnolinUtils.getNumberWithShortcuts(p.getNbTimes()) + " "
								+ I18NManager.getMessage("statistics.times_on") + " "
								+ SelnolinUtils.getNumberWithShortcuts(p.getNbPossibleTimes()) + ")";
					} else {
						int v = p.getValue();
						strStats += "<br>" + I18NManager.getMessage("statistics." + statistic) + " : " + v + " ("
								+ SelnolinUtils.getNumberWithShortcuts(p.getNbTimes()) + " "
								+ I18NManager.getMessage("statistics.times_on") + " "
								+ SelnolinUtils.getNumberWithShortcuts(p.getNbPossibleTimes()) + ")";
					}
				}

				setToolTipText(!SelnolinApplication.getParametersService().isShowTooltips() ? null
						: "<html>" + SelnolinApplication.getParametersService().getSpanToolTips() + ""
								+ (dataBlocConfiguration.getDescription()) + "" + strStats + "</html>");
			}
			checkStatsNamesVisibility();

		} else if (getStatistic().isNotEmpty()) {
			// Colour is chosen by the statistic service from the statistic, its configuration, the
			// percentage and merge().
			StatColor statColor = SelnolinApplication.getStatisticService().getStatisticColor(getStatistic(),
					statisticConfiguration, percentage, merge());
			// notRelevant is true only when unrelevant data is hidden and the stat level for this
			// percentage is 0.
			boolean showAllStats = !getDataConfiguration().isHideUnrelevantData();
			if (!showAllStats && statisticConfiguration.getStatLevel(percentage) == 0) {
				notRelevant = true;
			} else {
				notRelevant = false;
			}
			Color color = statColor.getColor();
			// isInFullProfile returns false in this class, so values are right-aligned unless a
			// subclass overrides it.
			if (isInFullProfile()) {
				valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
			} else {
				valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			}

			checkStatsNamesVisibility();

			// Affichage
			if (dataBlocConfiguration.getDisplayType() == 1) {
				// Cadre Haut
				namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
				// Display type 1: black cell with a 3-pixel bottom bar in the stat colour. With no
				// recorded opportunity the bar becomes an empty border of the same thickness, so
				// the cell height does not change.
				setBackground(Color.BLACK);
				nameLabel.setBackground(Color.BLACK);
				valueLabel.setBackground(Color.BLACK);
				extraLabel.setBackground(Color.BLACK);
				nameLabel.setForeground(colorOnBlackBackground);
				valueLabel.setForeground(colorOnBlackBackground);
				extraLabel.setForeground(colorOnBlackBackground);
				if (percentage.getNbPossibleTimes() > 0) {
					setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, color));
				} else {
					setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
				}
			} else if (dataBlocConfiguration.getDisplayType() == 2) {
				// Full
				namePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 2, color));
				// Display type 2 fills the whole cell with the stat colour; the labels are made
				// opaque so their own backgrounds carry the fill, and the text gets a contrasting
				// colour.
				setBackground(color);
				nameLabel.setOpaque(true);
				valueLabel.setOpaque(true);
				extraLabel.setOpaque(true);
				nameLabel.setBackground(color);
				valueLabel.setBackground(color);
				extraLabel.setBackground(color);

				// Choose contrasting foreground color for legibility
				Color foreground = GuiUtils.getContrastingForeground(color);
				valueLabel.setForeground(foreground);
				extraLabel.setForeground(foreground);
				nameLabel.setForeground(foreground);

				if (percentage.getNbPossibleTimes() > 0) {
					setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, color));
				} else {
					setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
				}
			} else if (dataBlocConfiguration.getDisplayType() == 3) {
				// Chiffre coloré
				namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
				// Display type 3 keeps the cell black and colours only the value text.
				setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
				setBackground(Color.BLACK);
				nameLabel.setBackground(Color.BLACK);
				valueLabel.setBackground(Color.BLACK);
				extraLabel.setBackground(Color.BLACK);
				nameLabel.setForeground(colorOnBlackBackground);
				valueLabel.setForeground(color);
				extraLabel.setForeground(colorOnBlackBackground);
			} else if (dataBlocConfiguration.getDisplayType() == 4) {
				// Cadre Haut
				namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
				// Display type 4 combines the coloured value of type 3 with the bottom bar of type
				// 1.
				setBackground(Color.BLACK);
				valueLabel.setBackground(Color.BLACK);
				nameLabel.setBackground(Color.BLACK);
				extraLabel.setBackground(Color.BLACK);
				valueLabel.setForeground(color);
				nameLabel.setForeground(colorOnBlackBackground);
				extraLabel.setForeground(colorOnBlackBackground);
				if (percentage.getNbPossibleTimes() > 0) {
					setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, color));
				} else {
					setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
				}
			} else {
				// Any other display type draws a black cell without the stat colour.
				namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
				setBackground(Color.BLACK);
				valueLabel.setBackground(Color.BLACK);
				nameLabel.setBackground(Color.BLACK);
				extraLabel.setBackground(Color.BLACK);
				setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 1));
				valueLabel.setForeground(colorOnBlackBackground);
				nameLabel.setForeground(colorOnBlackBackground);
				extraLabel.setForeground(colorOnBlackBackground);
			}
			String value;
			if (statisticConfiguration.getStatistic().getStatisticType() != StatisticType.AGRESSION_FACTOR) {
				setToolTipText(!SelnolinApplication.getParametersService().isShowTooltips() ? null
						: "<html>" + SelnolinApplication.getParametersService().getSpanToolTips() + ""
								+ SelnolinApplication.getParametersService().getSpanToolTips() + "<b>"
								+ I18NManager.getMessage("statistics." + statisticConfiguration.getStatistic())
								+ " " + percentage.getValue() + "</b> ("
								+ SelnolinUtils.getNumberWithShortcuts(percentage.getNbTimes()) + " "
								+ I18NManager.getMessage("statistics.times_on") + " "
								+ SelnolinUtils.getNumberWithShortcuts(percentage.getNbPossibleTimes()) + ")<br>"
								+ I18NManager.getMessage("statistics.description." + statisticConfiguration.getStatistic()) + "<br>"
								+ "-------------------<br>" + I18NManager.getMessage("hud.notes_click") + "<br>"
								+ I18NManager.getMessage("hud.simple_click") + "<br>"
								+ I18NManager.getMessage("hud.double_click") + "<br>"
								+ I18NManager.getMessage("hud.double_right_click") + "</html>");

				// A positive nbPossibleTimes means at least one opportunity was recorded;
				// otherwise the cell shows a dash.
				if (percentage.getNbPossibleTimes() > 0) {
					// Calculer la valeur à afficher
					int v = percentage.getValue();
					// With round99Stats set, a displayed 100 becomes 99; the tooltip above still
					// shows the unrounded value.
					if (SelnolinApplication.getParametersService().getPropertyBoolean("round99Stats", false) && v == 100) {
						v = 99;
					}
					value = "" + v;
					// In full profile only the value is shown; otherwise the configuration enables
					// the value, realised count and possible count separately.
					boolean showValue = isInFullProfile() || statisticConfiguration.isShowValue();
					boolean showRealised = !isInFullProfile() && statisticConfiguration.isShowRealised();
					boolean showPossible = !isInFullProfile() && statisticConfiguration.isShowPossible();

					// Cleared first so a hidden value does not keep the text of an earlier update.
					valueLabel.setText("");
					if (showValue) {
						valueLabel.setText(value);
					}

					// In layout type 1, a value shown alone is padded to three characters: "7"
					// becomes " 7 " and "42" becomes " 42". The first pad makes the length 3, so
					// the second check then does not fire; "100" is left unchanged.
					if (showValue && getDataBlocConfiguration().getLayoutType() == 1 && !showRealised && !showPossible
							&& !isShowStatName()) {
						if (valueLabel.getText().length() == 1) {
							valueLabel.setText(" " + valueLabel.getText() + " ");
						}
						if (valueLabel.getText().length() == 2) {
							valueLabel.setText(" " + valueLabel.getText());
						}
					}

					// The extra label reads "(realised/possible)", e.g. "(12/40)", or holds a
					// single count in parentheses when only one is enabled.
					if (showRealised || showPossible) {
						StringBuffer buffer = new StringBuffer("(");
						if (showRealised) {
							buffer.append(percentage.getStrNbTimes());
						}
						if (showRealised && showPossible) {
							buffer.append("/");
						}
						if (showPossible) {
							buffer.append(percentage.getStrNbPossibleTimes());
						}
						buffer.append(")");
						extraLabel.setText(buffer.toString());
					} else {
						extraLabel.setText("");
					}
				} else {
					if (getDataBlocConfiguration().getLayoutType() == 1 && !isShowStatName()) {
						valueLabel.setText(" - ");
					} else {
						valueLabel.setText("-");
					}
					extraLabel.setText("");
					// When unrelevant data is hidden, an empty stat gets black text, which
					// disappears against the black background of every display type except 2.
					if (!showAllStats) {
						nameLabel.setForeground(Color.BLACK);
						valueLabel.setForeground(Color.BLACK);
					}
				}
			} else {
				// Same dash, "oo" and ratio rules as the badge tooltip; here the tooltip's second
				// count is nbPossibleTimes - nbTimes, the divisor of the ratio.
				if (percentage.getNbTimes() <= 0 && percentage.getNbPossibleTimes() <= 0) {
					value = "-";
				} else {
					if (percentage.getNbPossibleTimes() == percentage.getNbTimes()) {
						value = "oo";
					} else {
						float v = (float) percentage.getNbTimes() / (percentage.getNbPossibleTimes() - percentage.getNbTimes());
						value = SelnolinUtils.getDecimal1Float(v);
					}
				}
				setToolTipText(!SelnolinApplication.getParametersService().isShowTooltips() ? null
						: "<html><b>" + I18NManager.getMessage("statistics." + statisticConfiguration.getStatistic())
								+ " " + value + "</b> (" + SelnolinUtils.getNumberWithShortcuts(percentage.getNbTimes())
								+ " " + I18NManager.getMessage("statistics.times_on") + " "
								+ SelnolinUtils.getNumberWithShortcuts(percentage.getNbPossibleTimes() - percentage.getNbTimes()) + ")<br>"
								+ I18NManager.getMessage("statistics.description." + statisticConfiguration.getStatistic()) + "<br>"
								+ "-------------------<br>" + I18NManager.getMessage("hud.notes_click") + "<br>"
								+ I18NManager.getMessage("hud.simple_click") + "<br>"
								+ I18NManager.getMessage("hud.double_click") + "<br>"
								+ I18NManager.getMessage("hud.double_right_click") + "</html>");

				if (percentage.getNbTimes() <= 0 && percentage.getNbPossibleTimes() <= 0) {
					if (getDataBlocConfiguration().getLayoutType() == 1 && !isShowStatName()) {
						valueLabel.setText(" - ");
					} else {
						valueLabel.setText("-");
					}
					extraLabel.setText("");
					if (!showAllStats) {
						nameLabel.setForeground(Color.BLACK);
						valueLabel.setForeground(Color.BLACK);
					}
				} else {
					// The label shows the same ratio as the tooltip, e.g. "1.5", with the
					// three-character padding in layout type 1; the realised and possible settings
					// are not used for this statistic type.
					if (percentage.getNbPossibleTimes() == percentage.getNbTimes()) {
						valueLabel.setText("oo");
					} else {
						float v = (float) percentage.getNbTimes() / (percentage.getNbPossibleTimes() - percentage.getNbTimes());
						valueLabel.setText("" + SelnolinUtils.getDecimal1Float(v));
					}
					if (getDataBlocConfiguration().getLayoutType() == 1 && !isShowStatName()) {
						if (valueLabel.getText().length() == 1) {
							valueLabel.setText(" " + valueLabel.getText() + " ");
						}
						if (valueLabel.getText().length() == 2) {
							valueLabel.setText(" " + valueLabel.getText());
						}
					}
				}
			}
		} else {
			// Empty statistic: black cell whose labels hold three spaces, so they keep some width.
			setBackground(Color.BLACK);
			setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 1));
			namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
			valueLabel.setText("   ");
			nameLabel.setText("   ");
			valueLabel.setBackground(Color.BLACK);
			nameLabel.setBackground(Color.BLACK);
			valueLabel.setForeground(colorOnBlackBackground);
			nameLabel.setForeground(colorOnBlackBackground);
		}
		// Fonts are rebuilt after every path, and updateFontSize also re-applies name visibility.
		updateFontSize(getRatio());
	}

	/**
	 * True only when the badge has at least one statistic and each one passes the sample minimum
	 * and the inclusive range from level(1) to level(2). The percentage field is reassigned to
	 * each examined statistic's percentage as the loop runs.
	 */
	public boolean isBadgeValid() {
		List<StatisticConfiguration> stats = new ArrayList<StatisticConfiguration>();
		boolean ok = false;
		for (TableContent content : getDataBlocConfiguration().getDataTabConfiguration().getTabElements()) {
			if (content instanceof DataBlocConfiguration && ok) {
				break;
			}
			if (content == getDataBlocConfiguration()) {
				ok = true;
				continue;
			}
			if (ok) {
				if (content instanceof StatisticConfiguration) {
					stats.add((StatisticConfiguration) content);
				}
			}
		}
		if (stats.size() == 0)
			return false;

		for (StatisticConfiguration s : stats) {

			// A negative hands-played count returns true at once with a synthetic percentage built
			// from minimumHands and level(1) * minimumHands / 100, e.g. 100 and 20 for a minimum
			// of 100 and a level of 20; the remaining statistics are not checked.
			if (getNbHandsPlayed() < 0) {
				percentage = new StatisticPercentage(s.getMinimumHands(),
						s.getLevel(1) * s.getMinimumHands() / 100);
				return true;
				
			}
			percentage = getStatisticsSummary().getPercentage(s);

			if (s.getStatistic().getStatisticType() != StatisticType.AGRESSION_FACTOR) {
				// Ordinary statistics fail on too few opportunities or on a value outside the
				// level range.
				if (percentage.getNbPossibleTimes() < s.getMinimumHands())
					return false;

				if (percentage.getValue() < s.getLevel(1) || percentage.getValue() > s.getLevel(2))
					return false;
			} else {
				// For aggression the sample size is nbPossibleTimes + nbTimes.
				if (percentage.getNbPossibleTimes() + percentage.getNbTimes() < s.getMinimumHands())
					return false;
				// With no possible times the statistic passes unless level(2) is above 990.
				if (percentage.getNbPossibleTimes() == 0) {
					if (s.getLevel(2) > 990) {
						return false;
					}
					continue;
				} else {
					// Aggression is compared in tenths with integer division: 30 and 50 give 300 /
					// 20 = 15, i.e. 1.5. If the divisor is not positive the value is 10000000,
					// which fails unless level(2) is at least that.
					int value = 10000000;
					if (percentage.getNbPossibleTimes() - percentage.getNbTimes() > 0) {
						value = percentage.getNbTimes() * 10 / (percentage.getNbPossibleTimes() - percentage.getNbTimes());
					}
					if ((value < s.getLevel(1) || value > s.getLevel(2))) {
						return false;
					}
				}
			}
		}

		return true;
	}

	@Override
	public void checkStatsNamesVisibility() {
		// The name panel is hidden rather than just emptied, so it takes no space; when visible it
		// shows the statistic code.
		if (!isShowStatName() || getStatistic().isEmpty()) {
			nameLabel.setText("");
			namePanel.setVisible(false);
		} else {
			nameLabel.setText(getCode());
			namePanel.setVisible(true);
		}
	}

	public void setHorizontalAlignment(int alignment) {
		valueLabel.setHorizontalAlignment(alignment);
	}

	/**
	 * setText and getText act on the value label only; the header text is read through getHeader.
	 */
	@Override
	public void setText(String text) {
		valueLabel.setText(text);
	}

	@Override
	public String getText() {
		return valueLabel.getText();
	}

	@Override
	public String getHeader() {
		return nameLabel.getText();
	}

	public boolean isShowStatName() {
		return getStatisticConfiguration().isShowStatName();
	}

	public boolean isInFullProfile() {
		return false;
	}

	/**
	 * getStatValue and getPercentage return the same field that update and isBadgeValid write.
	 */
	@Override
	public StatisticPercentage getStatValue() {
		return percentage;
	}

	@Override
	public void setStatValue(StatisticPercentage percentage) {
		this.percentage = percentage;
	}

	@Override
	public StatisticPercentage getPercentage() {
		return percentage;
	}

	@Override
	public void setPercentage(StatisticPercentage percentage) {
		this.percentage = percentage;
	}

	@Override
	public void updateFontSize(float ratio) {
		// Size scales with the HUD ratio and never drops below 5: a size of 10 at ratio 0.4 gives
		// 4, raised to 5.
		float newFontSize = dataBlocConfiguration.getFontSize() * ratio;
		if (newFontSize <= 5) {
			newFontSize = 5f;
		}
		Font labelFont = HUDFont.deriveFont(newFontSize);
		// Style is set in both cases because deriveFont(float) keeps the base font's style, so
		// PLAIN is needed to drop any bold in HUDFont.
		if (getDataBlocConfiguration().isTextBold()) {
			labelFont = labelFont.deriveFont(Font.BOLD);
		} else {
			labelFont = labelFont.deriveFont(Font.PLAIN);
		}
		valueLabel.setFont(labelFont);
		nameLabel.setFont(labelFont);
		extraLabel.setFont(labelFont);
		checkStatsNamesVisibility();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// The name label follows the component font, but only once it has been assigned.
		if (nameLabel != null) {
			try {
				nameLabel.setFont(font);
			} catch (Exception e) {
				// NE RIEN FAIRE, PEUT ARRIVER a l'init
			}
		}
	}

	@Override
	public X3Color getValueColor() {
		// Recomputes the colour from the service on each call from the current percentage field,
		// instead of reusing the one chosen in update.
		return new X3Color(SelnolinApplication.getStatisticService().getStatisticColor(getStatistic(),
				statisticConfiguration, percentage, merge()).getColor());
	}

}
