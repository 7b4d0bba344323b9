/*
 * Keeps user preferences in a settings file and lets registered IPreferenceListener objects veto
 * or react to string changes. A single-string put calls beforePutEvent, which asks listeners to
 * validate through one proxy and throws if the MultiStatus is not OK. It then calls afterPutEvent,
 * which notifies listeners only when the value really differs. A static instance can be set and
 * read globally, and adding sections is refused.
 */
package ca.ralvivio.ofys.ui.controls.util;

import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.util1.MutableBoolean;

import java.util.logging.Logger;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.mb.listeners.GenListenerManager;

public class PreferencesSettings extends MyDialogSettings {
	private static final Logger logger = Logger.getLogger(PreferencesSettings.class.getName());

	private static PreferencesSettings instance;

	public static void setInstance(PreferencesSettings instance) {
		PreferencesSettings.instance = instance;
	}
	public static PreferencesSettings getInstance() {
		return instance;
	}
	
	private GenListenerManager<IPreferenceListener> manager = new GenListenerManager<IPreferenceListener>(IPreferenceListener.class);
	private IPreferenceListener proxy = (IPreferenceListener)manager.getProxy();
	/**
	 * Il gère les préférences utilisateurs enregistrées dans un fichier.
	 * Il permet en plus de gérer les listeners cela fait en sorte que
	 * il est possible d'être notifié à tous le changement de préférence pour 
	 * relire les préférences.
	**/
	public PreferencesSettings(String fileName, String section) {
		super(fileName, section);
	}

	@Override
	protected void beforePutEvent(String key,String oldValue, String value) {
		// proxy is still null while the superclass constructor runs, because field initializers
		// execute only after super returns. Puts made then, for example by an overridden
		// setDefaultValues, skip validation.
		if (proxy == null)
			return;
		MultiStatus status = new MultiStatus();
		proxy.validChange(key, oldValue, value, status);
		// The veto becomes a RuntimeException carrying the status message. It is thrown before the
		// value is stored, so the put is aborted.
		if (!status.isOK())
			throw new RuntimeException(status.getMessage());
	}
	@Override
	public void afterPutEvent(String key,String oldValue, String value) {
		// areEquals treats two nulls as equal, so putting "a" over "a", or null over a missing
		// key, notifies nobody.
		if (proxy != null && !areEquals(value, oldValue))
			proxy.changed(key,oldValue,value);
	}

	@Override
	protected void beforePutEvent(String key, String[] oldValue, String[] value) {
		// String-array puts are still stored by the superclass; only these hooks log instead of
		// validating or notifying.
		logger.severe("unsupported beforePutEvent(String, String[], String[]) call for key " + key);
	}
	@Override
	protected void afterPutEvent(String key,String[] oldValue, String[] value) {
		logger.severe("unsupported afterPutEvent(String, String[], String[]) call for key " + key);
	}
	private static boolean areEquals(String o1,String o2) {
		if (o1 == null && o2 ==null) return true;
		if (o1 == null || o2 ==null) return false;
		
		return o1.equals(o2);
	}

	@Override
	public IDialogSettings3 addNewSection(String sectionName) {
		throw new UnsupportedOperationException();
	}
	@Override
	public void addSection(IDialogSettings3 section) {
		throw new UnsupportedOperationException();
	}
	
	public void addListener(IPreferenceListener listener) throws IllegalArgumentException {
		manager.addListener(listener);
	}
	public void removeListener(IPreferenceListener listener)throws IllegalArgumentException{
		manager.removeListener(listener);	
	}
	
	public void linkCheckbox(final Button checkbox, final String key, final MutableBoolean linkValue) {
		// The initial state reads the key, using the current linkValue as the default. Each later
		// click copies the selection into linkValue first and then stores it as a boolean.
		checkbox.setSelection(getBoolean(key, linkValue.booleanValue()));
		checkbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean v = checkbox.getSelection();
				linkValue.setValue(v);
				
				put(key, v);
			}
		});
	}

}
