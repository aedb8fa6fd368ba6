/*
 * Checks that the host entry point and doTest both return the same JSON text as a direct
 * conversion.
 */
package org.ixdavel.satellite.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.ixdavel.converter.common.plugin.type.MappingDescriptor;
import org.junit.jupiter.api.Test;

class SATDInvokerTest {

	@Test
	void hostInvocationReturnsTheConvertedJson() throws Exception {
		String expected = SATDConversion.convert(SATDConversionTest.PAYLOAD).toString();
		assertEquals(expected, new SATDInvoker(new MappingDescriptor()).invoke(SATDConversionTest.PAYLOAD));
		// doTest returns an Optional, which must be present here.
		assertEquals(expected, SATDInvoker.doTest(SATDConversionTest.PAYLOAD).orElseThrow());
	}

}
