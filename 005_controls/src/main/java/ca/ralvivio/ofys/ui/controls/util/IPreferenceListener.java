package ca.ralvivio.ofys.ui.controls.util;

import ca.ralvivio.ofys.mb.listener.IListener;
import ca.ralvivio.ofys.status.MultiStatus;

/**
 * Listener des préférences permettant de réagir au changement
 *
 */
public interface IPreferenceListener extends IListener {
	/**
	 * changed
	 * Réagit au changement
	 * 
	 * @param key clé
	 * @param oldValue ancienne valeur
	 * @param newValue nouvelle valeur
	 *
	 */
	public void changed(String key,String oldValue, String newValue);
	
	/**
	 * validChange
	 * Réagit au changement pour valider celui-ci
	 * 
	 * @param key clé
	 * @param oldValue ancienne valeur
	 * @param newValue nouvelle valeur
	 * @param status Status à remplir si la valeur n'est pas validé
	 *    Si l'on ne veut pas faire le changement de valeur il faut
	 *    remplir celui-ci.
	 *
	 */
	public void validChange(String key, String oldValue, String newValue, MultiStatus status);
}
