/*
 * Tests how the product's status handler routes a status by its severity and by the reporting
 * switch, which is read from a system property that overrides an environment variable. Each test
 * sends one status through StatusManager and then checks the platform log and the open dialog, as
 * recorded by WorkbenchTestCase.
 */
package com.mitatro.pndstudio.workbench.logging.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;
import org.junit.Test;

public class StatusRoutingTest extends WorkbenchTestCase {

	private static final String PLUGIN = "status.routing.test";

	@Test
	public void statusBelowErrorIsOnlyLogged() {
		// Reporting is on, yet a WARNING is still only logged and no dialog opens.
		System.setProperty(REPORTING, "true");
		IStatus warning = new Status(IStatus.WARNING, PLUGIN, "careful");
		StatusManager.getManager().handle(warning, StatusManager.SHOW);
		assertTrue(logged.contains(warning));
		assertNull(dialog());
	}

	@Test
	public void errorIsDroppedWhenPropertyTurnsReportingOff() {
		// The runtime's environment variable turns reporting on; the property wins.
		System.setProperty(REPORTING, "false");
		IStatus error = new Status(IStatus.ERROR, PLUGIN, "dropped");
		// With reporting off, the ERROR is left out of the log even though LOG was asked for.
		StatusManager.getManager().handle(error, StatusManager.LOG | StatusManager.SHOW);
		assertFalse(logged.contains(error));
		assertNull(dialog());
	}

	@Test
	public void runtimeRootCauseIsLoggedAndHiddenBehindGenericMessage() {
		// "TRUE" in capitals still switches reporting on.
		System.setProperty(REPORTING, "TRUE");
		IStatus error = new Status(IStatus.ERROR, PLUGIN, "secret details",
				new IOException("wrapper", new IllegalStateException("root")));
		StatusManager.getManager().handle(error, StatusManager.SHOW);
		// The status is logged once, as the same object, while the dialog shows a generic message
		// in place of the status message, because the root cause beneath the checked wrapper is
		// unchecked.
		assertEquals(1, logged.size());
		assertSame(error, logged.get(0));
		assertTrue(shows(dialog(), "Internal error occurred!"));
		assertFalse(shows(dialog(), "secret details"));
	}

	@Test
	public void checkedErrorIsLoggedAndShownWhenEnvironmentTurnsReportingOn() {
		// No property: MITATRO_WORKBENCH_ERROR_REPORTING=true of the test runtime counts.
		IStatus error = new Status(IStatus.ERROR, PLUGIN, "disk full", new IOException("no space"));
		StatusManager.getManager().handle(error, StatusManager.SHOW);
		assertTrue(logged.contains(error));
		assertTrue(shows(dialog(), "disk full"));
	}
}
