/*
 * Static registry that holds the plugins, the monitor listeners and the one container view that
 * hosts the plugins. The started flag gates events: addPlugin starts a plugin at once if the
 * manager is already started, and the dispatch methods forward frames, decode results and failures
 * only while started. Listeners hear about additions, removals and signalled results. Both lists
 * are synchronized wrappers, so loops over them take the list's own lock.
 */
package com.honeywell.plugins;

import android.content.Context;
import android.widget.FrameLayout;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Manages all SwiftPlugin objects.
 */
public final class PluginManager {
	
	/**
	 * Iterating these synchronized wrappers needs the list's own lock, or a copy, to avoid
	 * concurrent modification.
	 */
	private static List plugins = Collections.synchronizedList(new ArrayList());
	private static List listeners = Collections.synchronizedList(new ArrayList());
	private static PluginContainer container = null;
	private static boolean started = false;
	
	public static void addPlugin(SwiftPlugin plugin){
		try {
			// A plugin that is already registered is ignored, so it gets no second onStart and no
			// listener calls.
			if(!plugins.contains(plugin)){
				plugins.add(plugin);
				// The plugin is not attached to the container here; it only appears on screen at
				// the next createContainer.
				if(started){
					plugin.onStart();
				}
				synchronized (listeners) {
					Iterator listenerIter = listeners.iterator();
					while(listenerIter.hasNext()){
						PluginMonitorEventListener listener = (PluginMonitorEventListener) listenerIter.next();
						listener.onPluginAdded(plugin);
					}
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public static void removePlugin(SwiftPlugin plugin){
		try {
			// The order is to stop the plugin, drop it from the list, detach its view and then
			// notify the listeners.
			plugin.onStop();
			plugins.remove(plugin);
			if(container != null){
				container.removeView(plugin);
			}
			synchronized (listeners) {
				Iterator listenerIter = listeners.iterator();
				while(listenerIter.hasNext()){
					PluginMonitorEventListener listener = (PluginMonitorEventListener) listenerIter.next();
					listener.onPluginRemoved(plugin);
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public static void removeAllPlugins(){
		try {
			synchronized(plugins){
				// iterate over a copy, removePlugin modifies the list
				Iterator plugIter = new ArrayList(plugins).iterator();
				while(plugIter.hasNext()){
					SwiftPlugin plugin = (SwiftPlugin) plugIter.next();
					removePlugin(plugin);
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public static PluginContainer createContainer(Context context){
		try {
			// The plugins must be detached from the old container first, since a view with a
			// parent cannot be added to another one.
			if(container != null){
				Iterator plugIter = plugins.iterator();
				while(plugIter.hasNext()){
					SwiftPlugin plugin = (SwiftPlugin) plugIter.next();
					container.removeView(plugin);
				}
			}
			container = new PluginContainer(context);
			// Every plugin is laid out to fill the whole container.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			Iterator plugIter = plugins.iterator();
			while(plugIter.hasNext()){
				SwiftPlugin plugin = (SwiftPlugin) plugIter.next();
				container.addView(plugin, params);
			}
			return container;
		} catch (Exception e) {
			HSMLog.e(e);
		}
		// Reached only when an exception was caught, so callers get null.
		return null;
	}
	
	public static void notifyResultFound(){
		try {
			// iterate over a copy, listeners may be added or removed on another thread
			Iterator listenerIter = new ArrayList(listeners).iterator();
			while(listenerIter.hasNext()){
				PluginMonitorEventListener listener = (PluginMonitorEventListener) listenerIter.next();
				listener.onPluginResultFound();
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public static void addListener(PluginMonitorEventListener listener){
		try {
			// Duplicates are not filtered, so a listener added twice gets each event twice.
			listeners.add(listener);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public static void removeListener(PluginMonitorEventListener listener){
		try {
			listeners.remove(listener);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public static void startAll(){
		try {
			// The flag is set first, so plugins added from now on are started by addPlugin.
			started = true;
			synchronized (plugins) {
				Iterator plugIter = plugins.iterator();
				while(plugIter.hasNext()){
					SwiftPlugin plugin = (SwiftPlugin) plugIter.next();
					plugin.onStart();
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public static void stopAll(){
		try {
			started = false;
			synchronized (plugins) {
				Iterator plugIter = plugins.iterator();
				while(plugIter.hasNext()){
					SwiftPlugin plugin = (SwiftPlugin) plugIter.next();
					plugin.onStop();
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public static void dispatchDecode(HSMDecodeResult[] results){
		try {
			synchronized (plugins) {
				Iterator plugIter = plugins.iterator();
				while(plugIter.hasNext()){
					SwiftPlugin plugin = (SwiftPlugin) plugIter.next();
					// While not started, results are dropped instead of queued.
					if(started)plugin.onDecode(results);
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public static void dispatchImage(byte[] buffer, int width, int height){
		try {
			synchronized (plugins) {
				Iterator plugIter = plugins.iterator();
				while(plugIter.hasNext()){
					SwiftPlugin plugin = (SwiftPlugin) plugIter.next();
					// Every plugin receives the same buffer in list order, so changes made by one
					// plugin are seen by the plugins after it.
					if(started)plugin.onImage(buffer, width, height);
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	public static void dispatchDecodeFailed(){
		try {
			synchronized (plugins) {
				Iterator plugIter = plugins.iterator();
				while(plugIter.hasNext()){
					SwiftPlugin plugin = (SwiftPlugin) plugIter.next();
					if(started)plugin.onDecodeFailed();
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
}
