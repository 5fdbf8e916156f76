/*
 * Defines the mod's id and shared logger, and logs a greeting when initialized.
 */
package com.miroro;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiroRo {
	public static final String MOD_ID = "miroro";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	
	public static void init() {
		LOGGER.info("Hello Fabric world!");
	}


}
