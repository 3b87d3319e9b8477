package com.milelor.autowalk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constants for the AutoWalk mod.
 */
public class AutoWalkConstants {
    
    /**
     * Mod identifier.
     */
    public static final String MOD_ID = "autowalk";
    
    // Logger
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
}
