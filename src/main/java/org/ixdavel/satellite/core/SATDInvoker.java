package org.ixdavel.satellite.core;

import java.util.Optional;

import org.ixdavel.converter.common.exception.PayloadProcessingException;
import org.ixdavel.converter.common.java.CallableJavaPlugin;
import org.ixdavel.converter.common.plugin.exception.PluginConfigurationException;
import org.ixdavel.converter.common.plugin.type.MappingDescriptor;

/**
 * Plugin entry point that hands the raw payload to SATDConversion and returns the result
 * serialized as a JSON string.
 */
public class SATDInvoker extends CallableJavaPlugin {

	public SATDInvoker(MappingDescriptor mapping) throws PluginConfigurationException {
		super(mapping);
	}

	@Override
    protected Optional<String> doInvoke(final String payload) throws PayloadProcessingException {
		// The Optional is never empty. Runtime exceptions thrown by the conversion propagate as
		// they are and are not wrapped here.
		return Optional.of(SATDConversion.convert(payload).toString());
	}

	/**
	 * Method used for testing plugin with test payload string in input
	 *
	 * @param payload Payload test string in input to transform with current plugin
	 * @return String transformed
	 */
	protected static Optional<String> doTest(String payload) {
		return Optional.of(SATDConversion.convert(payload).toString());
	}

}
