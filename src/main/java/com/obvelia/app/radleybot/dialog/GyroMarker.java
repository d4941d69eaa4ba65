/*
 * An empty interface that declares no methods.
 */
package com.obvelia.app.radleybot.dialog;

public interface GyroMarker {
}
