/*
 * Plug-in activator that keeps the running instance in a static field while its bundle is started,
 * and builds ERROR statuses under this plug-in's id. The tests expect this id on every error the
 * plug-in logs.
 */
package com.mitatro.pndstudio.workbench.logging.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the workbench logging plug-in.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.mitatro.pndstudio.workbench.logging"; //$NON-NLS-1$

	/**
	 * Set in start and reset in stop, so getDefault returns null before the bundle starts and
	 * after it stops.
	 */
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * An ERROR status of this plug-in carrying the exception and its message.
	 */
	public static IStatus error(Throwable t) {
		// The message is taken from the throwable itself and is null when the throwable has none.
		return new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage(), t);
	}
}
