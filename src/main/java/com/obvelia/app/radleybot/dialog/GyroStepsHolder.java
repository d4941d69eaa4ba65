/*
 * An empty final class with no members.
 */
package com.obvelia.app.radleybot.dialog;

public final class GyroStepsHolder {
}
