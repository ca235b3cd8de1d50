package com.intuit.mobile.identity.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesAdapter implements StorageAdapter {

	// Holding the Singleton instance of this class
	static StorageAdapter instance;
	//Name of the shared preferences file
	public static String SHARED_PREFERENCES_NAME = "dis_shared_preferences";
	// Key used in the shared preferences to read/write data
	public static String SHARED_PREFERENCE_DATA_KEY = "data";
	
	static SharedPreferences sharedPreferences;

	protected SharedPreferencesAdapter(Context context) {
		sharedPreferences = context.getSharedPreferences(SharedPreferencesAdapter.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Initialize the SharedPreferencesAdapter.
	 * Always initialize the adapter in your derived classes.
	 * @param context the context that is using the adapter
	 * @return an instance of SharedPreferencesAdapter
	 */
	public static StorageAdapter init(Context context) {
		synchronized (SharedPreferencesAdapter.class) {
			if (instance == null) {
				instance = new SharedPreferencesAdapter(context);
			}
		}
		return instance;

	}

	/**
	 * @return the instance of SharedPreferencesAdapter
	 */
	public static StorageAdapter instance() {
		if (instance == null){
			Log.e("DIS-CLIENT","Attempt to retrieve uninitialized SharedPreferencesAdapter instance.");
		}
		return instance;
	}

	@Override
	public String readFromLocalStorage() {
		return sharedPreferences.getString(SHARED_PREFERENCE_DATA_KEY, null);
	}

	@Override
	public void writeToLocalStorage(String string) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		if ((string != null) && (string.length() != 0)) 
			editor.putString(SHARED_PREFERENCE_DATA_KEY, string);
		else
			editor.remove(SHARED_PREFERENCE_DATA_KEY);
		
		editor.commit();
	}
}
