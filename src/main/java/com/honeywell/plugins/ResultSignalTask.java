/*
 * Background task that sleeps for a delay and then tells every PluginManager listener that a
 * result was found.
 */
package com.honeywell.plugins;

import android.os.AsyncTask;

final class ResultSignalTask extends AsyncTask<Integer, Integer, Void> {
	
	final SwiftPlugin plugin;
	
	ResultSignalTask(SwiftPlugin plugin){
		this.plugin = plugin;
	}
	
	@Override
	protected Void doInBackground(Integer... params){
		try{
    		// params[0] is the delay in milliseconds; listeners are then called on this background
    		// thread, not the UI thread.
    		Thread.sleep(params[0]);
    		PluginManager.notifyResultFound();
    	}catch(InterruptedException ex){
    		ex.printStackTrace();
    	}
		return null;
	}
}
