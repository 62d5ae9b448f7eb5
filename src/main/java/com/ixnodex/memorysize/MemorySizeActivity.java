package com.ixnodex.memorysize;

import android.os.Environment;
import android.os.StatFs;

public class MemorySizeActivity {
	
	/**
	 * Both StatFs objects are built once, in the constructor; the free and used getters restat them,
	 * since those sizes change as files are written and deleted.
	 */
	private StatFs stat_Internal = null;
	private StatFs stat_External = null;
	
	/**
	 * Shared scratch fields overwritten by every getter, so concurrent calls can mix values from
	 * different volumes.
	 */
	private long blockSize, totalBlocks, availableBlocks;
	
	private static MemorySizeActivity _instance;
	public static MemorySizeActivity instance() {
		
		if( _instance == null )
		{
			_instance = new MemorySizeActivity();
		}
		
		return _instance;
	}
	
	
	/**
	 * Reads the data partition and the primary external storage root.
	 */
	public MemorySizeActivity() {

		// Get Internal data directory path(system file path)
		String path_Internal = Environment.getDataDirectory().getPath();
		stat_Internal = new StatFs(path_Internal);
		
		// Get External storage directory path(user's file path)
		String path_External = Environment.getExternalStorageDirectory().getPath();
		stat_External = new StatFs(path_External);

	}

	// Get total internal memory size (System file)
	long getTotalInternalMemorySize() {


		// Products are in bytes, e.g. 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000.
		blockSize = stat_Internal.getBlockSize();
		totalBlocks = stat_Internal.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	// Get Free internal memory size (System file)
	long getFreeInternalMemorySize() {
		stat_Internal.restat(Environment.getDataDirectory().getPath());
		blockSize = stat_Internal.getBlockSize();
		availableBlocks = stat_Internal.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	// Get Used internal memory size (System file)
	long getUsedInternalMemorySize() {
		stat_Internal.restat(Environment.getDataDirectory().getPath());
		blockSize = stat_Internal.getBlockSize();
		totalBlocks = stat_Internal.getBlockCount();
		availableBlocks = stat_Internal.getAvailableBlocks();
		
		// Used space is total minus blocks available to the app, which also counts blocks reserved
		// from non-root apps.
		return(totalBlocks - availableBlocks) * blockSize;
	}
	
	// Get total external memory size (User's file)
	long getTotalExternalMemorySize() {

		blockSize = stat_External.getBlockSize();
		totalBlocks = stat_External.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	// Get Free external memory size (User's file)
	long getFreeExternalMemorySize() {
		stat_External.restat(Environment.getExternalStorageDirectory().getPath());

		blockSize = stat_External.getBlockSize();
		availableBlocks = stat_External.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	// Get Used external memory size (User's file)
	long getUsedExternalMemorySize() {
		stat_External.restat(Environment.getExternalStorageDirectory().getPath());
		blockSize = stat_External.getBlockSize();
		totalBlocks = stat_External.getBlockCount();
		availableBlocks = stat_External.getAvailableBlocks();

		return (totalBlocks - availableBlocks) * blockSize;

	}
	
}
