package com.quavedor.microlesson.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

import stubserver.StubServer;

/**
 * Robolectric runner for tests that reach the server stand-in: starts the one StubServer of the
 * JVM and points the app's server URL (System property "microlesson.server") at it before any app
 * class loads. The stand-in's classes (and Gson's, which its Store hands out) are shared with the
 * sandboxes, so a test sees the running server's state through StubServer.shared().store.
 */
public class StubServerRunner extends RobolectricTestRunner {

    static {
        try {
            System.setProperty("microlesson.server", StubServer.shared().base() + "/app/");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public StubServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric keys its sandboxes on the classes left out, not the packages: naming one
        // keeps the sandboxes of plain Robolectric tests (which load their own copies) apart
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(StubServer.class.getName())
                .doNotAcquirePackage("stubserver.")
                .doNotAcquirePackage("com.google.gson.")
                .doNotAcquirePackage("fi.iki.elonen.")
                .build();
    }
}
