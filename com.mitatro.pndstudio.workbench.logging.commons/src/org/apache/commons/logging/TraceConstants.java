package org.apache.commons.logging;

/**
 * Holds the trace option path for the IXXAT driver.
 */
public final class TraceConstants {

	/**
	 * The IXXAT driver trace option constant.
	 */
	public static final String TRACE_IXXAT_DRIVER = "com.mitatro.pndstudio.od.dataprovider.can/trace/can_driver"; //$NON-NLS-1$
}
