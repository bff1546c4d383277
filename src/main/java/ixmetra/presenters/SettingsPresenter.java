package ixmetra.presenters;

import com.ixmetra.data.Settings;

/**
 * Description:	Presenter for reading and applying the Settings.
 */
interface SettingsPresenter {
	/**
	 * Returns the settings that applySettings later receives.
	 */
	Settings getSettings();
	void applySettings(Settings settings);
}
