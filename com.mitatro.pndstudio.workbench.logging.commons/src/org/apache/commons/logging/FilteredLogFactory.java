/*
 * Routes commons-logging requests by logger name: names that start with a configured CAN driver
 * package prefix get a LogBridge, and all other names go to the default LogFactoryImpl. The
 * constructor reads the comma-separated prefix list once from a property and reports through the
 * Eclipse StatusManager whether prefixes were found. getInstance then checks each requested name
 * against that list.
 */
package org.apache.commons.logging;

import com.mitatro.pndstudio.common.PropertiesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.impl.LogFactoryImpl;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Can be passed as System property, e.g. <code>-Dorg.apache.commons.logging.LogFactory=org.apache.commons.logging.FilteredLogFactory</code> to enable the logging for CAN driver and logging of all CAN frames.
 *
 */
public class FilteredLogFactory extends LogFactoryImpl {

    private static final String CAN_DRIVER_PACKAGE_PREFIXES_SYSPROP = "pnds.can.logging.packages";
    /*
     * Separator that we use to separate entries in the list
     * of values of property "pnds.can.logging.packages".
     */
    private static final String PROPERTY_VALUES_SEPARATOR = ",";

    /**
     * Filled only by the constructor and stays empty when the property is empty, so getInstance
     * then always delegates to the default factory.
     */
    private List<String> canDriverPackagePrefixes = new ArrayList<>();

    private boolean isTraceIxxatDriver = false;

    public FilteredLogFactory() {
        String canDriverPackagePrefixesAsString = PropertiesUtil.getProperty(CAN_DRIVER_PACKAGE_PREFIXES_SYSPROP, ""); //$NON-NLS-1$
        if (!StringUtils.isEmpty(canDriverPackagePrefixesAsString)) {
            // Entries are kept exactly as split, without trimming; for example, "a.b,c.d" gives
            // the prefixes [a.b, c.d].
            Collections.addAll(canDriverPackagePrefixes, canDriverPackagePrefixesAsString.split(PROPERTY_VALUES_SEPARATOR));

            // parseBoolean returns false for null or any text other than "true" in any case, so an
            // unset debug option leaves the Ixxat trace flag off.
            isTraceIxxatDriver = Boolean.parseBoolean(Platform.getDebugOption(TraceConstants.TRACE_IXXAT_DRIVER));
            Status loggedStatus = new Status(IStatus.INFO, "com.mitatro.pndstudio.workbench.logging", //$NON-NLS-1$
                    String.format("Tracing CAN messages as encountered in packages starting with [%s].", canDriverPackagePrefixes)); //$NON-NLS-1$
            StatusManager.getManager().handle(loggedStatus);
        } else {
            Status loggedStatus = new Status(IStatus.WARNING, "com.mitatro.pndstudio.workbench.logging", //$NON-NLS-1$
                    String.format(
                            "Failed to resolve the property -D%s=, which you can use to point to the list of comma-separated packages prefixes of CAN driver, where the tracing may occure. Example: -Dcom.mitatro.canopen,com.mitatro.can.driver", //$NON-NLS-1$
                            CAN_DRIVER_PACKAGE_PREFIXES_SYSPROP));
            StatusManager.getManager().handle(loggedStatus);
        }
    }

    @Override
    public Log getInstance(String name) throws LogConfigurationException {
        boolean isCanDriverLogger = false;

        // The search stops at the first prefix that matches; for example, "com.x.can.Driver"
        // matches the prefix "com.x.can".
        for (String prefix : canDriverPackagePrefixes) {
            if (name.startsWith(prefix)) {
                isCanDriverLogger = true;
                break;
            }
        }

        if (isCanDriverLogger) {
            return new LogBridge(name, isTraceIxxatDriver);
        } else {
            // Each non-CAN logger request is reported as an INFO status before it is delegated.
            StatusManager.getManager().handle(new Status(IStatus.INFO, "com.mitatro.pndstudio.workbench.logging", "Default logger for: " + name)); //$NON-NLS-1$ //$NON-NLS-2$
            return super.getInstance(name);
        }
    }
}
