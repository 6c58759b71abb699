/*
 * Supplies the stack-trace area of the error dialog. It flattens a throwable and its cause chain
 * into one line per frame, shows those lines in a list, and offers a Copy popup menu that puts all
 * of them on the clipboard. The same flattening, joined with URL-encoded line breaks, feeds the
 * mailto body built by the status handler. The list field is shared by the dialog-building methods
 * and is replaced on each createSupportArea call.
 */
package com.mitatro.pndstudio.workbench.logging.ui;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.statushandlers.AbstractStatusAreaProvider;
import org.eclipse.ui.statushandlers.StatusAdapter;

public class StackTraceSupportArea extends AbstractStatusAreaProvider {

	public static String CARRIAGE_RETURN = "%0D"; //$NON-NLS-1$
	public static String LINE_FEED = "%0A"; //$NON-NLS-1$
	/**
	 * URL-encoded carriage return and line feed, so the trace survives inside a mailto URL body.
	 */
	public static String EOL = CARRIAGE_RETURN + LINE_FEED;

	private List list;

	@Override
	public Control createSupportArea(Composite parent, StatusAdapter statusAdapter) {
		final Label label = new Label(parent, SWT.NONE);
		label.setText("StackTrace");
		list = new List(parent,SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		final GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.widthHint = 250;
		list.setLayoutData(gd);
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any click selects every row, so the trace is taken as a whole.
				list.selectAll();
				super.widgetSelected(e);
			}
		});
		list.removeAll();
		populateList(createStackTrace(statusAdapter.getStatus().getException()));
		// Must run after the list is created, since the copy menu is attached to it.
		createCopyAction(parent);
		return parent;
	}

	private void createCopyAction(final Composite parent) {
		Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
		MenuItem copyAction = new MenuItem(menu, SWT.PUSH);
		copyAction.setText("&Copy"); //$NON-NLS-1$

		copyAction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Clipboard clipboard = null;
				try {
					clipboard = new Clipboard(parent.getDisplay());
					clipboard.setContents(new Object[] { prepareCopyString() },
							new Transfer[] { TextTransfer.getInstance() });
				} finally {
					if (clipboard != null) {
						// The clipboard holds native resources, so it is disposed even if setting
						// the contents fails.
						clipboard.dispose();
					}
				}
				super.widgetSelected(e);
			}
		});
		list.setMenu(menu);
	}

	/**
	 * @return a string for copy and paste into the clipboard.
	 */
	private String prepareCopyString() {
		if (list == null || list.isDisposed())
			return ""; //$NON-NLS-1$

		StringBuffer sb = new StringBuffer();
		String newLine = System.getProperty("line.separator");
		// Each row, including the last, is followed by the platform line separator.
		for (int i = 0; i < list.getItemCount(); i++) {
			sb.append(list.getItem(i));
			sb.append(newLine);
		}

		return sb.toString();
	}

	private void populateList(java.util.List<String> stackTrace) {
		if (stackTrace == null || stackTrace.isEmpty()) {
			list.add("No StackTrace");
		} else {
			for (String string : stackTrace) {
				list.add(string);
			}
		}
	}

	public static java.util.List<String> createStackTrace(Throwable t) {
		java.util.List<String> result = new ArrayList<String>();
		// A null throwable yields an empty list, which populateList shows as "No StackTrace".
		if (t == null)
			return Collections.emptyList();
		result.add(t.toString());
		StackTraceElement[] stackTraceElements = t.getStackTrace();
		for (int i = 0; i < stackTraceElements.length; i++) {
			result.add(stackTraceElements[i].toString());
		}
		if (t.getCause() != null) {
			// The cause is introduced by a separate "Caused by" row and then listed recursively.
			// Example: a RuntimeException with two frames wrapping an IOException with one frame
			// yields six rows: exception, two frames, marker, IOException, frame.
			result.add("Caused by"); //$NON-NLS-1$
			result.addAll(createStackTrace(t.getCause()));
		}
		return result;
	}

	/**
	 * Create a legal string for URL usage.
	 * 
	 * @param t
	 *            the throwable to create a string
	 * @return a string for all received throwable and its caused by throwables.
	 */
	public static String createStackTraceString(Throwable t) {
		String result = ""; //$NON-NLS-1$
		for (String string : createStackTrace(t)) {
			// Every row, the last one too, ends with EOL; a null throwable gives an empty string.
			result = result + string + EOL;
		}
		return result;
	}

	@Override
	public boolean validFor(StatusAdapter statusAdapter) {
		if (statusAdapter.getStatus().getException() != null) {
			return true;
		}
		return false;
	}
}
