/*
 * Adapts the Commons Logging Log interface onto the Eclipse status manager. Each level method maps
 * to an IStatus severity and hands a Status to StatusManager, so messages go wherever the
 * workbench's status handlers send them. Trace is the only level that can be turned off, through
 * the constructor flag. Debug and info become INFO, warn becomes WARNING, and error and fatal both
 * become ERROR. Messages logged without a throwable get the caller's file and line appended.
 */
package org.apache.commons.logging;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

public class LogBridge implements Log {
	
	public static final String PLUGIN_ID = "com.mitatro.pndstudio.workbench.logging";
	
	/**
	 * Set by the CAN driver's trace debug option; only then are trace messages, all CAN frames,
	 * logged.
	 */
	private final boolean isTraceEnabled;

	/**
	 * Announces each bridge instance once, as an INFO status tagged with the Commons Logging
	 * package id rather than PLUGIN_ID.
	 */
	public LogBridge(String name, boolean isTraceEnabled) {
		this.isTraceEnabled = isTraceEnabled;
		Status loggedStatus = new Status(IStatus.INFO, "org.apache.commons.logging",
				"Logging bridge enabled for: " + name);
		StatusManager.getManager().handle(loggedStatus);
	}

	@Override
	public boolean isDebugEnabled() {
		// Every level but trace reports enabled, so callers skip only trace calls.
		return true;
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public boolean isFatalEnabled() {
		return true;
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public boolean isTraceEnabled() {
		return isTraceEnabled;
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public void trace(Object message) {
		if (isTraceEnabled)
			internalLog(message, IStatus.INFO);
	}

	@Override
	public void trace(Object message, Throwable t) {
		if (isTraceEnabled)
			internalLog(message, t, IStatus.INFO);
	}

	@Override
	public void debug(Object message) {
		internalLog(message, IStatus.INFO);
	}

	@Override
	public void debug(Object message, Throwable t) {
		internalLog(message, t, IStatus.INFO);
	}

	@Override
	public void info(Object message) {
		internalLog(message, IStatus.INFO);
	}
	
	@Override
	public void info(Object message, Throwable t) {
		internalLog(message, t, IStatus.INFO);
	}

	@Override
	public void warn(Object message) {
		internalLog(message, IStatus.WARNING);
	}

	@Override
	public void warn(Object message, Throwable t) {
		internalLog(message, t, IStatus.WARNING);
	}

	@Override
	public void error(Object message) {
		internalLog(message, IStatus.ERROR);
	}

	@Override
	public void error(Object message, Throwable t) {
		internalLog(message, t, IStatus.ERROR);
	}

	@Override
	public void fatal(Object message) {
		// IStatus has no fatal severity, so fatal is reported as ERROR.
		internalLog(message, IStatus.ERROR);
	}

	@Override
	public void fatal(Object message, Throwable t) {
		internalLog(message, t, IStatus.ERROR);
	}
	
	private void internalLog(Object message, int level) {
		internalLog(message, null, level);
	}

	private void internalLog(Object message, Throwable t, int level) {
		// A null message becomes an empty string, so the Status still gets a text.
		String messageString = message == null ? "" : message.toString();

		Status loggedStatus;
		if (t != null) {
			loggedStatus = new Status(level, PLUGIN_ID, messageString, t);
		} else {
			// append the source location of the original logging call
			StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
			String callerLog = MessageFormat.format("({0}:{1, number,#})", caller.getFileName(), caller.getLineNumber());
			loggedStatus = new Status(level, PLUGIN_ID,
					messageString + "\n" + callerLog);
		}

		StatusManager.getManager().handle(loggedStatus);
	}

}
