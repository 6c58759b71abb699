/*
 * Checks that commons-logging, switched by system properties to a filtered factory, hands out a
 * bridge that writes platform statuses to loggers whose names start with a listed prefix, and a
 * default logger to all others. Each test sets the factory and prefix properties and then releases
 * the factory, so the next getLog builds a fresh one that reads them. Afterwards the properties
 * are cleared and the factory is released again, so no setting carries over into the next test.
 * The resulting statuses are read through logged and lastLogged of WorkbenchTestCase.
 */
package com.mitatro.pndstudio.workbench.logging.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogBridge;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.TraceConstants;
import org.apache.commons.logging.impl.SimpleLogBridge;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** commons-logging started as the README says, with the factory made anew for each test. */
public class CanDriverLoggingTest extends WorkbenchTestCase {

	private static final String FACTORY = "org.apache.commons.logging.LogFactory";
	private static final String PACKAGES = "pnds.can.logging.packages";
	private static final String LOG = "org.apache.commons.logging.Log";
	/**
	 * Matches a newline followed by the caller's source position, as in
	 * "\n(CanDriverLoggingTest.java:75)". The tests expect this suffix after messages logged
	 * without an exception; the parentheses and the dot are escaped for String.matches.
	 */
	private static final String CALLER = "\n\\(CanDriverLoggingTest\\.java:\\d+\\)";

	@Before
	public void useFilteredLogFactory() {
		System.setProperty(FACTORY, "org.apache.commons.logging.FilteredLogFactory");
		System.setProperty(PACKAGES, "can.driver,can.open");
		// Drops the cached factories so that the properties set above take effect on the next
		// getLog; without this, a factory built in an earlier test could be reused.
		LogFactory.releaseAll();
	}

	@After
	public void releaseFactory() {
		System.clearProperty(FACTORY);
		System.clearProperty(PACKAGES);
		System.clearProperty(LOG);
		LogFactory.releaseAll();
	}

	@Test
	public void loggersOfThePrefixesAreBridgedToStatuses() {
		Log log = LogFactory.getLog("can.open.Node");
		assertTrue(log instanceof LogBridge);
		// The factory's first status names the configured prefixes as a list, and the latest one
		// says which logger received the bridge.
		assertTrue(logged.get(0).getMessage().contains("[can.driver, can.open]"));
		assertEquals("Logging bridge enabled for: can.open.Node", lastLogged().getMessage());

		log.error("m");
		IStatus error = lastLogged();
		assertEquals(IStatus.ERROR, error.getSeverity());
		assertEquals("com.mitatro.pndstudio.workbench.logging", error.getPlugin());
		assertTrue(error.getMessage(), error.getMessage().matches("m" + CALLER));

		IOException exception = new IOException();
		// A warning with an exception keeps its message bare, without the caller suffix, and
		// carries the very same exception object.
		log.warn("w", exception);
		assertEquals(IStatus.WARNING, lastLogged().getSeverity());
		assertEquals("w", lastLogged().getMessage());
		assertSame(exception, lastLogged().getException());

		// "ui.View" matches neither prefix, so it gets the default logger, which is announced by
		// an INFO status.
		assertFalse(LogFactory.getLog("ui.View") instanceof LogBridge);
		assertEquals(IStatus.INFO, lastLogged().getSeverity());
		assertEquals("Default logger for: ui.View", lastLogged().getMessage());
	}

	@Test
	public void withoutPrefixesNoLoggerIsBridged() {
		// The prefixes are cleared before the first getLog, so the factory starts with none and
		// warns with the option that would set them.
		System.clearProperty(PACKAGES);
		assertFalse(LogFactory.getLog("can.open.Node") instanceof LogBridge);
		assertEquals(IStatus.WARNING, logged.get(0).getSeverity());
		assertTrue(logged.get(0).getMessage().contains("-Dpnds.can.logging.packages="));
	}

	@Test
	public void framesAreTracedOnlyWithTheDebugOption() {
		Log log = LogFactory.getLog("can.driver.Bus");
		// Without the debug option, trace is off and writes nothing, so the number of logged
		// statuses stays the same.
		assertFalse(log.isTraceEnabled());
		int count = logged.size();
		log.trace("frame");
		assertEquals(count, logged.size());

		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		DebugOptions options = context.getService(context.getServiceReference(DebugOptions.class));
		// The trace option is set through this bundle's DebugOptions service, and the factory is
		// then released so that the next getLog builds a logger under the option.
		options.setDebugEnabled(true);
		options.setOption(TraceConstants.TRACE_IXXAT_DRIVER, "true");
		try {
			LogFactory.releaseAll();
			log = LogFactory.getLog("can.driver.Bus");
			assertTrue(log.isTraceEnabled());
			log.trace("frame");
			assertEquals(IStatus.INFO, lastLogged().getSeverity());
			assertTrue(lastLogged().getMessage().matches("frame" + CALLER));
		} finally {
			// Debugging is switched off in finally, so it is turned off again even when an
			// assertion fails.
			options.setDebugEnabled(false);
		}
	}

	@Test
	public void simpleLogBridgePrintsToStandardOutput() {
		// Naming the Log implementation class selects SimpleLogBridge for any logger name;
		// releaseFactory clears this property.
		System.setProperty(LOG, SimpleLogBridge.class.getName());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is replaced by an auto-flushing buffer to capture the output, and the
		// original stream is restored in finally even if the test fails.
		System.setOut(new PrintStream(bytes, true));
		try {
			Log log = LogFactory.getLog("ui.View");
			assertTrue(log instanceof SimpleLogBridge);
			log.info("hello");
		} finally {
			System.setOut(out);
		}
		// (?s) lets .* match across lines, since the caller position follows a newline.
		assertTrue(bytes.toString(), bytes.toString().matches("(?s).*hello" + CALLER + ".*"));
	}
}
