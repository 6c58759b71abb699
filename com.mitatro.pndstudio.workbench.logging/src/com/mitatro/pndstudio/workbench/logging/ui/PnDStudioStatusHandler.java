/*
 * Routes workbench statuses by severity: anything below ERROR is only logged, while errors are
 * logged and shown only when error reporting is switched on by a system property or environment
 * variable. Errors whose innermost cause is a RuntimeException are logged in full, but the user is
 * shown only a generic internal-error message. The dialog it configures pairs a stack-trace
 * details area with a support area. That support area holds a mailto link whose body is the same
 * trace, built by StackTraceSupportArea.
 */
package com.mitatro.pndstudio.workbench.logging.ui;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.AbstractStatusAreaProvider;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.statushandlers.WorkbenchErrorHandler;
import org.eclipse.ui.statushandlers.WorkbenchStatusDialogManager;

public class PnDStudioStatusHandler extends WorkbenchErrorHandler {

	private final static String GENERIC_ERROR_REPORTING_SYSPROP = "mitatro.workbench.error.reporting";

	@Override
	public void handle(StatusAdapter statusAdapter, int style) {
		IStatus status = statusAdapter.getStatus();
		if (status.getSeverity() != IStatus.ERROR) {
			// The requested style is ignored here, so non-error statuses never open a dialog.
			super.handle(statusAdapter, StatusManager.LOG);
			return;
		}

		// With reporting off, errors are dropped entirely, neither logged nor shown.
		if (!isGenericErrorReportingEnabled())
			return;

		Throwable throwable = status.getException();

		if (throwable != null) {
			// Example: an InvocationTargetException wrapping a NullPointerException unwraps to the
			// NullPointerException, so the generic-message path is taken.
			Throwable unwrappedThrowable = unwrapRootCause(throwable);
			if (unwrappedThrowable instanceof RuntimeException) {
				super.handle(statusAdapter, StatusManager.LOG);

				Status internalError = new Status(status.getSeverity(), status.getPlugin(),
						"Internal error occurred!");
				// The shown status carries no exception, so the user sees only the generic text.
				super.handle(new StatusAdapter(internalError), StatusManager.SHOW);
				return;
			}
		}

		super.handle(statusAdapter, StatusManager.LOG | StatusManager.SHOW);
	}

	private Throwable unwrapRootCause(Throwable throwable) {
		if (throwable.getCause() != null) {
			return unwrapRootCause(throwable.getCause());
		} else {
			return throwable;
		}
	}

	@Override
	protected void configureStatusDialog(WorkbenchStatusDialogManager statusDialog) {
		super.configureStatusDialog(statusDialog);

		statusDialog.enableErrorDialogCompatibility();

		statusDialog.setDetailsAreaProvider(new StackTraceSupportArea());
		statusDialog.setSupportAreaProvider(new AbstractStatusAreaProvider() {

			@Override
			public Control createSupportArea(Composite parent, StatusAdapter statusAdapter) {

		        return createLink(parent, "support@company.example", "Plug && Drive Studio Error Report", StackTraceSupportArea.createStackTraceString(statusAdapter.getStatus().getException()));
			}
		});
	}

	private Control createLink(Composite parent, String receiver, String subject, String body) {
		Link link = new Link(parent, SWT.NONE);
		// Line breaks in the body arrive already encoded as %0D%0A from createStackTraceString.
		// The anchor's href is what a click delivers in event.text.
		link.setText(String.format("Please send us your feedback to <a href=\"mailto:%s?subject=%s&body=%s\">%s</a>", receiver, subject, body, receiver));
		link.setSize(400, 100);
		link.addListener(SWT.Selection, event -> {
			try {
				PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
						.openURL(new URL(event.text));
			} catch (PartInitException | MalformedURLException e) {
				// A bad URL or a missing browser is only logged, so clicking never throws into the
				// dialog.
				Activator.getDefault().getLog().log(Activator.error(e));
			}
		});

		return link;
	}

	/**
	 * Checks whether generic error reporting is enabled, first via the system property,
	 * then via the matching environment variable.
	 */
	private boolean isGenericErrorReportingEnabled() {
		String propertyValue = System.getProperty(GENERIC_ERROR_REPORTING_SYSPROP);
		// The system property wins even when it is set to "false". The environment variable, e.g.
		// MITATRO_WORKBENCH_ERROR_REPORTING, is read only when the property is unset.
		if (propertyValue == null) {
			propertyValue = System.getenv(convertSystemPropertyToEnvironmentVariable(GENERIC_ERROR_REPORTING_SYSPROP));
		}
		// parseBoolean yields true only for "true" in any letter case; an unset value or any other
		// value means false.
		return Boolean.parseBoolean(propertyValue);
	}

	private String convertSystemPropertyToEnvironmentVariable(String key) {
		return key.replace('.', '_').toUpperCase();
	}
}
