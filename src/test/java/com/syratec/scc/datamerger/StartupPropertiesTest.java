/*
 * Checks that a nonexistent properties file leaves the connection and location settings null.
 */
package com.syratec.scc.datamerger;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartupPropertiesTest {
	@Test
	public void missingFileLeavesSettingsNull()
	{
		StartupProperties lvProperties = new StartupProperties("no-such-config.properties");
		assertNull(lvProperties.getPrimary_connection());
		assertNull(lvProperties.getLocation());
	}
}
