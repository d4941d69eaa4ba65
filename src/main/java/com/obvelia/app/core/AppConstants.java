/*
 * Declares an empty final class with no constants or members.
 */
package com.obvelia.app.core;

public final class AppConstants {}
