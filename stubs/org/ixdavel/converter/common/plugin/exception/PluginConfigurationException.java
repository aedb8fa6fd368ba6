// Stand-in for the converter host's plug-in API, which the host brings itself; not part of the plug-in.
package org.ixdavel.converter.common.plugin.exception;

public class PluginConfigurationException extends Exception {
}
