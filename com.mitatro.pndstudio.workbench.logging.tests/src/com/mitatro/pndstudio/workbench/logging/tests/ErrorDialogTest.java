/*
 * Tests the stack-trace details area in the error dialog opened by the product's status handler,
 * and the support link in that dialog. A fixed exception with one cause gives a known trace, and
 * TRACE lists its expected lines. open reports the exception as an ERROR with reporting switched
 * on and returns the dialog shell found by WorkbenchTestCase. Widgets are driven by sending SWT
 * events to them directly, and the base class closes any dialog left open after each test.
 */
package com.mitatro.pndstudio.workbench.logging.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;
import org.junit.Test;

import com.mitatro.pndstudio.workbench.logging.ui.StackTraceSupportArea;

public class ErrorDialogTest extends WorkbenchTestCase {

	/**
	 * The order is: the outer exception line, one line per frame, a "Caused by" line, then the
	 * cause and its single frame, giving six lines that createStackTrace must reproduce exactly.
	 */
	private static final List<String> TRACE = List.of("java.lang.Exception: outer", "A.a(A.java:1)", "B.b(B.java:2)",
			"Caused by", "java.io.IOException: inner", "C.c(C.java:3)");

	/** An exception with two frames whose checked cause has one. */
	private static Exception exception() {
		Exception cause = new IOException("inner");
		// The frames are set by hand so the trace does not depend on where the test runs, which
		// keeps TRACE fixed.
		cause.setStackTrace(new StackTraceElement[] { new StackTraceElement("C", "c", "C.java", 3) });
		Exception exception = new Exception("outer", cause);
		exception.setStackTrace(new StackTraceElement[] { new StackTraceElement("A", "a", "A.java", 1),
				new StackTraceElement("B", "b", "B.java", 2) });
		return exception;
	}

	/** Reports an ERROR through the workbench, so the product's handler opens its dialog. */
	private static Shell open(Exception exception) {
		// Setting the property switches reporting on whatever the environment says, so the ERROR
		// reaches the dialog.
		System.setProperty(REPORTING, "true");
		StatusManager.getManager().handle(new Status(IStatus.ERROR, "error.dialog.test", "failed", exception),
				StatusManager.SHOW);
		return dialog();
	}

	@Test
	public void detailsAreaListsTheTraceAndCopiesEveryLine() {
		Shell shell = open(exception());
		// Firing a selection on the Show Details button makes the dialog build the details area
		// that holds the list.
		find(shell, Button.class, b -> IDialogConstants.SHOW_DETAILS_LABEL.equals(b.getText()))
				.notifyListeners(SWT.Selection, new Event());
		org.eclipse.swt.widgets.List list = find(shell, org.eclipse.swt.widgets.List.class, l -> true);
		assertArrayEquals(TRACE.toArray(), list.getItems());
		assertTrue(shows(shell, "StackTrace"));

		// A selection event on the list selects all of its lines, six in this case.
		list.notifyListeners(SWT.Selection, new Event());
		assertEquals(TRACE.size(), list.getSelectionCount());

		// The first menu item copies the selected lines; every line in the copied text ends with
		// the platform line separator, the last line included.
		list.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		try {
			String separator = System.lineSeparator();
			assertEquals(String.join(separator, TRACE) + separator, clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			clipboard.dispose();
		}
	}

	@Test
	public void detailsAreaNeedsAnExceptionAndShowsWhenTheTraceIsEmpty() {
		StackTraceSupportArea area = new StackTraceSupportArea();
		StatusAdapter plain = new StatusAdapter(new Status(IStatus.ERROR, "error.dialog.test", "plain"));
		// validFor accepts only a status that carries an exception, yet createSupportArea still
		// builds the list for a plain status and fills it with one placeholder item.
		assertFalse(area.validFor(plain));
		assertTrue(area.validFor(new StatusAdapter(new Status(IStatus.ERROR, "error.dialog.test", "failed", exception()))));

		Shell shell = new Shell();
		try {
			area.createSupportArea(shell, plain);
			assertArrayEquals(new String[] { "No StackTrace" },
					find(shell, org.eclipse.swt.widgets.List.class, l -> true).getItems());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void supportLinkMailsTheTraceAndLogsAnHrefThatIsNoUrl() {
		Shell shell = open(exception());
		Link link = find(shell, Link.class, l -> l.getText().startsWith("Please send us your feedback to "));
		// The link is a mailto whose body must be exactly the encoded string produced by
		// createStackTraceString for the same exception.
		assertTrue(link.getText(), link.getText().contains("<a href=\"mailto:support@company.example?subject="));
		assertTrue(link.getText(), link.getText().endsWith(
				"&body=" + StackTraceSupportArea.createStackTraceString(exception()) + "\">support@company.example</a>"));

		Event event = new Event();
		// The href "no url" cannot be turned into a URL, so the listener logs an ERROR of this
		// plug-in that carries the MalformedURLException.
		event.text = "no url";
		link.notifyListeners(SWT.Selection, event);
		IStatus error = lastLogged();
		assertEquals(IStatus.ERROR, error.getSeverity());
		assertEquals("com.mitatro.pndstudio.workbench.logging", error.getPlugin());
		assertTrue(error.getException() instanceof MalformedURLException);
	}

	@Test
	public void stackTraceTextListsEachCauseAndEncodesEveryLineEnd() {
		// A null exception gives an empty list. The string form ends every line with an encoded CR
		// LF (%0D%0A), so six lines give six separators, the last one at the very end.
		assertEquals(TRACE, StackTraceSupportArea.createStackTrace(exception()));
		assertTrue(StackTraceSupportArea.createStackTrace(null).isEmpty());
		assertEquals(String.join("%0D%0A", TRACE) + "%0D%0A", StackTraceSupportArea.createStackTraceString(exception()));
	}
}
