/*
 * Fixes the priority of insertions at NORMAL, offering put overloads that leave out the priority
 * argument.
 */
package com.landarix.nabicontainer.util;

import java.io.File;

public abstract class FileCache<K> extends FilePriorityCache<K> {

	public FileCache(long maxSizeInBytes, File cacheDirectory) {
		super(maxSizeInBytes, cacheDirectory);
	}

	public final File put(K key, File file) {
		return put(key, file, Priority.NORMAL);
	}

	public final File put(File file) {
		return put(file, Priority.NORMAL);
	}

}
