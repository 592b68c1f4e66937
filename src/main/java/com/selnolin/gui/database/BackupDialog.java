/*
 * Shows a modal progress dialog that, once made visible, stops the database, zips its data folder
 * into the temporary folder, uploads the archive through the sync service and then restarts the
 * database. setVisible(true) starts backup(), whose worker thread calls zipFolder; zipFolder
 * gathers files with getAllFiles and writes them through writeZipFile and addToZip. The cancel
 * button and the window close both set the dialog's cancelled flag, and the worker checks that
 * flag between stages and after each zipped file. The databaseStarted field records whether the
 * database was left stopped, and callers can read it after the dialog closes. The bar moves from 0
 * to 5 while stopping and from 5 to 40 while zipping; the upload then gets the bar itself, and the
 * bar ends at 100.
 */
package com.selnolin.gui.database;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.Cancelable;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * The dialog passes itself as the Cancelable to both the zipping and the upload, so one cancelled
 * flag governs every stage.
 */
public class BackupDialog  extends XDialog implements  GlobalVariables{

	private final JProgressBar progressBar = new JProgressBar();
	private final JLabel progressLabel = new JLabel("",JLabel.CENTER);

    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
    
    public BackupDialog(DatabaseManagerConfigDialog dialog) {
        super(dialog);

        this.setModal(true);
        this.setSize(350, 175);
        this.setResizable(false);
        this.setTitle(I18NManager.getMessage("backups.columns.backup").replace("[COMPUTER]", BackupKeys.getActiveLabel()));
        // Closing the window does not hide it at this point; the listener below only raises the
        // cancelled flag.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
            	
            	// The running thread sees this flag only at its next check, so a close during the
            	// database stop takes effect after the stop finishes.
            	setCancelled(true);
            }
        });

        //---------------------------------
        // Center
        //---------------------------------
        JPanel centerPanel = new JPanel(new BorderLayout(20, 10));
        centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        centerPanel.add(GuiUtils.createCenteredPanel(progressLabel), BorderLayout.CENTER);

        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
    	progressBar.putClientProperty("Synthetica.background", new Color(255,64,0));
	    progressBar.putClientProperty("Synthetica.background.alpha", 1.0f);
        progressBar.setPreferredSize(new Dimension(250, 30));
        centerPanel.add(progressBar, BorderLayout.SOUTH);
        
        this.add(GuiUtils.createCenteredPanel(centerPanel), BorderLayout.CENTER);

        //---------------------------------
        // Toolbar south
        //---------------------------------
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

     	cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

            	// Hiding goes through the overridden setVisible(false), which does not start a
            	// backup; the worker keeps running until it next checks the flag.
            	setCancelled(true);
            	setVisible(false);
            }
        });
        buttonsPanel.add(cancelButton);

        this.add(buttonsPanel, BorderLayout.SOUTH);
    }
    
    @Override
    public void setVisible(boolean visible) {
    	System.out.println("backup visible:"+visible);
    	
    	// The backup thread must be started before super.setVisible, because showing a modal
    	// dialog blocks the caller until the dialog is hidden again; each new showing starts a
    	// fresh backup.
    	if (visible) {
    		this.setLocationRelativeTo(this.getOwner());
    		backup();
    	}
    	
    	super.setVisible(visible);
    }

    /**
     * True until the worker stops the database, and set back to true only after a successful
     * upload and restart; a cancel or a failure leaves it false.
     */
    boolean databaseStarted =true;
    
    private void  backup() {

    	   Thread t = new Thread("BACKUP") {
    		   
    		   public void run() {
    			   
    			   // While the database stops, the cancel button is disabled and a window close
    			   // only raises the flag.
    			   setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    			   
    			   cancelButton.setEnabled(false);
    			   progressBar.setValue(0);
    			   
    			   // stop database and save the password
    	            progressLabel.setText(I18NManager.getMessage("closing_frame.messages.stopping_database"));

    	            // The remembered login is kept in the session and the stored copy is forgotten
    	            // before the stop; saveRememberedPassword writes it back only on the success
    	            // path.
    	            String saved = SelnolinApplication.getParametersService().getPropertyString("login_password", "");

    	            if (!saved.isEmpty()) {
    	                SelnolinApplication.getApplicationService().keepPasswordInSession(saved);
    	            }

    	            boolean proof = SelnolinApplication.getApplicationService().keepOfflineLoginInSession();
    	            
    	            // The stored password is forgotten when either a saved password or an offline
    	            // login proof was kept in the session.
    	            if (!saved.isEmpty() || proof) {
    	                SelnolinApplication.getParametersService().forgetStoredPassword();
    	            }

    	            // The stop runs even if the flag was raised meanwhile; a cancel noticed at the
    	            // next check then leaves the database stopped and skips the zip.
    	            SelnolinApplication.getDataRepository().stop();

    	            progressBar.setValue(5);

    	            databaseStarted = false;
    	            
		   			// From here on, a window close hides the dialog as well as raising the flag,
		   			// and the cancel button works again.
		   			setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);
                   cancelButton.setEnabled(true);

                   // backup
                   if (!isCancelled()) {

                       progressLabel.setText(I18NManager.getMessage("window.menu.backups.backup.zipping")+"...");
                       File folder = SelnolinApplication.getDataRepository().getDatabaseFolder();
                       File zippedFolder = null;
                       try {

                           // Returns null when the user cancels during zipping; the flag is then
                           // set, so the upload below is skipped.
                           zippedFolder = zipFolder(folder, BackupDialog.this);

                           if (!isCancelled()) {

                               progressLabel.setText(I18NManager.getMessage("window.menu.backups.backup.posting")+"...");

                               try {

                                   // The upload receives the progress bar and this dialog as its
                                   // Cancelable, so it drives the bar from 40 onward itself.
                                   SelnolinApplication.getSyncService().uploadBackup(zippedFolder, progressBar, BackupDialog.this);

	   	   		             	// restart database
		   	   		             	progressLabel.setText(I18NManager.getMessage("splash.init.database"));
	
		   	   		             	// The restart happens only after a successful upload; if the
		   	   		             	// upload throws, the database stays stopped and the dialog
		   	   		             	// stays open behind the error message.
		   	   		             	SelnolinApplication.getDataRepository().startDatabase();
	
	  	   		                    // save the password
		   		      	            SelnolinApplication.getApplicationService().saveRememberedPassword();
		  	   		            	progressBar.setValue(100);

		  	   		            	databaseStarted = true;

		  	   		             	// Hiding from the worker releases the caller blocked in the
		  	   		             	// modal setVisible(true).
		  	   		             	setVisible(false);
	  	   		             	
                               } catch (Exception ex) {

                                   error(ex);
                               }
                           }

                       } catch (Exception ex) {

                           error(ex);

                       } finally {

                           // Runs on every path once the archive exists, including after a failed
                           // upload, so no archive is left in the temporary folder.
                           if (zippedFolder != null && zippedFolder.exists() && !zippedFolder.delete()) {

                               SelnolinUtils.error("backup: cannot delete " + zippedFolder.getAbsolutePath());
                           }
                       }
                   }
    		   }
    	   };
    	   
    	   t.start();   
    }

    /**
     * Collects the files first so writeZipFile knows the count it needs for the progress fraction.
     */
    private File zipFolder(File folder, Cancelable dialog) throws Exception {

        File ofile = null;
        List<File> fileList = new ArrayList<File>();

        String SOURCE_FOLDER = folder.getAbsolutePath();

        getAllFiles(new File(SOURCE_FOLDER), fileList);
        ofile = writeZipFile(folder, fileList, dialog);
        return ofile;
    }

    /**
     * Writes the archive to the temporary folder and names it after the folder, so a folder named
     * data becomes data.zip. Cancellation is checked only after each file has been added, so the
     * current file always finishes first. totalLength is only logged.
     */
    private File writeZipFile(File directoryToZip, List<File> fileList, Cancelable dialog) throws IOException {

        long totalLength = 0;

        for (File ofile : fileList) {
        	totalLength += ofile.length();
        }

        File file = new File(SelnolinUtils.getTmpFolder(), directoryToZip.getName() + ".zip");

        FileOutputStream fos = null;
        ZipOutputStream zos = null;

        try {

        	SelnolinUtils.info("zip file="+file.getAbsolutePath());

        	fos = new FileOutputStream(file);
            zos = new ZipOutputStream(fos);
            
	        SelnolinUtils.info("total length="+totalLength);

            int nb = 0;
            
            for (File f : fileList) {

               progressLabel.setText("Zipping "+f.getName());
               
               addToZip(directoryToZip, f, zos);

               // On cancel, the streams are closed quietly, the partial archive is deleted and
               // null is returned to zipFolder.
               if (dialog.isCancelled()) {

                   try {

                	   fos.close();

                   } catch (IOException e) {
                   }

                   try {

                	   zos.close();

                   } catch (IOException e) {
                   }
                   
                   file.delete();
                   
                   return null;
               }
               
               nb++;

	           // With 4 files, after the second one the value is 5 + (int)(35.0*2/4) = 5 + 17 =
	           // 22. After the last file it is 40. An empty list never reaches this division.
	           progressBar.setValue(5+ (int)(35.0f*nb/fileList.size()));
            }

            zos.close();
            fos.close();
            
            return file;

        } catch (IOException e) {

            // If opening the output failed, zos is still null; the exception from closing it is
            // swallowed by the catch below. The partial file is removed, and the IOException is
            // rethrown to the worker, which reports it through error().
            SelnolinUtils.error(e.getMessage(), e);

            try {
                zos.close();
            } catch (Exception ex) {
            }

            try {
                fos.close();
            } catch (Exception ex) {
            }

            file.delete();

            throw e;
        }
    }

    /**
     * Collects files depth-first; directories are descended into but not listed. Names ending in .zip, in
     * any case, are left out of the list, but a directory with such a name is still descended
     * into. An unreadable directory aborts the whole backup.
     */
    private void getAllFiles(File dir, List<File> fileList) throws Exception {

        if (!dir.canRead()) {

            SelnolinUtils.error("Check your Selnolin administrative permission. Can't read data folder!");

            throw new Exception("Check your Selnolin administrative permission. Can't read data folder!");
        }

        // listFiles returns entries in no guaranteed order, so the archive's entry order follows
        // the file system.
        File[] files = dir.listFiles();

        for (File file : files) {

            // do not add zip files
            if (!file.isDirectory() && !file.getName().toLowerCase().endsWith(".zip")) {

                fileList.add(file);
            }

            if (file.isDirectory()) {

            	SelnolinUtils.info("directory:" + file.getCanonicalPath());

                getAllFiles(file, fileList);

            } else {

            	SelnolinUtils.info("     file:" + file.getCanonicalPath());
            }
        }
    }

    /**
     * Each entry name is the file's canonical path with the root folder's canonical path and one
     * separator removed, so with root /d/data the file /d/data/sub/a.db becomes sub/a.db.
     */
    private void addToZip(File directoryToZip, File file, ZipOutputStream zos) throws FileNotFoundException, IOException {

        FileInputStream fis = new FileInputStream(file);

        // we want the zipEntry's path to be a relative path that is
        // relative
        // to the directory being zipped, so chop off the rest of the
        // path
        String zipFilePath = file.getCanonicalPath().substring((directoryToZip.getCanonicalPath().length() + 1), file.getCanonicalPath().length());

        SelnolinUtils.info("Writing '" + zipFilePath + "' to zip file");
        
        ZipEntry zipEntry = new ZipEntry(zipFilePath);
        
        zos.putNextEntry(zipEntry);

        byte[] bytes = new byte[1024];
        
        int length;

        // read returns -1 at end of file; a read of 0 bytes writes nothing and the loop continues.
        while ((length = fis.read(bytes)) >= 0) {
            zos.write(bytes, 0, length);
        }

        zos.closeEntry();
        fis.close();
    }

	public boolean isDatabaseStarted() {
		return databaseStarted;
	}

	/**
	 * Lets a caller overwrite the flag that the worker thread also writes.
	 */
	public void setDatabaseStarted(boolean databaseStarted) {
		this.databaseStarted = databaseStarted;
	}
	
    /**
     * After a cancellation, failures are neither printed nor shown. Otherwise the user sees a
     * generic message with an information icon, under the same title as the dialog.
     */
    private void error(Exception exc) {
    	
    	if (!this.isCancelled()) {

	    	exc.printStackTrace();
	    	
	    	JOptionPane.showMessageDialog(this, I18NManager.getMessage("window.menu.backups.backup.error"),
	    			I18NManager.getMessage("backups.columns.backup").replace("[COMPUTER]", BackupKeys.getActiveLabel()),
	    			JOptionPane.INFORMATION_MESSAGE);
    	}
    }
}
