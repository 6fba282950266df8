/*
 * Caches files on disk under keys of type K, while PriorityCache handles limiting total byte
 * length by priority. Subclasses map files to keys and keys to file names, and allocFile joins a
 * name to the cache directory. On an in-memory miss, get checks the disk and registers an existing
 * file at the given priority. entryRemoved deletes old files from disk.
 */
package com.landarix.nabicontainer.util;

import java.io.File;

public abstract class FilePriorityCache<K> extends PriorityCache<K, File> {

	private File mCacheDirectory;

	public FilePriorityCache(long maxSizeInBytes, File cacheDirectory) {
		super(maxSizeInBytes);

		if (cacheDirectory == null) {
			throw new NullPointerException("cacheDirectory == null");
		}

		mCacheDirectory = cacheDirectory;
	}

	public abstract K getFileKey(File file);

	protected abstract String allocFileName(K key);

	public final File get(K key, Priority fileOnlyPriority) {
		File file = get(key);
		if (file != null) {
			return file;
		}

		file = allocFile(key);

        if (!file.exists()) {
        	return null;
        }

		put(file, fileOnlyPriority);
		return file;
	}

	public final File put(File file, Priority priority) {
		return put(getFileKey(file), file, priority);
	}

	public final File allocFile(K key) {
		// Creates the directory on every call so the returned path can be written at once. The
		// file itself is not created.
		mCacheDirectory.mkdirs();
		return new File(mCacheDirectory, allocFileName(key));
	}

	@Override
    protected long sizeOf(K key, File value) {
		if (value.isDirectory()) {
			throw new IllegalStateException("file is directory");
		}
        return value.length();
    }

	@Override
	protected void entryRemoved(boolean evicted, K key, File oldValue, File newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		// Runs on eviction, explicit removal and replacement alike, and deletes the old file from
		// disk each time, unless the replacement is the same file.
		if (!oldValue.equals(newValue)) {
			oldValue.delete();
		}
	}

	public final synchronized File getCacheDirectory() {
		return mCacheDirectory;
	}

}
