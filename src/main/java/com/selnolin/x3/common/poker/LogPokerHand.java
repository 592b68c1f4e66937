/*
 * Renders one recorded poker hand as a shareable text export in HTML, one of two BBCode styles, or
 * untagged text, chosen by the mode passed in. The constructor reads the export toggles from the
 * parameters service and writes each player's net chip result into the player objects.
 * getLogOfHand then fills in missing positions and joins the header, seat list, per-street
 * actions, net summary and a footer, in that order. Small helpers produce the colour and bold
 * tags, line breaks and HTML escaping for the current mode, so every section uses the same markup.
 * The static getCardsText formats card lists and also works without an instance.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressWarnings("unused")
public class LogPokerHand implements Serializable, StatisticVariables {

	/**
	 * Each toggle below is read once in the constructor from a replayer.export.* property, so an
	 * instance keeps the settings it was built with; only getSummarySeat reads the pseudo setting
	 * again.
	 */
	private final boolean name;

	private final boolean blinds;

	private final boolean date;

	private final boolean hour;

	/**
	 * Holds the negation of replayer.export.global.pseudo: when true, the pseudonym from
	 * getHiddenPseudo is printed instead of the real pseudo and no hero tag is added.
	 */
	private final boolean hidePseudo;

	private final boolean showPositionsInit;

	private final boolean showPositionsActions;

	private final boolean showChips;

	private final boolean showNbBB;

	private final boolean showSeats;

	private final boolean showBlinds;

	private final boolean showAntes;

	private final boolean showChat;

	private final boolean showStreetDetail;

	private final boolean showActionsInBB;

	private final boolean showNets;

	private final boolean showNetsEV;

	private final boolean showPercents;

	/**
	 * The three patterns are formatted with I18NManager's current locale, so month names come out
	 * as full localised words.
	 */
	private static final String formatDayHour = "dd MMMM yyyy - HH:mm";

	private static final String formatHour = "HH:mm";

	private static final String formatDay = "dd MMMM yyyy";

	private final PokerHand hand;

	private final int mode;

	/**
	 * In the code shown, any mode other than HTML and the two BBCode modes gets no tags, "\n" line
	 * breaks and the bracketed card format.
	 */
	public final static int MODE_HTML = 0;

	public final static int MODE_RAW = 1;

	public final static int MODE_TEXT = 2;

	public final static int MODE_BBCODE_CP = 3;

	public final static int MODE_BBCODE_2PLUS2 = 4;

	public final static int MODE_POKERACADEMIE = 5;

	/**
	 * Rank letters for card values 14 down to 10; values 2 to 9 are printed as numerals.
	 */
	public final static String card_A = "A";

	public final static String card_K = "K";

	public final static String card_Q = "Q";

	public final static String card_J = "J";

	public final static String card_T = "T";

	/**
	 * The mode is stored as given and is never checked against the constants; an unknown value is
	 * handled like a plain text mode.
	 */
	public LogPokerHand(final PokerHand hand, final int mode) {
		this.hand = hand;
		this.mode = mode;

		this.name = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.info.name");
		this.blinds = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.info.blinds");
		this.date = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.info.date");
		this.hour = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.info.hour");
		this.hidePseudo = !SelnolinApplication.getParametersService().getPropertyBoolean(
				"replayer.export.global.pseudo");
		this.showPositionsInit = SelnolinApplication.getParametersService().getPropertyBoolean(
				"replayer.export.init.positions");
		this.showPositionsActions = SelnolinApplication.getParametersService().getPropertyBoolean(
				"replayer.export.actions.positions");
		this.showChips = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.init.chips");
		this.showNbBB = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.init.nbbb");
		this.showSeats = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.init.seats");
		this.showBlinds = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.actions.blinds");
		this.showAntes = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.actions.antes");
		this.showChat = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.actions.chat");
		this.showStreetDetail = SelnolinApplication.getParametersService().getPropertyBoolean(
				"replayer.export.street_details");
		this.showActionsInBB = SelnolinApplication.getParametersService().getPropertyBoolean(
				"replayer.export.actions.bb");
		this.showNets = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.summary.nets");
		this.showNetsEV = SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.summary.netsEV");
		this.showPercents = SelnolinApplication.getParametersService().getPropertyBoolean(
				"replayer.export.summary.percents");

		// Net chips are final chips minus the starting chips of the player's seat; for example,
		// starting at 1500 and ending at 2100 stores +600. Every player's seat must have a hand
		// seat here, and getSummarySeat reads this value later.
		for (PokerPlayer player : hand.getPlayers()) {
			float chipsWon = player.getChips() - hand.getHandSeat(player.getSeat()).getStartingChips();
			player.setNetChips(chipsWon);
		}
	}

	public String getLogOfHand() {
		// Positions are filled in before any section is built, because each section maps
		// player.getPosition() to a label through ButtonPosition.get; players that already have a
		// position keep it.
		for (PokerPlayer player : hand.getPlayers()) {
			if (player.getPosition() == PokerVariables.Position.NONE) {
				player.setPosition(hand.getPlayerPosition(player.getSeat()));
			}
		}

		// Only HTML output is wrapped in an html element; the other modes start directly with the
		// header text.
		String log = "";
		if (mode == MODE_HTML) {
			log = "<html>";
		}
		log += getFirstLines();
		log += getInitSeat();
		log += getTextOfStepsText();
		log += getSummarySeat();
		// The footer is always appended in bold orange, whatever the toggles say.
		log += getStartingBalises(true, "FF8000")
				+ //
				I18NManager.getMessage("replayer.export.clubpoker.footer") + getEndBalises(true)
				+ //
				getNewLine();

		if (mode == MODE_HTML) {
			log += "</html>";
		}
		return log;
	}

	/**
	 * Start tag.
	 * 
	 * @param withColor
	 *            whether to add the bold tag.
	 * @param color
	 *            color.
	 * @return start tag.
	 */
	private String getStartingBalises(final boolean withColor, final String color) {
		// The boolean controls only the bold tag; the colour string is inserted verbatim, so
		// callers must supply it in the form the target markup expects. Modes without markup get
		// an empty string, so tagged text collapses to plain text.
		if (mode == MODE_HTML) {
			if (withColor) {
				return "<font color=\"" + color + "\"><b>";
			}
			return "<font color=\"" + color + "\">";
		} else if (mode == MODE_BBCODE_2PLUS2 || mode == MODE_BBCODE_CP) {
			if (withColor) {
				return "[color=\"" + color + "\"][b]";
			}
			return "[color=\"" + color + "\"]";
		}
		return "";
	}

	/**
	 * End tag.
	 * 
	 * @param withColor
	 *            whether to close the bold tag.
	 * @return End tag.
	 */
	private String getEndBalises(final boolean withColor) {
		// Must be called with the same flag as the matching getStartingBalises call, or the bold
		// and colour tags will not close in the right order.
		if (mode == MODE_HTML) {
			if (withColor) {
				return "</b></font>";
			} else {
				return "</font>";
			}
		} else if (mode == MODE_BBCODE_2PLUS2 || mode == MODE_BBCODE_CP) {
			if (withColor) {
				return "[/b][/color]";
			} else {
				return "[/color]";
			}
		} else {
			return "";
		}
	}

	/**
	 * New line, depending on mode.
	 * 
	 * @return New line.
	 */
	private String getNewLine() {
		// In HTML a new table row stands in for a line break; every other mode uses a newline
		// character.
		if (mode == MODE_HTML) {
			return "<tr>";
		} else {
			return "\n";
		}
	}

	/**
	 * Encode plain text for the current mode.
	 * 
	 * @param value
	 *            Plain text.
	 * @return Text ready to be inserted in the export.
	 */
	private String encodeText(final String value) {
		// Escaping happens only in HTML mode, where pseudos, session names and chat text could
		// otherwise inject markup; a null value is returned as is and prints as "null" when
		// concatenated.
		if (mode != MODE_HTML || value == null) {
			return value;
		}
		final StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Get summary information.
	 * 
	 * @return Summary information.
	 */
	private String getSummarySeat() {
		// The pseudo setting is read again at call time and shadows the field, so the summary
		// follows the current setting.
		final boolean hidePseudo = !SelnolinApplication.getParametersService().getPropertyBoolean(
				"replayer.export.global.pseudo");
		String text = "";
		// With all three summary toggles off, even the summary header is left out.
		if (!showNets && !showNetsEV && !showPercents) {
			return "";
		}

		text += getStartingBalises(true, "FF8000") + " *** " + I18NManager.getMessage("replayer.step."
				+ PokerVariables.Step.SUMMARY) + " ***" + getEndBalises(true) + getNewLine();
		// Players come in the order given by getPlayersByNet; null slots are skipped.
		for (PokerPlayer player : hand.getPlayersByNet()) {
			if (player != null) {
				String positionText = (I18NManager.getMessage("statistics.by_position.columns."
						+ ButtonPosition.get(player.getPosition(), hand) + "") + " : ");
				String pseudo = "";
				if (hidePseudo) {
					pseudo = (player.getHiddenPseudo(hand));
				} else {
					// The hero tag is added when the player's pseudo equals the hero's pseudo.
					pseudo = (player.getPseudo())
							+ ((player.getPseudo().equals(hand.getHero().getPseudo())) ? //
									" [" + I18NManager.getMessage("replayer.export.hero") + "]"
									: "");
				}

				String netText = "";
				String netEVText = "";
				String percentsText = "";
				float nbBBNetEV;
				float nbBBNet;
				boolean toshow = false;

				// The net is converted to big blinds and passed through get1Float; for example,
				// +600 chips at a big blind of 100 gives 6.0, which the ".0 " replacement below
				// prints as "[+6 bb]".
				nbBBNet = (SelnolinUtils.get1Float(((player.getNetChips()) / hand.getBigBlindForStat())));
				if (showNets) {
					// A zero net still builds red text but leaves toshow false, so a break-even
					// player is printed only if percentage or EV text turns toshow on.
					if (nbBBNet > 0) {
						netText = getStartingBalises(true, "#5882FA") + " [+" + (nbBBNet) + " bb]" + getEndBalises(true);
						toshow = true;
					} else if (nbBBNet < 0) {
						netText = getStartingBalises(true, "#FA5858") + " [" + (nbBBNet) + " bb]" + getEndBalises(true);
						toshow = true;
					} else {
						netText = getStartingBalises(true, "#FA5858") + " [" + (nbBBNet) + " bb]" + getEndBalises(true);
					}
				}
				// Equity and EV are shown only for hands that reached showdown before the river,
				// only for players at showdown, and only when the percentage is above -1.
				if (hand.isShowDownBeforeRiver()) {
					if (player.isAtShowDown()) {
						if (player.getPercentage() > -1) {
							nbBBNetEV = (SelnolinUtils.get1Float(player.getNbBbEv()));

							if (showPercents) {
								percentsText += getStartingBalises(true, "#FFBF00") + " | "
										+ SelnolinUtils.get0Float(player.getPercentage()) + "%"
										+ getEndBalises(true);
								toshow = true;
							}

							if (showNetsEV) {
								netEVText += getStartingBalises(true, "#FFBF00") + "[EV=" + (nbBBNetEV) + " bb]"
										+ getEndBalises(true);
								toshow = true;
							}
						}
					}
				}
				// The ".0 " replacement strips a trailing zero decimal from the bb figures only;
				// percentages come from get0Float and are not touched.
				if (toshow) {
					text += positionText + encodeText(pseudo) + " " + netText.replace(".0 ", " ") + percentsText
							+ netEVText.replace(".0 ", " ") + getNewLine();
				}
			}
		}
		return text;
	}

	/**
	 * Get header lines (room, session, blinds, date).
	 * 
	 * @return Header lines.
	 */
	public String getFirstLines() {
		// Public, unlike the other section builders. The currency logo is looked up only for a
		// known currency and starts with a space so it can follow an amount directly.
		String currencyText = "";
		if (hand.getCurrency() != PokerVariables.Currency.UNKNOWN) {
			currencyText = " " + (I18NManager.getMessage("currency.logo." + hand.getCurrency()));
		}
		final String textSid = SelnolinApplication.getRoomService().getRoom(hand.getRoomType()).getName();
		String handText = "";
		String buyinText = "";
		// The session label comes from a message key built from the session type, followed by the
		// room name.
		String nameText = (I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + hand.getSessionType())
				+ " " + textSid);

		if (name) {
			nameText += " '" + encodeText(hand.getSessionName()) + "'";
		}
		String blindText = "";
		if (blinds) {
			// Session type 1 prints blinds without currency; any other type appends the currency
			// logo after each blind and, for a positive ante, the raw currency value after the
			// ante.
			if (hand.getSessionType() == 1) {
				blindText = ("Blindes : " + SelnolinUtils.getNumberWithShortcuts(hand.getSmallBlind()) + "/"
						+ SelnolinUtils.getNumberWithShortcuts(hand.getBigBlindOfHand()));
				if (hand.getAnte() > 0) {
					blindText = blindText + " ante " + SelnolinUtils.getNumberWithShortcuts(hand.getAnte());
				}
			} else {
				blindText = ("Blindes : " + SelnolinUtils.getNumberWithShortcuts(hand.getSmallBlind()) + currencyText
						+ "/" + SelnolinUtils.getNumberWithShortcuts(hand.getBigBlindOfHand()) + currencyText);
				if (hand.getAnte() > 0) {
					blindText = blindText + " ante " + SelnolinUtils.getNumberWithShortcuts(hand.getAnte())
							+ hand.getCurrency();
				}
			}

		}
		String dateText = "";
		// The separator goes in only when both a blind text and a date or hour follow it.
		if (blinds && (hour || date)) {
			dateText += " | ";
		}
		// The formatters are created on each call with the current locale, so no formatter state
		// is shared between calls.
		DateFormat dateformatDayHour = new SimpleDateFormat(formatDayHour, I18NManager.getCurrentLocale());
		DateFormat dateformatDay = new SimpleDateFormat(formatDay, I18NManager.getCurrentLocale());
		DateFormat dateformatHour = new SimpleDateFormat(formatHour, I18NManager.getCurrentLocale());
		// The combined day and hour pattern wins when both toggles are on; otherwise only the
		// enabled part is formatted.
		if (hour && date) {
			dateText += dateformatDayHour.format(hand.getStartDate());
		} else if (hour) {
			dateText += dateformatHour.format(hand.getStartDate());

		} else if (date) {
			dateText += dateformatDay.format(hand.getStartDate());
		}
		handText += getStartingBalises(true, "#01A9DB") + " Selnolin - " + nameText + buyinText + getEndBalises(true)
				+ getNewLine();
		// The second header line appears only if at least one of blinds, date or hour is enabled;
		// the first line is always written.
		if (hour || date || blinds) {
			handText += getStartingBalises(true, "#01A9DB") + blindText + dateText + getEndBalises(true)
					+ getNewLine();
		}
		return handText;
	}

	/**
	 * Get initial and hero seat, seat's ids, initial chips.
	 * 
	 * @return All hero seat, seat's ids, initial chips.
	 */
	private String getInitSeat() {
		// Only session type 2 shows a currency logo in the seat list; it replaces the [CURRENCY]
		// placeholder below.
		String currencyText = "";
		if (hand.getSessionType() == 2) {
			if (hand.getCurrency() != PokerVariables.Currency.UNKNOWN) {
				currencyText = " " + (I18NManager.getMessage("currency.logo." + hand.getCurrency()));
			}
		}
		String text = "";
		// When all four seat toggles are off, the seat section is empty.
		if ((showSeats || showPositionsInit || showChips || showNbBB)) {
			for (PokerPlayer player : hand.getPlayersByPosition()) {
				if (player != null) {
					String positionText = "";
					if (showPositionsInit) {
						// The position tag uses hard-coded markup per mode instead of the helpers,
						// with a fixed blue-grey colour.
						if (mode == MODE_HTML) {
							positionText = "<font color=\"#9FBAD3\"><b> [" + I18NManager.getMessage("statistics.by_position.columns."
									+ ButtonPosition.get(player.getPosition(), hand) + "") + "] </b></font>";
						} else if (mode == MODE_BBCODE_2PLUS2 || mode == MODE_BBCODE_CP) {
							positionText = "[color=\"#9FBAD3\"][b] [" + I18NManager.getMessage("statistics.by_position.columns."
									+ ButtonPosition.get(player.getPosition(), hand) + "") + "] [/b][/color]";
						} else {
							positionText = " [" + I18NManager.getMessage("statistics.by_position.columns."
									+ ButtonPosition.get(player.getPosition(), hand) + "") + "] ";
						}
					}
					String pseudo = "";
					if (hidePseudo) {
						pseudo = (player.getHiddenPseudo(hand));
					} else {
						pseudo = (player.getPseudo())
								+ ((player.getPseudo().equals(hand.getHero().getPseudo())) ? //
										" [" + I18NManager.getMessage("replayer.export.hero") + "]"
										: "");
					}
					String nbBBText = "";
					// The starting stack is shown in big blinds through get0Float; for example,
					// 2500 chips at a big blind of 100 prints "25 bb".
					if (showNbBB) {
						if (mode == MODE_HTML) {
							nbBBText = " - <font color=\"#FFBF00\"><b>"
									+ SelnolinUtils.get0Float(((player.getStartingChips()) / hand.getBigBlindForStat()))
									+ " bb</b></font>";
						} else if (mode == MODE_BBCODE_2PLUS2 || mode == MODE_BBCODE_CP) {
							nbBBText = " - [color=\"#FFBF00\"][b]"
									+ SelnolinUtils.get0Float(((player.getStartingChips()) / hand.getBigBlindForStat()))
									+ " bb[/b][/color]";
						} else {
							nbBBText = " - "
									+ SelnolinUtils.get0Float(((player.getStartingChips()) / hand.getBigBlindForStat()))
									+ " bb";
						}
					}
					String seatText = "";
					if (showSeats) {
						// The localised seat template has its [SEAT] placeholder replaced by the
						// seat number.
						seatText += I18NManager.getMessage("replayer.export.clubpoker.seat_description").replace("[SEAT]",
								"" + player.getSeat())
								+ " ";
					}
					String chipsText = "";
					if (showChips) {
						// [CHIPS] takes the starting chips from hand.getPlayerStartingChips,
						// shortened by getNumberWithShortcuts, and [CURRENCY] takes the logo
						// computed above, which may be empty.
						chipsText += (I18NManager.getMessage("replayer.export.clubpoker.seat_chips")).replace(//
								"[CHIPS]",
								"" + SelnolinUtils.getNumberWithShortcuts(hand.getPlayerStartingChips(player))).replace(
								"[CURRENCY]", currencyText);
					}
					// Only the pseudo is escaped; position, seat and chip texts come from the
					// message bundle or from numbers.
					text += positionText + seatText + encodeText(pseudo) + " " + chipsText + nbBBText + getNewLine();
				}
			}
		}
		return text;
	}

	/**
	 * Get Action with its amount.
	 * 
	 * @param action
	 *            action.
	 * @param currencyText
	 *            Currency.
	 * @return Action with its amount.
	 */
	private String getActionAmountText(final PokerAction action, final String currencyText) {
		// The displayed amount is either the raise figure from the step or the action's own
		// amount, then rendered in big blinds or in chips.
		final float amount;
		String actionAmountText = "";
		// For a raise with a known step, the amount comes from step.getAmountOnTable(action)
		// rather than the action's own amount.
		if (action.getEventType() == HandEventType.RAISE && action.getStep() != null) {
			amount = action.getStep().getAmountOnTable(action);
		} else {
			amount = action.getAmount();
		}
		// In big-blind mode the currency is dropped and one decimal is kept; for example, 250
		// chips at a big blind of 100 prints 2.5bb.
		if (showActionsInBB) {
			actionAmountText += getStartingBalises(true, "#01A9DB")
					+ SelnolinUtils.getDecimal1Float(amount / hand.getBigBlindForStat()) + getEndBalises(true) + "bb";
		} else {
			actionAmountText += getStartingBalises(true, "#01A9DB")
					+ SelnolinUtils.getNumberWithShortcuts(amount) + getEndBalises(true) + currencyText;
		}
		return actionAmountText;
	}

	/**
	 * Get actions and steps.
	 * 
	 * @return Actions and steps.
	 */
	private String getTextOfStepsText() {
		// Tracks the first big-blind post across all steps; every later POSTS_BB in the same hand
		// uses the ".dead" message key.
		boolean bigBlindEverPut = false;
		String stepText = "";

		String currencyText = "";
		// Here the logo gets no leading space, unlike the header and seat sections.
		if (hand.getSessionType() == 2) {
			currencyText = (I18NManager.getMessage("currency.logo." + hand.getCurrency()));
		}

		List<PokerStep> steps = hand.getSteps();

		for (PokerStep step : steps) {
			// Steps with id -1 or 5 get no header, cards or street details, but their actions are
			// still listed by the loop below.
			if (step.getId() != -1
					&& step.getId() != 5) {
				// The INIT step header is printed only when blinds are shown; other streets always
				// get one.
				if (step.getStep() == PokerVariables.Step.INIT) {
					if (showBlinds) {
						stepText += getStartingBalises(true, "FF8000") + " *** "
								+ I18NManager.getMessage("replayer.step." + step.getId()) + " ***"
								+ getEndBalises(true);
					}
				} else {
					stepText += getStartingBalises(true, "FF8000") + " *** "
							+ I18NManager.getMessage("replayer.step." + step.getId()) + " ***"
							+ getEndBalises(true);
				}
				List<PokerCard> cards = null;
				// Preflop shows the hero's hole cards; flop, turn and river show the first 3, 4
				// and 5 board cards, so the board list must hold that many cards or subList
				// throws.
				if (step.getStep() == PokerVariables.Step.PREFLOP) {
					cards = step.getHand().getHero().getCards();
				} else if (step.getStep() == PokerVariables.Step.FLOP) {
					cards = step.getHand().getCards()
							.subList(0, 3);
				} else if (step.getStep() == PokerVariables.Step.TURN) {
					cards = step.getHand().getCards()
							.subList(0, 4);
				} else if (step.getStep() == PokerVariables.Step.RIVER) {
					cards = step.getHand().getCards()
							.subList(0, 5);
				}
				if (cards != null) {
					stepText += getCardsText(cards, mode);
				}
				// Street details show the player count and the pot carried in from the previous
				// street, in chips and in big blinds; when the count is zero, only the pot is
				// shown.
				if (showStreetDetail) {
					final String strDetails = I18NManager.getMessage("street.details");
					final String strPot = I18NManager.getMessage("hands.columns.pot");
					if (step.getStep() == PokerVariables.Step.PREFLOP) {
						stepText += (" [" + hand.getPlayers().size() + " " + strDetails
								+ " = " + SelnolinUtils.getNumberWithShortcuts(hand.getPotSizeInit()) + currencyText
								+ " / "
								+ SelnolinUtils.getDecimal1Float(hand.getPotSizeInit() / hand.getBigBlindForStat())
								+ "bb]");
					} else if (step.getStep() == PokerVariables.Step.FLOP) {
						if (hand.getNbPlayers(PokerVariables.Step.FLOP) > 0) {
							stepText += (" [" + hand.getNbPlayers(PokerVariables.Step.FLOP) + " " + strDetails
									+ " = " + SelnolinUtils.getNumberWithShortcuts(hand.getPotSizePreflop())
									+ currencyText + " / "
									+ SelnolinUtils.getDecimal1Float(hand.getPotSizePreflop()
											/ hand.getBigBlindForStat())
									+ "bb]");
						} else {
							stepText += (" [" + strPot + " = "
									+ SelnolinUtils.getNumberWithShortcuts(hand.getPotSizePreflop())
									+ currencyText + " / "
									+ SelnolinUtils.getDecimal1Float(hand.getPotSizePreflop()
											/ hand.getBigBlindForStat())
									+ "bb]");
						}
					} else if (step.getStep() == PokerVariables.Step.TURN) {
						if (hand.getNbPlayers(PokerVariables.Step.FLOP) > 0) {
							stepText += (" [" + hand.getNbPlayers(PokerVariables.Step.TURN) + " "
									+ strDetails + " = "
									+ SelnolinUtils.getNumberWithShortcuts(hand.getPotSizeFlop())
									+ currencyText
									+ " / "
									+ SelnolinUtils.getDecimal1Float(hand.getPotSizeFlop()
											/ hand.getBigBlindForStat()) + "bb]");
						} else {
							stepText += (" [" + strPot + " = "
									+ SelnolinUtils.getNumberWithShortcuts(hand.getPotSizeFlop())
									+ currencyText
									+ " / "
									+ SelnolinUtils.getDecimal1Float(hand.getPotSizeFlop()
											/ hand.getBigBlindForStat()) + "bb]");
						}
					} else if (step.getStep() == PokerVariables.Step.RIVER) {
						if (hand.getNbPlayers(PokerVariables.Step.RIVER) > 0) {
							stepText += (" [" + hand.getNbPlayers(PokerVariables.Step.RIVER) + " "
									+ strDetails + " = "
									+ SelnolinUtils.getNumberWithShortcuts(hand.getPotSizeTurn())
									+ currencyText
									+ " / "
									+ SelnolinUtils.getDecimal1Float(
											hand.getPotSizeTurn() / hand.getBigBlindForStat())
									+ "bb]");
						} else {
							stepText += (" [" + strPot + " = "
									+ SelnolinUtils.getNumberWithShortcuts(hand.getPotSizeTurn())
									+ currencyText
									+ " / "
									+ SelnolinUtils.getDecimal1Float(hand.getPotSizeTurn() / hand.getBigBlindForStat())
									+ "bb]");
						}
					}
				}
				// The check is on the whole accumulated text, not just this step, so once anything
				// has been written, every later step header gets a line terminator.
				if (!stepText.isEmpty()) {
					if (mode == MODE_HTML) {
						stepText += ("</td><tr>");
					} else {
						stepText += ("\n");
					}
				}
			} else if (step.getStep() == PokerVariables.Step.PREFLOP) {
			}
			for (PokerAction pokerAction : step.getActions()) {
				HandEventType actionType = pokerAction.getEventType();
				// Showdown and won-hand events are never listed; antes need both showBlinds and
				// showAntes, blind posts need showBlinds, and chat needs showChat.
				if (actionType != HandEventType.AT_SHOWDOWN 	//
						&& (showBlinds && showAntes || actionType != HandEventType.POSTS_ANTE) 	//
						&& (showBlinds || actionType != HandEventType.POSTS_SB && actionType != HandEventType.POSTS_BB) 	//
						&& (showChat || actionType != HandEventType.SAID) 	//
						&& actionType != HandEventType.WON_HAND) {
					stepText += encodeText(hidePseudo ? pokerAction.getPlayer().getHiddenPseudo(hand) : pokerAction
							.getPlayer().getPseudo());
					if (showPositionsActions) {
						stepText += " ["
								+ I18NManager.getMessage("statistics.by_position.columns."
										+ ButtonPosition.get(pokerAction.getPlayer().getPosition(), hand) + "")
								+ "] ";
					}

					stepText += (" : ");
					// Every event type except POSTS_BB uses its own message key; only the first
					// big-blind post uses the plain key.
					if (actionType != HandEventType.POSTS_BB) {
						stepText += I18NManager
								.getMessage("replayer.actions." + pokerAction.getEventType());
					} else if (!bigBlindEverPut) {
						stepText += I18NManager
								.getMessage("replayer.actions." + pokerAction.getEventType());
						bigBlindEverPut = true;
					} else if (actionType == HandEventType.POSTS_BB) {
						stepText += I18NManager.getMessage("replayer.actions."
								+ pokerAction.getEventType() + ".dead");
					}
					// The all-in suffix applies only to amountable actions; otherwise chat lines
					// get their text, escaped and quoted.
					if (pokerAction.isAmountable() && pokerAction.isAllin()) {
						stepText += (" "
								+ I18NManager.getMessage("replayer.actions.and_allin"));
					} else if (pokerAction.getEventType() == HandEventType.SAID) {
						stepText += (" \"" + encodeText(pokerAction.getTchat()) + "\"");
					}
					stepText += (" ");

					// An amount is printed for amountable actions with a positive amount type or
					// for any positive amount; otherwise SHOW and MUCK list the player's cards, if
					// any.
					final int amountType = pokerAction.getAmountType();
					if (pokerAction.isAmountable() && amountType > 0) {
						stepText += getActionAmountText(pokerAction, currencyText);
					} else if (pokerAction.getAmount() > 0) {
						stepText += getActionAmountText(pokerAction, currencyText);
					} else {
						if (pokerAction.getEventType() == HandEventType.SHOW || pokerAction.getEventType() == HandEventType.MUCK) {
							List<PokerCard> cards = pokerAction.getPlayer().getCards();
							if (cards != null) {
								stepText += getCardsText(cards, mode);
							}
						}
					}

					// In HTML a new table row ends each action line; other modes use a newline.
					if (mode == MODE_HTML) {
						stepText += ("<tr>");
					} else {
						stepText += ("\n");
					}
				}
			}
		}
		return stepText;
	}

	/**
	 * Get cards.
	 * 
	 * @param cards
	 *            Cards.
	 * @param mode
	 *            Export mode.
	 * @return Cards.
	 */
	public static String getCardsText(final List<PokerCard> cards, final int mode) {
		// Three formats: CP BBCode writes a leading space and then each card as ":" plus rank plus
		// lowercased suit, separated by two spaces; 2+2 writes rank plus getColorLog2PLUS2,
		// separated by single spaces; every other mode writes "[", then rank plus uppercased suit
		// separated by commas, then "]".
		String strValue;
		if (mode == MODE_BBCODE_CP) {
			String text = " ";
			for (int k = 0; k < cards.size(); k++) {
				final PokerCard card = cards.get(k);

				strValue = ":";
				if (card.getValueFrom2To14() == 14) {
					strValue += (card_A);
				} else if (card.getValueFrom2To14() == 13) {
					strValue += (card_K);
				} else if (card.getValueFrom2To14() == 12) {
					strValue += (card_Q);
				} else if (card.getValueFrom2To14() == 11) {
					strValue += (card_J);
				} else if (card.getValueFrom2To14() == 10) {
					strValue += (card_T);
				} else {
					strValue += ("" + card.getValueFrom2To14());
				}
				strValue += (card.getColorLog().toLowerCase());
				text += (strValue);
				if (k < cards.size() - 1) {
					text += ("  ");
				}
			}
			return text;
		} else if (mode == MODE_BBCODE_2PLUS2) {
			String text = "";
			for (int k = 0; k < cards.size(); k++) {
				final PokerCard card = cards.get(k);

				strValue = "";
				if (card.getValueFrom2To14() == 14) {
					strValue += (card_A);
				} else if (card.getValueFrom2To14() == 13) {
					strValue += (card_K);
				} else if (card.getValueFrom2To14() == 12) {
					strValue += (card_Q);
				} else if (card.getValueFrom2To14() == 11) {
					strValue += (card_J);
				} else if (card.getValueFrom2To14() == 10) {
					strValue += (card_T);
				} else {
					strValue += ("" + card.getValueFrom2To14());
				}
				strValue += (card.getColorLog2PLUS2());
				text += (strValue);
				if (k < cards.size() - 1) {
					text += (" ");
				}
			}
			return text;
		} else {
			String text = "[";
			for (int k = 0; k < cards.size(); k++) {
				final PokerCard card = cards.get(k);

				strValue = "";
				// Only in the default format, a card whose getNum() is 0 makes the whole result
				// "???", so a partly unknown hand is not printed in part.
				if (card.getNum() == 0) {
					return "???";
				} else if (card.getValueFrom2To14() == 14) {
					strValue += (card_A);
				} else if (card.getValueFrom2To14() == 13) {
					strValue += (card_K);
				} else if (card.getValueFrom2To14() == 12) {
					strValue += (card_Q);
				} else if (card.getValueFrom2To14() == 11) {
					strValue += (card_J);
				} else if (card.getValueFrom2To14() == 10) {
					strValue += (card_T);
				} else {
					strValue += ("" + card.getValueFrom2To14());
				}
				strValue += (card.getColorLog().toUpperCase());
				text += (strValue);
				if (k < cards.size() - 1) {
					text += (",");
				}
			}
			return text + "]";
		}
	}
}
