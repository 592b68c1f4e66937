package com.selnolin.gui.statistic;

import com.selnolin.gui.component.common.XFileChooser;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Static helpers that build the statistics table of one player and export it to the clipboard or
 * to a CSV file. The private constructor prevents instances.
 */
public class StatisticsExport implements StatisticVariables {

	private static final String TAB_SEPARATOR = "\t";
	private static final String CSV_SEPARATOR = ";";
	private static final String INFINITE = "oo";

	/**
	 * One chooser is shared by every call, so at most one export dialog is open at a time.
	 */
	private static XFileChooser i_exportFileChooser;

	private StatisticsExport() {
	}

	/**
	 * Génère les lignes (headers + valeurs) du tableau des statistiques :
	 *   1. "Pseudo", "Site", "Nombre de mains"
	 *   2. une colonne par StatisticConfiguration des onglets de la configuration HUD (hors INFOS, séparateurs et badges)
	 */
	public static String[][] getRows(StatisticSummary p_statsumary, DataConfiguration p_dataConfiguration, PokerPlayer p_player) {

		//preference : arrondir les stats égales à 100% en 99%
		boolean round99 = SelnolinApplication.getParametersService().getPropertyBoolean("round99Stats", false);

		// headers and data grow in step, so index k of each always describes the same column.
		List<String> headers = new ArrayList<>();
		List<String> data = new ArrayList<>();

		headers.add(I18NManager.getMessage("players.columns.pseudo"));
		data.add(p_player.getPseudo());
		headers.add(I18NManager.getMessage("players.columns.site.tooltip"));
		data.add(getSiteName(p_player.getRoomType()));
		headers.add(I18NManager.getMessage("players.columns.nbhands"));
		data.add("" + p_statsumary.getNbHands());

		//toutes les StatisticConfiguration de la vue HUD, parcourues dans l'ordre des onglets
		//les headers sont toujours uniquifiés (" (2)", " (3)"...) pour ne jamais perdre de valeur
		Set<String> usedHeaders = new HashSet<>(headers);
		for (DataTabConfiguration tab : p_dataConfiguration.getDataTabConfigurations()) {
			for (TableContent content : tab.getTabElements()) {
				if (!(content instanceof StatisticConfiguration)) {
					continue;
				}
				StatisticConfiguration statConfig = (StatisticConfiguration) content;
				Statistic statistic = statConfig.getStatistic();
				//INFOS, séparateurs et badges ne sont pas des valeurs à exporter
				if (statistic.isNotEmpty() && statistic.getStatisticType() != StatisticType.INFOS
						&& statistic != Statistic.separator && statistic != Statistic.badges) {
					// The trim drops the leading space when the tab has no name.
					String header = (tab.getName() + " " + getStatisticName(statConfig)).trim();
					String uniqueHeader = header;
					int k = 2;
					// Example: two "VPIP" statistics in the tab "Preflop" give "Preflop VPIP" and
					// then "Preflop VPIP (2)". A third gives "Preflop VPIP (3)".
					while (!usedHeaders.add(uniqueHeader)) {
						uniqueHeader = header + " (" + k + ")";
						k++;
					}
					headers.add(uniqueHeader);
					data.add(getValue(statistic, p_statsumary.getPercentage(statConfig), round99));
				}
			}
		}

		// Row 0 holds the headers and row 1 the values. Both rows always have the same length,
		// which lines() relies on.
		return new String[][]{headers.toArray(new String[headers.size()]), data.toArray(new String[data.size()])};
	}

	/**
	 * Nom de la StatisticConfiguration : son nom personnalisé s'il existe, sinon le nom générique
	 */
	private static String getStatisticName(StatisticConfiguration p_statConfig) {
		if (p_statConfig.getName().isEmpty()) {
			return I18NManager.getMessage("statistics." + p_statConfig.getStatistic());
		}
		return p_statConfig.getName();
	}

	/**
	 * Valeur affichée dans le tableau des stats :
	 * facteur d'agression (NbTimes/(NbPossibleTimes-NbTimes) en 1 décimale avec la virgule décimale, oo si NbTimes = NbPossibleTimes),
	 * les autres en pourcentage, 99 au lieu de 100 si la préférence est active.
	 * Chaine vide si la stat n'a pas été possible (pas de donnée).
	 */
	private static String getValue(Statistic p_statistic, StatisticPercentage p_percentage, boolean round99) {
		if (p_statistic.getStatisticType() == StatisticType.AGRESSION_FACTOR) {
			if (p_percentage.getNbTimes() <= 0 && p_percentage.getNbPossibleTimes() <= 0) {
				return "";
			}
			// Equal counts would divide by zero on the next line, so "oo" is returned instead.
			if (p_percentage.getNbPossibleTimes() == p_percentage.getNbTimes()) {
				return INFINITE;
			}
			// Example: 5 times out of 7 possible gives 5 / 2 = 2.5, written "2,5". The decimal
			// comma is why the CSV separator is ";".
			float value = p_percentage.getNbTimes() / (float) (p_percentage.getNbPossibleTimes() - p_percentage.getNbTimes());
			return SelnolinUtils.getDecimal1Float(value).replace(".", ",");
		}
		// A percentage is shown only when the situation happened at least once. round99 changes
		// only an exact 100.
		if (p_percentage.getNbPossibleTimes() > 0) {
			int value = p_percentage.getValue();
			if (round99 && value == 100) {
				value = 99;
			}
			return "" + value;
		}
		return "";
	}

	/**
	 * Nom du site : colonne Site vide pour les mains du replayer et les imports manuels.
	 */
	private static String getSiteName(RoomVariables.RoomType p_roomType) {
		if (p_roomType == RoomVariables.RoomType.REPLAYER || p_roomType == RoomVariables.RoomType.MANUAL_IMPORT) {
			return "";
		}
		String key = "sites." + p_roomType.getId() + ".name";
		// Falls back to the enum constant name when no translated site name exists.
		return I18NManager.containsMessage(key) ? I18NManager.getMessage(key) : p_roomType.name();
	}

	/**
	 * Copie les statistiques dans le presse-papier, une statistique par ligne : "Stat<TAB>Valeur".
	 */
	public static void copyToClipboard(String[][] p_rows, ClipboardOwner p_owner) {
		// Lines are always joined with "\n" here, not with the system line separator.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(lines(p_rows, TAB_SEPARATOR, "\n")), p_owner);
	}

	private static String lines(String[][] p_rows, String p_separator, String p_endOfLine) {
		// Transposes the two rows: a title line, then one "header, value" line per column.
		// Example: 12 columns give 13 lines.
		StringBuilder text = new StringBuilder(join(new String[]{I18NManager.getMessage("frames.hud.stat"), I18NManager.getMessage("statistic.value")}, p_separator));
		for (int k = 0; k < p_rows[0].length; k++) {
			text.append(p_endOfLine).append(join(new String[]{p_rows[0][k], p_rows[1][k]}, p_separator));
		}
		return text.toString();
	}

	/**
	 * Ouvre le XFileChooser et retourne le fichier choisi (null si annulé ou si l'écrasement d'un fichier existant n'est pas confirmé).
	 * Le dossier est mémorisé dans les préférences sous la clé de ExportChooser.EXPORT_STATS.
	 */
	public static File chooseCsvFile(Component p_parent, String p_pseudo) {

		// A second request while the dialog is showing only brings that dialog to the front and
		// returns null.
		if (i_exportFileChooser != null && i_exportFileChooser.isShowing()) {
			Window win = SwingUtilities.getWindowAncestor(i_exportFileChooser);
			if (win != null) {
				win.toFront();
			}
			return null;
		}
		if (i_exportFileChooser == null) {
			i_exportFileChooser = new XFileChooser();
		}
		// Mode and type are set again on every call because the chooser instance is reused.
		i_exportFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		i_exportFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);

		String directoryStart = SelnolinApplication.getParametersService().getPropertyString("chooser_" + ExportChooser.EXPORT_STATS);
		File currentDir;
		// The saved folder is used only if it still exists; otherwise the user's home folder is
		// used.
		if (directoryStart != null && new File(directoryStart).exists()) {
			currentDir = new File(directoryStart);
		} else {
			currentDir = new File(System.getProperty("user.home"));
		}
		i_exportFileChooser.setCurrentDirectory(currentDir);
		//caractères interdits dans un nom de fichier remplacés, et nom avec la date du jour
		String fileName = "stats_" + p_pseudo.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_") + "_" + ExportChooser.dfDay.format(Calendar.getInstance().getTime()) + ".csv";
		i_exportFileChooser.setSelectedFile(new File(currentDir, fileName));
		i_exportFileChooser.setApproveButtonText(I18NManager.getMessage("general.buttons.export"));
		if (i_exportFileChooser.showSaveDialog(p_parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File filename = i_exportFileChooser.getSelectedFile().getAbsoluteFile();
		// The ".csv" check ignores case. The extension is added before the existence check, so the
		// overwrite prompt concerns the file that is actually written.
		if (!filename.getName().toLowerCase().endsWith(".csv")) {
			filename = new File(filename.getPath() + ".csv");
		}
		if (filename.exists()) {
			int choice = JOptionPane.showConfirmDialog(p_parent, I18NManager.getMessage("results.export_chooser.confirm.message"), I18NManager.getMessage("results.export_chooser.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (choice != JOptionPane.OK_OPTION) {
				return null;
			}
		}
		// The folder is remembered only after a confirmed choice.
		SelnolinApplication.getParametersService().updateProperty("chooser_" + ExportChooser.EXPORT_STATS, filename.getParent());
		return filename;
	}

	/**
	 * Ecrit un fichier CSV (BOM UTF-8 pour Excel, ";" comme séparateur car le facteur d'agression a une virgule décimale "2,5")
	 * et l'ouvre dans l'application associée (tableur). Les erreurs sont journalisées.
	 */
	public static void writeCsv(File p_filename, String[][] p_rows) {
		BufferedWriter out = null;
		try {
			out = Files.newBufferedWriter(p_filename.toPath(), StandardCharsets.UTF_8);
			//BOM UTF-8 : Excel ouvre le fichier sans avoir à choisir l'encodage à l'import
			out.write("\ufeff");
			// The file ends with a line separator after the last row.
			out.write(lines(p_rows, CSV_SEPARATOR, System.lineSeparator()) + System.lineSeparator());
			// The writer is closed before the file is opened, so the spreadsheet reads complete
			// content. The finally block closes it on the error paths.
			out.close();
			Desktop.getDesktop().open(p_filename);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(out);
		}

	}

	/**
	 * Also used for the clipboard text, so the same cleaning applies there. A null cell becomes
	 * empty.
	 */
	private static String join(String[] p_data, String p_separator) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < p_data.length; i++) {
			if (i > 0) {
				line.append(p_separator);
			}
			String value = p_data[i] == null ? "" : p_data[i];
			//pas de caractère de contrôle ni de séparateur CSV dans une cellule (ex : un pseudo avec ; ou un retour à la ligne)
			value = value.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ').replace(";", ",");
			//neutralise une éventuelle formule Excel (ex : pseudo commençant par =, +, -, @)
			if (value.startsWith("=") || value.startsWith("+") || value.startsWith("-") || value.startsWith("@")) {
				value = " " + value;
			}
			// A cell containing a quote is wrapped in quotes, and each inner quote is doubled.
			// This runs after the formula prefix, so the added space stays inside the quotes.
			if (value.contains("\"")) {
				value = "\"" + value.replace("\"", "\"\"") + "\"";
			}
			line.append(value);
		}
		return line.toString();
	}

}
