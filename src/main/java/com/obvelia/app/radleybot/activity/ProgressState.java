/*
 * Three constants for a progress outcome: none, failed or ok.
 */
package com.obvelia.app.radleybot.activity;

enum ProgressState {
	PROGRESS_NONE, PROGRESS_FAILED, PROGRESS_OK
}
