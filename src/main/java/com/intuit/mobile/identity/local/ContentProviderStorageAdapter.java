package com.intuit.mobile.identity.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.intuit.mobile.identity.contentprovider.SharedResourceContentProviderManager;

/**
 * A StorageAdapter that reads/writes data from ContentProviders
 */
public class ContentProviderStorageAdapter implements StorageAdapter {
	// Holding the Singleton instance of this class
	static StorageAdapter instance;
	// SharedResourceContentProviderManager for dis data.
	private SharedResourceContentProviderManager contentProviderManager;
	
	
	/**
	 * Protected constructor. 
	 * This class is a singleton.
	 */
	protected ContentProviderStorageAdapter(Context context) {
		contentProviderManager = new SharedResourceContentProviderManager(
				context,"com.intuit.mobile.identity.dis.providers.",
				context.getString(context.getResources().getIdentifier("dis_app_contentprovider_extension","string",context.getPackageName())),
				"disdata");
	}
	
	/**
	 * Initialize the ContentProviderAdapter.
	 * Always initialize the adapter in your derived classes.
	 * @param context the context that is using the adapter
	 * @return an instance of ContentProviderStorageAdapter
	 */
	public static StorageAdapter init(Context context) {
		synchronized (ContentProviderStorageAdapter.class) {
			if (instance == null) {
				instance = new ContentProviderStorageAdapter(context);
			} 
		}
		return instance;
	}

	/**
	 * 
	 * @return the instance of ContentProviderStorageAdapter
	 */
	public static StorageAdapter instance() {
		if (instance == null){
			Log.e("DIS-CLIENT","Attempt to retrieve uninitialized ContentProviderStorageAdapter instance.");
		}
		return instance;
	}

	@Override
	public String readFromLocalStorage() {
		String s = null;
		String[] columns = new String[] {"data","shared_resource_master_content_provider","_id"};
		Cursor cursor = contentProviderManager.readData(columns);
		if (cursor != null) {
			if (cursor.moveToFirst())
				s = cursor.getString(cursor.getColumnIndexOrThrow("data"));
			cursor.close();
		}
		return s;
	}

	@Override
	public void writeToLocalStorage(String string) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("data", string);
		contentValues.put("_id", 1);
		contentProviderManager.insertData(contentValues);
	}
}
