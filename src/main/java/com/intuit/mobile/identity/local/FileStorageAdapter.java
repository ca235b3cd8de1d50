/*
 * Keeps one string in DIS/DIS_CACHE on external storage, encrypted with SimpleCrypto under the
 * fixed key ES, behind a lazily created singleton returned by init(). Writes replace the whole
 * file and reads decrypt the whole file. Both do nothing when external storage is not mounted, and
 * reads return null on any failure.
 */
package com.intuit.mobile.identity.local;

import android.os.Environment;
import android.util.Log;

import com.intuit.mobile.identity.encode.SimpleCrypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class FileStorageAdapter implements StorageAdapter {

	// Holding the Singleton instance of this class
	static StorageAdapter instance;
	// Name of the directory to store the data
	private static final String DIS_DIR_NAME = "DIS";
	// Name of the data file
	private static final String DIS_DATA_FILE_NAME = "DIS_CACHE";
	/**
	 * Both read and write use this key, so files already on disk can only be decrypted while it
	 * stays the same.
	 */
	private static final String ES = "%*(^$$$#%#$@+{";

	/**
	 * Protected constructor. 
	 * This class is a singleton.
	 */
	protected FileStorageAdapter() {}


	/**
	 * @return an instance of FileStorageAdapter
	 */
	public static StorageAdapter init() {
		synchronized (FileStorageAdapter.class) {
			if (instance == null) {
				instance = new FileStorageAdapter();
			} 
		}
		return instance;

	}

	/**
	 * @return the instance of FileStorageAdapter
	 */
	public static StorageAdapter instance() {
		// instance() never creates the adapter; before init() it logs and returns null.
		if (instance == null){
			Log.e("DIS-CLIENT","Attempt to retrieve uninitialized FileStorageAdapter instance.");
		}
		return instance;

	}

	@Override
	public String readFromLocalStorage() {
		String s = null;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			String path = Environment.getExternalStorageDirectory() + "/"+DIS_DIR_NAME+"/" + DIS_DATA_FILE_NAME;
			File data = new File(path);
			RandomAccessFile f;
			try {
				f = new RandomAccessFile(data, "r");
				// The whole file is read into one array sized from its length cast to int.
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				s = SimpleCrypto.decrypt(ES, bytes);
			} 
			catch (Exception e) {
				// A missing file also lands here, and the method then returns null.
				Log.e("DIS-CLIENT", e.getLocalizedMessage());
			} 
		}
		return s;
	}

	@Override
	public void writeToLocalStorage(String string) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// create dir if not already created
			String dataDir = Environment.getExternalStorageDirectory() + "/"+DIS_DIR_NAME;
			File dir = new File(dataDir);
			dir.mkdirs();

			// replace any existing data file
			String filePath = Environment.getExternalStorageDirectory()+"/"+DIS_DIR_NAME+"/"+DIS_DATA_FILE_NAME;
			File file = new File (filePath);
			// Deleting before encrypting means a failed encrypt leaves no file rather than the
			// previous contents.
			if (file.exists())
				file.delete();
			try {
				byte[] encrypted = SimpleCrypto.encrypt(ES,string);
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					outputStream.write(encrypted);
				} finally {
					outputStream.close();
				}
			} 
			catch (Exception e) {
				// Removes a partly written file so a later read does not decrypt truncated data.
				file.delete();
				Log.e("DIS-CLIENT", e.getLocalizedMessage());
			} 
		}
	}
}
