// Stand-in for the converter host's plug-in API, which the host brings itself; not part of the plug-in.
package org.ixdavel.converter.common.java;

import java.util.Optional;

import org.ixdavel.converter.common.exception.PayloadProcessingException;
import org.ixdavel.converter.common.plugin.exception.PluginConfigurationException;
import org.ixdavel.converter.common.plugin.type.MappingDescriptor;

/**
 * A plug-in that the host creates with its mapping and calls with each payload.
 */
public abstract class CallableJavaPlugin {

	private final MappingDescriptor mapping;

	protected CallableJavaPlugin(MappingDescriptor mapping) throws PluginConfigurationException {
		this.mapping = mapping;
	}

	protected abstract Optional<String> doInvoke(String payload) throws PayloadProcessingException;

	/**
	 * The call the host makes: the plug-in's result, or "" when it gives none.
	 */
	public String invoke(String payload) throws PayloadProcessingException {
		return doInvoke(payload).orElse("");
	}
}
