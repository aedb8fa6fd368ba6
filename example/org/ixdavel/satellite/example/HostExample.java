// Example, not part of the plug-in: plays the converter host's part to start the plug-in on a payload file.
package org.ixdavel.satellite.example;

import java.nio.file.Files;
import java.nio.file.Path;

import org.ixdavel.converter.common.plugin.type.MappingDescriptor;
import org.ixdavel.satellite.core.SATDInvoker;

public class HostExample {

	/**
	 * @param args the path of the payload file to convert
	 */
	public static void main(String[] args) throws Exception {
		// With no argument, args[0] throws before anything is read.
		String payload = Files.readString(Path.of(args[0]));
		System.out.println(new SATDInvoker(new MappingDescriptor()).invoke(payload));
	}

}
