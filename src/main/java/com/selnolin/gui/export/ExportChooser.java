/*
 * Modal save dialog that wraps a file chooser and writes one export to disk: either an image made
 * by the Exporter, or text handed in with setText. The constructor hides any earlier instance
 * still on screen, then picks a suggested name and an extension filter from the export type.
 * Callers pass the component to capture to reload and the content to setText, then call
 * showSaveDialog, which blocks until approve or cancel hides the dialog. On approve the name gets
 * an extension if needed, overwriting is confirmed, the file is written, its folder is stored
 * under "chooser_" plus the type, and that folder is opened with the file selected.
 */
package com.selnolin.gui.export;

import com.selnolin.gui.component.common.XFileChooser;
import com.selnolin.gui.component.common.XHelpDialog;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.filechooser.FileFilter;

public class ExportChooser extends XHelpDialog implements GlobalVariables {

	/**
	 * comp
	 */
	private Component comp;
	
	/**
	 * text
	 */
	private StringBuffer buffer;
	
	/**
	 * EXPORT_IMAGE
	 */
	public static int EXPORT_IMAGE = 1;
	/**
	 * EXPORT_LOGS
	 */
	public static int EXPORT_LOGS = 2;
	/**
	 * EXPORT_CONFIG
	 */
	public static int EXPORT_CONFIG = 3;
	/**
	 * EXPORT_HUD
	 */
	public static int EXPORT_HUD = 4;
	/**
	 * EXPORT_PROFILE
	 */
	public static int EXPORT_PROFILE = 5;
	/**
	 * EXPORT_SUPPORT
	 */
	public static int EXPORT_SUPPORT = 6;
	/**
	 * EXPORT_DEVTOOL
	 */
	public static int EXPORT_DEVTOOL = 7;
	/**
	 * EXPORT_DEVTOOL_WINAMAX
	 */
	public static int EXPORT_DEVTOOL_WINAMAX = 8;
	/**
	 * EXPORT_PAGINGTABLE
	 */
	public static int EXPORT_PAGINGTABLE = 9;
	/**
	 * EXPORT_STATS
	 */
	public static int EXPORT_STATS = 10;
	
	/**
	 * type
	 */
	private int type;

	/**
	 * dfDay
	 */
	public static DateFormat dfDay = new SimpleDateFormat("dd_MM_yy");
	
	/**
	 * dfDate
	 */
	public static DateFormat dfDate = new SimpleDateFormat("dd_MM_yy_HH_mm");
	
	/**
	 * previewPanel
	 */
	private final JPanel previewPanel = new JPanel(new BorderLayout(0, 0));
	
	/**
	 * exporter
	 */
	private final Exporter exporter;

	/**
	 * chooser
	 */
	XFileChooser chooser;

	/**
	 * exportChooser
	 */
	private static ExportChooser exportChooser = null;
	
	/**
	 * @param parent
	 * @param exportType
	 * @param startDirectory
	 */
	public ExportChooser(final Window parent, final int exportType, final File startDirectory) {
		super(parent);
		// showSaveDialog fades the chooser in, which a dialog may do only when its title pane is
		// drawn by the look and feel rather than the window system.
		setUndecorated(true);
		// With the native frame removed, the root pane draws a plain dialog frame and title bar
		// itself, so the title set below stays visible.
		getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);

		// The static field holds the latest instance, so building a new one hides an earlier one
		// still on screen.
		if (exportChooser != null && exportChooser.isVisible()) {
			//ferme l'ancien isimport si encore ouvert
			exportChooser.setVisible(false);
		}
		exportChooser = this;

		// The title comes from the key "x2.export." plus the type number, so type 3 reads
		// "x2.export.3"; the same text later labels the approve button.
		this.setTitle(I18NManager.getMessage("x2.export." + exportType));

		SelnolinUtils.error("parent=" + parent.getClass().getName());
		
		exporter = new Exporter();

		type = exportType;

		// Both chooser buttons are overridden: cancel hides the whole dialog, and approve writes
		// the file before hiding it.
		chooser = new
		XFileChooser(startDirectory) {
			@Override
			public void cancelSelection() {
				ExportChooser.this.setVisible(false);
			}


			@Override
			public void approveSelection() {

				// Only images go through the Exporter; every other type writes the buffer given to
				// setText.
				if (type == EXPORT_IMAGE) {
					String extension = GuiUtils.getExtension(getSelectedFile());

					//on force a etre en jpeg
					if (extension == null || (!extension.toUpperCase().equals("JPEG") && !extension.toUpperCase().equals("JPG"))) {
						setSelectedFile(new File(getSelectedFile().getAbsolutePath() + ".jpg"));
					}

					//confirm on selected file exists
					boolean go = true;

					// The overwrite prompt comes after the rename, so it checks the name that will
					// really be written; choosing Cancel writes nothing and leaves the dialog
					// open.
					if (getSelectedFile().exists()) {
						go = JOptionPane.showConfirmDialog(ExportChooser.this, I18NManager.getMessage("results.export_chooser.confirm.message"), I18NManager.getMessage("results.export_chooser.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
					}
					if (go) {
						try {
							// A failure here is only logged; the folder is still saved, the dialog
							// closes and the folder is opened as on success.
							getExporter().createFile(getSelectedFile());
						} catch (final Exception e) {
							SelnolinUtils.error("approveSelection", e);
						}
						// comp is set by reload, which must run before an image export is
						// approved.
						comp.repaint();
						//update config
						SelnolinApplication.getParametersService().updateProperty("chooser_"+ type, getSelectedFile().getParent());
						// Hiding the dialog is what returns control to the caller of
						// showSaveDialog; super.approveSelection then fires the chooser's approve
						// event.
						ExportChooser.this.setVisible(false);
						super.approveSelection();
						// Opening the folder runs on its own thread, so the native call does not
						// hold the event thread running approveSelection.
						new Thread("exportChooser1") {
							@Override
							public void run() {
								//ouvre le dossier parent
								SelnolinApplication.getNativeWindowManager().selectFile(getSelectedFile());
							}
						}.start();
					}
				} else {

					String extension = GuiUtils.getExtension(getSelectedFile());

					//on ajoute txt au cas ou
					if (extension == null) {
						setSelectedFile(new File(getSelectedFile().getAbsolutePath() + ".txt"));
					}
					//confirm on selected file exists
					boolean go = true;

					if (getSelectedFile().exists()) {
						go = JOptionPane.showConfirmDialog(ExportChooser.this, I18NManager.getMessage("results.export_chooser.confirm.message"), I18NManager.getMessage("results.export_chooser.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
					}

					if (go) {
						//on sauve le fichier						
						FileOutputStream outStream = null;
						OutputStreamWriter output = null;
						try {
							// The file is truncated rather than appended to, and filled as UTF-8
							// from the buffer set by setText, which must be called first.
							outStream = new FileOutputStream(getSelectedFile(), false);
							output = new OutputStreamWriter(outStream, "UTF-8");
							output.write(buffer.toString());
						} catch (final Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						} finally {
							// Each stream is closed in its own try, so a failure closing the
							// writer still lets the file stream be closed.
							try {
								output.close();
							} catch (final Exception e) {
								//rien
							}
							try {
								outStream.close();
							} catch (final Exception e) {
								//rien
							}
						}
						//update config
						SelnolinApplication.getParametersService().updateProperty("chooser_" + type, getSelectedFile().getParent());
						ExportChooser.this.setVisible(false);
						super.approveSelection();
						new Thread("exportChooser2") {
							@Override
							public void run() {
								//ouvre le dossier parent
								SelnolinApplication.getNativeWindowManager().selectFile(getSelectedFile());
							}
						}.start();
					}
				}

			}

		};

	chooser.setApproveButtonText(getTitle());

	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

	// With the all-files filter off, the type's own filter below is the only one offered; logs,
	// paging table and stats have no branch, so they get no filter and no suggested name.
	chooser.setAcceptAllFileFilterUsed(false);

	if (type == EXPORT_IMAGE) {

		chooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(final File f) {
				// Directories always pass so the user can still browse into folders.
				if (f.isDirectory()) {
					return true;
				}

				final String extension = GuiUtils.getExtension(f);
				if (extension != null) {
					if (extension.equals("jpeg") || extension.equals("jpg")) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "JPEG";
			}
		});
	} else if(type == EXPORT_CONFIG) {
		SelnolinUtils.info("ExportChooser.ExportChooser()" + startDirectory);
		final Date currentDate = Calendar.getInstance().getTime();
		// dfDay gives two-digit day, month and year joined by underscores, so the name changes
		// once a day and a second export that day meets the overwrite prompt.
		chooser.setSelectedFile(new File(startDirectory, "selnolin_" + "config_" + dfDay.format(currentDate) + ".txt"));

		chooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(final File f) {
				if (f.isDirectory()) {
					return true;
				}
				final String extension = GuiUtils.getExtension(f);
				if (extension != null) {
					if (extension.equals("txt")) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "TXT";
			}
		});
	} else if(type == EXPORT_HUD) {
		SelnolinUtils.info("ExportChooser.ExportChooser()" + startDirectory);
		final Date currentDate = Calendar.getInstance().getTime();
		chooser.setSelectedFile(new File(startDirectory, "hud_" + dfDay.format(currentDate) + ".txt"));

		chooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(final File f) {
				if (f.isDirectory()) {
					return true;
				}
				final String extension = GuiUtils.getExtension(f);
				if (extension != null) {
					if (extension.equals("txt")) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "TXT";
			}
		});
	} else if(type == EXPORT_PROFILE) {
		SelnolinUtils.info("ExportChooser.ExportChooser()" + startDirectory);
		final Date currentDate = Calendar.getInstance().getTime();
		chooser.setSelectedFile(new File(startDirectory, "profile_" + dfDay.format(currentDate) + ".txt"));

		chooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(final File f) {
				if (f.isDirectory()) {
					return true;
				}
				final String extension = GuiUtils.getExtension(f);
				if (extension != null) {
					if (extension.equals("txt")) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "TXT";
			}
		});
	} else if(type == EXPORT_SUPPORT) {
		final Date currentDate = Calendar.getInstance().getTime();
		// dfDate adds hour and minute to the day pattern, so support files made in different
		// minutes get different names.
		final File dest = new File(startDirectory, "Selnolin_support_" + dfDate.format(currentDate) + ".txt");
		SelnolinUtils.info("ExportChooser.ExportChooser()DEST = " + dest);
		chooser.setSelectedFile(dest);

		chooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(final File f) {
				if (f.isDirectory()) {
					return true;
				}
				final String extension = GuiUtils.getExtension(f);
				if (extension != null) {
					if (extension.equals("txt")) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "TXT";
			}
		});
	} else if(type == EXPORT_DEVTOOL) {
		final Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1; fields are not zero-padded, so minute 5
		// appears as "-5-" rather than "-05-".
		final File dest = new File(startDirectory, "selnolin-windows-"+cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "-" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE) + "-" + cal.get(Calendar.SECOND) + ".csv"); 
		SelnolinUtils.error("ExportChooser.ExportChooser>DEST = " + dest);
		chooser.setSelectedFile(dest);

		chooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(final File f) {
				if (f.isDirectory()) {
					return true;
				}
				final String extension = GuiUtils.getExtension(f);
				if (extension != null) {
					if (extension.equals("csv")) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "csv";
			}
		});
	} else if(type == EXPORT_DEVTOOL_WINAMAX) {
		final Date currentDate = Calendar.getInstance().getTime();
		final File dest = new File(startDirectory, "selnolin-windows-winamax-" + dfDate.format(currentDate) + ".json");
		SelnolinUtils.info("ExportChooser.ExportChooser()DEST = " + dest);
		chooser.setSelectedFile(dest);

		chooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(final File f) {
				if (f.isDirectory()) {
					return true;
				}
				final String extension = GuiUtils.getExtension(f);
				if (extension != null) {
					if (extension.equals("json")) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "JSON";
			}
		});
	}
	this.add(chooser, BorderLayout.CENTER);

	if (type == EXPORT_IMAGE) {
		// Only image exports get the preview accessory, which reload fills.
		chooser.setAccessory(previewPanel);
		previewPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("x2.image_export.preview")));
		previewPanel.setPreferredSize(new Dimension(400, 340));
	}

	// Preferred, current and minimum size are all 800 by 550, and resizing is turned off.
	this.setPreferredSize(new Dimension(800, 550));
	this.setSize(this.getPreferredSize());
	this.setMinimumSize(this.getPreferredSize());
	this.setResizable(false);
	
	this.setModal(true);

}

/**
 * @param chooser
 */
public void setChooser(final XFileChooser chooser) {
	// Replaces only the field that showSaveDialog reads for its view action; the chooser laid out
	// by the constructor stays in the dialog.
	this.chooser = chooser;
}

/**
 * @param parent
 */
public void showSaveDialog(final Window parent) {
	// shown transparent first, then positioned and made opaque once laid out
	new Thread("exportChooser3") {
		@Override
		public void run() {
			// The 200 ms wait lets the transparent dialog be laid out before it is centred on
			// parent and made opaque; positioning is repeated in the catch so an interrupted sleep
			// still places it.
			try {
				sleep(200);
				System.err.println("parent:" + parent);
				setLocationRelativeTo(parent);
			} catch (final Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				setLocationRelativeTo(parent);
			}
			setOpacity(1.0f);
		}
	}.start();
	setOpacity(0);
	
	// Switches the chooser to its details list when the current look and feel registers a
	// "viewTypeDetails" action; otherwise the default view stays.
	final Action details = chooser.getActionMap().get("viewTypeDetails");
    if (details != null) {
       details.actionPerformed(null);
    }
	
	// Comes after the thread starts, because the modal setVisible(true) blocks this caller until
	// the dialog is hidden.
	setVisible(true);
}

/**
 * @param comp
 */
public void reload(final JComponent comp) {
	this.comp = comp;
	// For images the component goes to the Exporter, and any old preview is removed before a 320
	// by 300 one is added inside the 400 by 340 panel.
	if (type == EXPORT_IMAGE) {
		getExporter().setComp(comp);
		previewPanel.removeAll();
		SelnolinUtils.error("adding image");
		previewPanel.add(getExporter().getPreviewLabel(320, 300), BorderLayout.CENTER);
		previewPanel.repaint();
	}
}

/**
 * setText
 * @param buffer
 */
public void setText(final StringBuffer buffer) {
	// Only the reference is stored and its contents are read at approve time, so changes to the
	// buffer up to then are written.
	this.buffer = buffer;
}

/**
 * @return the exporter
 */
public Exporter getExporter() {
	return exporter;
}

}
