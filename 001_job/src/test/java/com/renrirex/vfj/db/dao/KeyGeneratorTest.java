/*
 * Four threads take 25 keys each from one counter name, to show that getNextKey never gives the
 * same value to two callers.
 */
package com.renrirex.vfj.db.dao;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class KeyGeneratorTest {
	@Test
	public void keysAreNeverRepeatedAcrossThreads() throws Exception {
		final Set<Integer> keys = Collections.synchronizedSet(new HashSet<Integer>());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					try {
						for (int i = 0; i < 25; i++)
							keys.add(KeyGenerator.getInstance().getNextKey("test_key"));
					} catch (Exception e) {
						// A failure here only ends this thread, so the test finds it through the
						// size check below.
						throw new RuntimeException(e);
					}
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		// 100 distinct values mean no key was repeated; the next key can be 101 only if test_key
		// had no row before the test.
		assertEquals(100, keys.size());
		assertEquals(101, KeyGenerator.getInstance().getNextKey("test_key"));
	}
}
