package com.obvelia.testing;

import java.nio.file.spi.FileSystemProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Loads the JDK's file-system providers outside Robolectric's sandbox (the SFTP server registers
 * one), and gives each test the JVM's own default exception handler, since every test's
 * application installs the app's crash handler anew.
 */
public class SandboxGuard extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        // Listing the providers here, before any test, loads them outside Robolectric's sandbox.
        FileSystemProvider.installedProviders();
    }

    @Override
    public void testStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
