package com.landarix.nabicontainer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.landarix.nabicontainer.util.PriorityCache.Priority;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 26: size-bound caches, lowest priority and least recently used evicted first. */
public class CacheTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Keys files by name, as a caller's subclass would. */
	static class NamedFileCache extends FileCache<String> {
		NamedFileCache(long maxSizeInBytes, File directory) {
			super(maxSizeInBytes, directory);
		}

		@Override
		public String getFileKey(File file) {
			return file.getName();
		}

		@Override
		protected String allocFileName(String key) {
			return key;
		}
	}

	private static File write(File file, int bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	@Test
	public void fileCacheKeepsItsSizeAndDeletesWhatItDrops() throws IOException {
		NamedFileCache cache = new NamedFileCache(10, folder.newFolder("cache"));
		File a = write(cache.allocFile("a"), 4);
		File b = write(cache.allocFile("b"), 4);
		cache.put(a);
		cache.put("b", b);
		cache.get("a");
		File c = write(cache.allocFile("c"), 4);
		cache.put(c);

		assertEquals(8, cache.getSize());
		assertFalse(b.exists());
		assertNull(cache.get("b"));
		assertSame(a, cache.get("a"));

		cache.remove("a");
		assertFalse(a.exists());
		assertEquals(4, cache.getSize());
	}

	@Test
	public void fileRewrittenAtItsPathIsKeptOnReput() throws IOException {
		NamedFileCache cache = new NamedFileCache(100, folder.newFolder("cache"));
		cache.put(write(cache.allocFile("a"), 4));
		File a = write(cache.allocFile("a"), 4);
		cache.put(a);
		assertTrue(a.exists());
		assertSame(a, cache.get("a"));
	}

	@Test
	public void fileOnDiskIsTakenUpOnAMiss() throws IOException {
		NamedFileCache cache = new NamedFileCache(100, folder.newFolder("cache"));
		assertNull(cache.get("x", Priority.LOW));
		File x = write(cache.allocFile("x"), 3);
		assertEquals(x, cache.get("x", Priority.LOW));
		assertEquals(3, cache.getSize());
	}

	@Test
	public void lowerPriorityGoesBeforeOlderEntries() {
		PriorityCache<String, String> cache = new PriorityCache<String, String>(2) {
		};
		cache.put("normal", "N", Priority.NORMAL);
		cache.put("lowest", "L", Priority.LOWEST);
		cache.put("newer", "M", Priority.NORMAL);

		assertNull(cache.get("lowest"));
		assertEquals("N", cache.get("normal"));
		assertEquals("M", cache.get("newer"));
	}

	@Test
	public void higherPriorityStaysEvenOverTheLimit() {
		PriorityCache<String, String> cache = new PriorityCache<String, String>(1) {
		};
		cache.put("high", "H", Priority.HIGH);
		cache.put("low", "L", Priority.LOW);
		assertNull(cache.get("low"));
		assertEquals("H", cache.get("high"));

		cache.put("highest", "T", Priority.HIGHEST);
		assertNull(cache.get("high"));
		assertEquals(1, cache.getSize());

		cache.setMaxSize(0);
		assertNull(cache.get("highest"));
		assertEquals(0, cache.getSize());
	}

	@Test
	public void evictionGoesOnWhenTheCacheIsUsedWhileItsLockIsReleased() {
		PriorityCache<String, String> cache = new PriorityCache<String, String>(3) {
			@Override
			protected void entryRemoved(boolean evicted, String key, String oldValue, String newValue) {
				// as another thread may, between two evictions
				get("b");
			}
		};
		cache.put("a", "A", Priority.LOW);
		cache.put("b", "B", Priority.LOW);
		cache.put("c", "C", Priority.LOW);
		cache.setMaxSize(1);
		assertEquals(1, cache.getSize());
		assertEquals("B", cache.get("b"));
	}

	@Test
	public void evictAllEmptiesTheCache() {
		PriorityCache<String, String> cache = new PriorityCache<String, String>(5) {
		};
		cache.put("a", "A", Priority.HIGHEST);
		cache.put("b", "B", Priority.LOWEST);
		cache.evictAll();
		assertEquals(0, cache.getSize());
		assertNull(cache.get("a"));
		assertNull(cache.get("b"));
	}
}
