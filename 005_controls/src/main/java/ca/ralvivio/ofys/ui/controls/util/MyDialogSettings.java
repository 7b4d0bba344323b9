package ca.ralvivio.ofys.ui.controls.util;

import ca.ralvivio.ofys.ui.library.LibPlugin;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MyDialogSettings extends UserDialogSettings3 {
	private static final Logger logger = Logger.getLogger(MyDialogSettings.class.getName());
	/**
	 * A null name is ignored and any failure is only logged at INFO, so callers never see an
	 * exception.
	 */
	public static void tryDeleteSettingFile(String fileName) {
		if (fileName != null)
			try {
				File file = new File(LibPlugin.OFYS_HOME + fileName);
				if (file.exists())
					file.delete();
			} catch (Exception e) {
				logger.log(Level.INFO, "Failed to delete " + fileName + " settings file ", e);
			}
	}
	private String dsPath = null;

	private boolean isLoaded = false;

	/**
	 * Il s'agit d'un dialogSettings qui est chargé depuis / enregistré dans un fichier externe
	 * situé sous OFYS_HOME. Si le fichier n'existe pas, les valeurs par défaut sont enregistrées.
	 * 
	 * @param fileName (N'est pas null)
	 * @param section
	 */
	public MyDialogSettings(String fileName, String section) {
		super(section);
		
		if (fileName == null)
			throw new IllegalArgumentException("fileName cant be null");

		// The path is OFYS_HOME and fileName joined exactly as given.
		dsPath = LibPlugin.OFYS_HOME + fileName;

		// An existing file is loaded; otherwise defaults are set and written, so the next run
		// loads them.
		if (new File(dsPath).exists())
			load();
		else {
			setDefaultValues();
			save();
		}
	}

	public String getPath() {
		return dsPath;
	}

	public void save() {
		try {
			this.save(dsPath);
		} catch (IOException e) {
			logger.log(Level.SEVERE,"Erreur on saving dialogSettings",e);
		}
	}

	/**
	 * Loads at most once. A failed load is logged, leaves isLoaded false and can be retried;
	 * setIsLoaded(false) forces a reload.
	 */
	public void load() {
		if (!isLoaded) {
			try {
				this.load(dsPath);
				isLoaded = true;
			} catch (IOException e) {
				logger.log(Level.SEVERE,"Erreur on loading dialogSettings",e);
			}
		}
	}
	/**
	 * setIsLoaded
	 * Set si le fichier est déjà loadé
	 * Peut être utilisé dans le but d'overrider un fichier existant.
	 * (A nettoyer avec soin...)
	 * 
	 * @param value
	 *
	 */
	public void setIsLoaded(boolean value) {
		isLoaded = value;
	}

	/**
	 * PreferencesSettings makes addNewSection throw, so there this fails whenever the section is
	 * missing.
	 */
	public IDialogSettings3 getOrCreateSection(String sectionName) {
		IDialogSettings3 section = getSection(sectionName);
		if (section == null) {
			section = addNewSection(sectionName);
		}
		
		return section;
	}

	/**
	 * setDefaultValues
	 * Set les valeurs par défaut si le fichier est créé pour la première fois.
	 *
	 */
	public void setDefaultValues() {
		
	}

	
}
