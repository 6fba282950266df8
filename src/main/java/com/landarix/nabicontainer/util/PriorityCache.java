package com.landarix.nabicontainer.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Size-bounded cache. Eviction removes lower priorities first and, within the allowed priorities,
 * the least recently accessed entries first.
 */
public abstract class PriorityCache<K, V> {

	// Priority ascending order
	public static enum Priority {
		LOWEST, LOW, NORMAL, HIGH, HIGHEST
	}

	private static final class Item<V> {
		V mValue;
		Priority mPriority;

		public Item(V value, Priority priority) {
			mValue = value;
			mPriority = priority;
		}
	}

	private Map<K, Item<V>> mMap;
	private long mSize;
	private long mMaxSize;

	public PriorityCache(long maxSizeInBytes) {
		if (maxSizeInBytes <= 0L) {
			throw new IllegalArgumentException("maxSizeInBytes <= 0");
		}

		// Access-ordered LinkedHashMap: get moves an entry to the end, so iteration runs least
		// recently used first.
		mMap = new LinkedHashMap<K, Item<V>>(0, 0.75f, true);
		mSize = 0L;
		mMaxSize = maxSizeInBytes;
	}

	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
	}

	/**
	 * Defaults to one unit per entry, which makes the maximum size an entry count unless a
	 * subclass overrides this.
	 */
	protected long sizeOf(K entry, V value) {
		return 1L;
	}

	public final void evictAll() {
		trimToSize(-1L); // -1L forces to trim all elements
	}

	private void trimToSize(long maxSize) {
		for (Priority priority : Priority.values()) {
			trimToSize(maxSize, priority);
		}
	}

	// Evicts entries of at most the given priority, least recently used first, until the size fits
	private void trimToSize(long maxSize, Priority minimumPriority) {
		while (true) {
			K key;
			Item<V> value;
			synchronized (this) {
				// Catches sizeOf giving different results for the same entry over time.
				if (mSize < 0L || (mMap.isEmpty() && mSize != 0L)) {
					throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
				}

				if (mSize <= maxSize || mMap.isEmpty()) {
					break;
				}

				// A new iterator each time, as the map may have changed while the lock was released.
				// Entries above the threshold are skipped, not evicted, even while the size is
				// still over the limit.
				Iterator<Map.Entry<K, Item<V>>> i = mMap.entrySet().iterator();
				Map.Entry<K, Item<V>> entry = null;
				while (entry == null && i.hasNext()) {
					entry = i.next();
					if (entry.getValue().mPriority.ordinal() > minimumPriority.ordinal()) {
						entry = null;
					}
				}
				if (entry == null) {
					break;
				}

				key = entry.getKey();
				value = entry.getValue();

				i.remove();
				mSize -= safeSizeOf(key, value.mValue);
			}

			// Called outside the lock, so subclass callbacks such as file deletion do not hold it.
			entryRemoved(true, key, value.mValue, null);
		}
	}

	public final void setMaxSize(long sizeInBytes) {
		if (sizeInBytes < 0L) {
			throw new IllegalArgumentException("sizeInBytes < 0");
		}

		if (mMaxSize == sizeInBytes) {
			return;
		}

		// Growing only raises the limit; shrinking evicts entries at once.
		if (mMaxSize < sizeInBytes) {
			mMaxSize = sizeInBytes;
			return;
		}

		mMaxSize = sizeInBytes;
		trimToSize(sizeInBytes);
	}

	public final V get(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		Item<V> item;
		synchronized (this) {
			item = mMap.get(key);

			if (item != null) {
				return item.mValue;
			}
		}

		return null;
	}

	private long safeSizeOf(K key, V value) {
		long result = sizeOf(key, value);
		if (result < 0L) {
			throw new IllegalStateException("Negative size: " + key + "=" + value);
		}

		return result;
	}

	public final V put(K key, V value, Priority priority) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}

		Item<V> previous;
		synchronized (this) {
			// Adds the new size first, then subtracts the replaced one. A size-10 value put over a
			// size-4 value raises mSize by 6.
			mSize += safeSizeOf(key, value);
			previous = mMap.put(key, new Item<V>(value, priority));

			if (previous != null) {
				mSize -= safeSizeOf(key, previous.mValue);
			}
		}

		if (previous != null) {
			entryRemoved(false, key, previous.mValue, value);
		}

		// Evicts only entries at or below the new entry's priority, lowest priorities first, so the
		// cache can stay over its limit when the rest rank higher. The new entry itself may be
		// evicted.
		for (int p = 0; p <= priority.ordinal(); p++) {
			trimToSize(mMaxSize, Priority.values()[p]);
		}

		if (previous != null) {
			return previous.mValue;
		}

		return null;
	}

	public final V remove(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		Item<V> previous;
		synchronized (this) {
			previous = mMap.remove(key);
			if (previous != null) {
				mSize -= safeSizeOf(key, previous.mValue);
			}
		}

		if (previous != null) {
			entryRemoved(false, key, previous.mValue, null);
			return previous.mValue;
		}

		return null;
	}

	public final synchronized long getSize() {
		return mSize;
	}

	public final synchronized long getMaxSize() {
		return mMaxSize;
	}

}
