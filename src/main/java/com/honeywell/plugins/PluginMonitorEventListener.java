/*
 * Callbacks from PluginManager for plugin additions, removals and signalled results.
 */
package com.honeywell.plugins;

public interface PluginMonitorEventListener {
	public void onPluginResultFound();
	public void onPluginAdded(SwiftPlugin plugin);
	public void onPluginRemoved(SwiftPlugin plugin);
}
