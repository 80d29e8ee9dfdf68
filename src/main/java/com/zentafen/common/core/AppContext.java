/*
 * Keeps process-wide Config instances in static maps keyed by each config's runtime class name:
 * one global map, plus one inner map per module id. The register methods refuse a class name that
 * is already present, while the forceregister methods replace it. An empty module id is sent to
 * the global map on both paths. All string-keyed methods synchronize on the class, so they share
 * one lock, and the Class overloads delegate to them.
 */
package com.zentafen.common.core;

import com.zentafen.common.config.Config;

import java.util.HashMap;
import java.util.Map;

public class AppContext {
    /**
     * Global map from config class name to Config instance.
     */
    private static Map configs = new HashMap();
    /**
     * Maps a module id to its own map of class name to Config; an inner map is created on the
     * first forceregister for that module.
     */
    private static Map moduleConfigs = new HashMap();

    /**
     * 注册某个配置，在配置已经存在时抛出异常
     *
     * @param moduleId
     * @param config
     */
    public static synchronized void register(String moduleId, Config config) {
        // An empty module id is checked against the global map, matching forceregister's redirect.
        // A null moduleId throws from find, and a null config fails at getClass before any check.
        if (("".equals(moduleId) ? find(config.getClass().getName()) : find(moduleId, config.getClass().getName())) != null) {
            System.out.println("error.config.exist in "+moduleId+":" + config.getClass().getName());
            throw new IllegalArgumentException("error.config.exist");
        }
        // Calling another synchronized static method is allowed because the class lock is
        // reentrant.
        forceregister(moduleId, config);
    }

    /**
     * 注册某个配置，在配置已经存在时抛出异常
     *
     * @param config
     */
    public static synchronized void register(Config config) {
        if (find(config.getClass().getName()) != null) {
            System.out.println("error.config.exist:" + config.getClass().getName());
            throw new IllegalArgumentException("error.config.exist");
        }
        forceregister(config);
    }

    /**
     * 注册某个配置，在配置已经存在时直接覆盖之
     *
     * @param moduleId
     * @param config
     */
    public static synchronized void forceregister(String moduleId, Config config) {
        if (moduleId == null) {
            throw new IllegalArgumentException("error.moduleId.null");
        }
        if (config == null) {
            throw new IllegalArgumentException("error.config.null");
        }
        // Example: forceregister("", c) stores c exactly as forceregister(c) would, so
        // find(c.getClass().getName()) returns it.
        if ("".equals(moduleId)) {
            forceregister(config);
            return;
        }
        Map moduleConfig = (Map) moduleConfigs.get(moduleId);
        if (moduleConfig == null) {
            moduleConfig = new HashMap();
            moduleConfigs.put(moduleId, moduleConfig);
        }
        if (moduleConfig.get(config.getClass().getName()) != null) {
            moduleConfig.remove(config.getClass().getName());
        }
        // Keyed by runtime class, so a second instance of the same class replaces the first.
        moduleConfig.put(config.getClass().getName(), config);
    }

    /**
     * 注册某个配置，在配置已经存在时直接覆盖之
     *
     * @param config
     */
    public static synchronized void forceregister(Config config) {
        if (config == null) {
            throw new IllegalArgumentException("error.config.null");
        }
        if (configs.get(config.getClass().getName()) != null) {
            configs.remove(config.getClass().getName());
        }
        configs.put(config.getClass().getName(), config);
    }

    /**
     * 查找某个配置项
     *
     * @param moduleId
     * @param configName
     * @return
     */
    public static synchronized Config find(String moduleId, String configName) {
        if (moduleId == null) {
            throw new IllegalArgumentException("error.moduleId.null");
        }
        if (configName == null) {
            return null;
        }
        // An unknown module yields null rather than creating an empty inner map.
        Map moduleConfig = (Map) moduleConfigs.get(moduleId);
        if (moduleConfig == null) {
            return null;
        }
        return (Config) moduleConfig.get(configName);
    }


    /**
     * 查找某个配置项
     *
     * @param configName
     * @return
     */
    public static synchronized Config find(String configName) {
        if (configName == null) {
            return null;
        }
        return (Config) configs.get(configName);
    }


    /**
     * 查找某个配置项
     *
     * @param configClass
     * @return
     */
    public static Config find(Class configClass) {
        // Looks up the class's fully qualified name, the same key used by register.
        return find(configClass.getName());
    }

    /**
     * 查找某个配置项
     *
     * @param moduleId
     * @param configClass
     * @return
     */
    public static Config find(String moduleId, Class configClass) {
        return find(moduleId, configClass.getName());
    }
}
