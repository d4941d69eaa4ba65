package com.obvelia.app.radleybot.activity;

/**
 * Pages of the app UI.
 */
enum UiPage {
	/**
	 * One page is active at a time, held in MainActivityNew.uiType.
	 */
	UI_MAIN, UI_SETTING, UI_LIMIT_MODE
}
