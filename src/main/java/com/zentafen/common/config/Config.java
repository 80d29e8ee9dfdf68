package com.zentafen.common.config;

/**
 * Marker for a configuration object that AppContext can register and find by class name.
 */
public interface Config {
}
