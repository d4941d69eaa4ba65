/*
 * Declares an empty final class with no fields or methods.
 */
package com.obvelia.app.radleybot;

public final class BleConfig {
}
