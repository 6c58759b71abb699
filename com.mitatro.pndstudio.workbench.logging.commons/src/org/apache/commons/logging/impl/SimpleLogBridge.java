package org.apache.commons.logging.impl;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Bridges the commons-logging Log API onto Eclipse Status objects and prints each message to
 * standard output, whatever its level.
 */
public class SimpleLogBridge implements Log {

	/**
	 * Every Status created here carries this identifier as its plugin id.
	 */
	public static final String PLUGIN_ID = "com.mitatro.pndstudio.workbench.logging";

	/**
	 * Called by commons-logging's LogFactoryImpl, which creates the Log class named by
	 * <code>org.apache.commons.logging.Log</code> with the logger's name.
	 *
	 * @param name
	 *            the logger's name, not kept
	 */
	public SimpleLogBridge(final String name) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDebugEnabled() {
		// All levels always report enabled, so callers' level guards never skip a message.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isFatalEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTraceEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void trace(final Object message) {
		// IStatus has no finer severity than INFO, so trace and debug share it with info.
		internalLog(message, IStatus.INFO);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void trace(final Object message, final Throwable t) {
		internalLog(message, t, IStatus.INFO);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void debug(final Object message) {
		internalLog(message, IStatus.INFO);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void debug(final Object message, final Throwable t) {
		internalLog(message, t, IStatus.INFO);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void info(final Object message) {
		internalLog(message, IStatus.INFO);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void info(final Object message, final Throwable t) {
		internalLog(message, t, IStatus.INFO);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void warn(final Object message) {
		internalLog(message, IStatus.WARNING);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void warn(final Object message, final Throwable t) {
		internalLog(message, t, IStatus.WARNING);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void error(final Object message) {
		internalLog(message, IStatus.ERROR);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void error(final Object message, final Throwable t) {
		internalLog(message, t, IStatus.ERROR);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fatal(final Object message) {
		// Fatal maps to ERROR, the highest severity used here.
		internalLog(message, IStatus.ERROR);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fatal(final Object message, final Throwable t) {
		internalLog(message, t, IStatus.ERROR);
	}

	/**
	 * The internal logging method.
	 *
	 * @param message
	 *            the message to be logged. May be <code>null</code>
	 * @param severity
	 *            the status severity. One of the following constant defined by
	 *            the {@link IStatus} class: {@link IStatus#OK},
	 *            {@link IStatus#INFO}, {@link IStatus#WARNING},
	 *            {@link IStatus#ERROR}, {@link IStatus#CANCEL}
	 * @see {@link IStatus}, {@link Status}
	 */
	private void internalLog(final Object message, final int severity) {
		internalLog(message, null, severity);
	}

	/**
	 * The internal logging method.
	 *
	 * @param message
	 *            the message to be logged. May be <code>null</code>
	 * @param t
	 *            the supplied {@link Throwable}
	 * @param severity
	 *            the status severity. One of the following constant defined by
	 *            the {@link IStatus} class: {@link IStatus#OK},
	 *            {@link IStatus#INFO}, {@link IStatus#WARNING},
	 *            {@link IStatus#ERROR}, {@link IStatus#CANCEL}
	 * @see {@link IStatus}, {@link Status}
	 */
	private void internalLog(final Object message, final Throwable t, final int severity) {
		// A null message is logged as an empty string.
		String msg = message != null ? message.toString() : "";
		Status loggedStatus;
		if (t != null) {
			// With a throwable, no caller location is appended to the message.
			loggedStatus = new Status(severity, PLUGIN_ID, msg, t);
		} else {
			// without a throwable, append the file and line of a caller frame
			StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
			// The frame index counts from Thread.getStackTrace, so adding or removing a call layer
			// shifts which caller is reported. The pattern "#" prints the line number without
			// grouping, for example 1234 rather than "1,234".
			final String callerLog = MessageFormat.format("({0}:{1, number,#})", caller.getFileName(),
					caller.getLineNumber());
			loggedStatus = new Status(severity, PLUGIN_ID, msg + "\n" + callerLog);
		}
		// Only the message text is printed; severity, plugin id and throwable are not written out.
		System.out.println(loggedStatus.getMessage());
	}

}
