/*
 * Wraps a private queue; the class declares no methods.
 */
package com.obvelia.app.radleybot;

import java.util.ArrayDeque;
import java.util.Queue;

public final class CommandQueue {
    private final Queue commands = new ArrayDeque<>();
}
