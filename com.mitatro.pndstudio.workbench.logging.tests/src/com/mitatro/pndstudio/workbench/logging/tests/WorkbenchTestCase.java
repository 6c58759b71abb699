/*
 * Base for workbench UI tests: it records every platform log status in a list and finds the status
 * dialog among the display's shells. listen registers the log listener before each test.
 * closeDialogs removes the listener, clears the reporting property and closes every dialog still
 * open, so each test starts with an empty log and no dialog. find searches the widget tree depth
 * first, and shows is built on it.
 */
package com.mitatro.pndstudio.workbench.logging.tests;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;

/**
 * Runs in the workbench started as the product, so the product-bound status handler receives
 * every status; records the platform log and finds the status dialog.
 */
public abstract class WorkbenchTestCase {

	protected static final String REPORTING = "mitatro.workbench.error.reporting";

	/**
	 * A copy-on-write list lets the listener add statuses while a test reads or iterates the list
	 * without causing a ConcurrentModificationException.
	 */
	protected final List<IStatus> logged = new CopyOnWriteArrayList<>();

	private final ILogListener listener = (status, plugin) -> logged.add(status);

	@Before
	public void listen() {
		// The test harness runs in automated mode, where status dialogs never open.
		ErrorDialog.AUTOMATED_MODE = false;
		Platform.addLogListener(listener);
	}

	@After
	public void closeDialogs() {
		Platform.removeLogListener(listener);
		System.clearProperty(REPORTING);
		Shell shell;
		// dialog returns only the first match, so the loop keeps closing until none is left;
		// closing the window disposes its shell, so each call moves on to the next one.
		while ((shell = dialog()) != null) {
			((Window) shell.getData()).close();
		}
	}

	/**
	 * Fails with an index exception if nothing has been logged.
	 */
	protected IStatus lastLogged() {
		return logged.get(logged.size() - 1);
	}

	/** The open status dialog, or null. */
	protected static Shell dialog() {
		for (Shell shell : Display.getCurrent().getShells()) {
			// A visible shell whose data is a JFace Window, but not an ApplicationWindow such as
			// the workbench window, is taken to be a dialog, and the first such shell is returned.
			if (shell.isVisible() && shell.getData() instanceof Window && !(shell.getData() instanceof ApplicationWindow)) {
				return shell;
			}
		}
		return null;
	}

	protected static boolean shows(Control control, String text) {
		// A label counts only if its whole text equals the given text.
		return find(control, Label.class, label -> label.getText().equals(text)) != null;
	}

	/** The first of the control and its children that is of the type and passes the test. */
	@SuppressWarnings("unchecked")
	protected static <T extends Control> T find(Control control, Class<T> type, Predicate<T> test) {
		// Each control is checked before its children, so a matching parent wins over its
		// descendants; a control that is not a Composite ends that branch of the search.
		if (type.isInstance(control) && test.test((T) control)) {
			return (T) control;
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
