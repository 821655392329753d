package com.honeywell.plugins;

/**
 * Base type of the result listeners that a SwiftPlugin hands its results to.
 */
public interface PluginResultListener {
}
