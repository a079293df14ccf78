/*
 * Maps keys to values held through soft references, so the garbage collector may reclaim values
 * under memory pressure. Every reference is tied to one shared queue, and each public method
 * except clearAll first drains that queue and drops the entries whose values were reclaimed. With
 * a positive maximum size the map keeps access order and evicts the least recently used entry once
 * it grows past that size. With zero or less it grows without bound.
 */
package com.telmerex.globalLibrary.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 自动释放内存引用缓存池
 * 当内存不足时，SoftReference会被GC回收
 */
@SuppressWarnings("unused")
public class ReferenceCache<K, T> {

	private final ReferenceQueue<T> queue = new ReferenceQueue<T>();
	private Map<K, InnerReference<K, T>> cache;

	private int cacheMaxSize = 0;

    public ReferenceCache() {
		this(0);
	}

    @SuppressWarnings("serial")
	public ReferenceCache(int maxSize) {
		this.cacheMaxSize = maxSize;
		if (cacheMaxSize > 0) {
			// The true flag orders entries by access, so reads count as use; removeEldestEntry
			// runs after each put, so the fourth key put into a size-3 cache drops the least
			// recently touched key.
			this.cache = new LinkedHashMap<K, InnerReference<K, T>>(maxSize, 0.75f, true) {
				protected boolean removeEldestEntry(Map.Entry<K, InnerReference<K, T>> eldest) {
					return size() > cacheMaxSize;
				}
			};
		} else {
			this.cache = new LinkedHashMap<K, InnerReference<K, T>>();
		}
	}

	public Set<K> keySet() {
		cleanReference();
		// Returns the map's live key view, so removals made through it change the cache.
		return this.cache.keySet();
	}
	
	private void cleanReference() {
		for (Reference<? extends T> ref = this.queue.poll(); ref != null; ref = this.queue.poll()) {
			T obj = ref.get();
			// Only references whose value is gone are acted on; their entry is found by the key
			// stored in the reference.
			if (obj == null) {
				@SuppressWarnings("unchecked")
                K tmpKey = ((InnerReference<K, T>) ref).getKey();
				if (this.cache.containsKey(tmpKey))
					this.cache.remove(tmpKey);
			}
		}
	}

	public Set<T> valueSet() {
		cleanReference();
		Set<T> values = new HashSet<T>();
		for (SoftReference<T> value : this.cache.values()) {
			// A value reclaimed after the drain but before this read adds null to the set; equal
			// values collapse into one element.
			values.add(value.get());
		}
		return values;
	}

	public T getReference(K key) {
		cleanReference();
		T reference = null;
		if (this.cache.containsKey(key))
			reference = this.cache.get(key).get();
		return reference;
	}
	
	public int size() {
		cleanReference();
		return this.cache.size();
	}

	public void cacheReference(K key, T obj) {
		cleanReference();
		// A new reference replaces any earlier one under the same key.
		this.cache.put(key, new InnerReference<K, T>(key, obj, this.queue));
	}

	public void clearAll() {
		// Drops all entries without draining the queue; System.gc only requests a collection.
		this.cache.clear();
		System.gc();
	}
	
	public void removeReference(K key) {
		cleanReference();
		if (isCache(key)) {
			this.cache.remove(key);
		}
	}

	public boolean isCache(K key) {
		cleanReference();
		return this.cache.containsKey(key);
	}
	
	/**
	 * Soft reference that remembers its key, so a reference polled from the queue can be mapped
	 * back to its entry.
	 */
	private static class InnerReference<K, T> extends SoftReference<T> {
		private K _key = null;

		public K getKey() {
			return _key;
		}

		public InnerReference(K key, T reference, ReferenceQueue<T> queue) {
			super(reference, queue);
			this._key = key;
		}
	}
}
