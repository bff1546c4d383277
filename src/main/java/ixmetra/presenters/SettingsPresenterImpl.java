/*
 * Hands out a new Settings on every getSettings call; applySettings leaves its argument untouched.
 */
package ixmetra.presenters;

import com.ixmetra.data.Settings;

public class SettingsPresenterImpl implements SettingsPresenter {

	@Override
	public Settings getSettings() {
		return new Settings();
	}

	@Override
	public void applySettings(Settings settings) {
	}

}
