/*
 * Stores key-value pairs across a fixed number of weak-keyed maps and picks one map for each key
 * from the key's hash code. Every read or write first finds the bucket through BucketTable. It
 * then runs a synchronized operation on that bucket alone.
 */
package app.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class BucketedCache<K, V> implements KeyValueStore<K, V> {

    private BucketTable buckets;

    public BucketedCache() {
        // Defaults to ten buckets.
        this(10);
    }

    public BucketedCache(int bucketCount) {
        buckets = new BucketTable(bucketCount);
    }

    private WeakBucket findBucket(K key) {
        return buckets.bucketFor(key);
    }

    public V get2(K key) {
        return findBucket(key).lookup(key);
    }

    @Override
    public void put2(K key, V value) {
        findBucket(key).store(key, value);
    }

    @Override
    public boolean contains(K key) {
        return findBucket(key).hasKey(key);
    }

    /**
     * Each bucket synchronizes on itself, so threads touching different buckets do not contend;
     * weak keys let entries vanish once unreferenced elsewhere.
     */
    private class WeakBucket extends WeakHashMap<K,V> {
        public synchronized void store(K key, V value) {
            this.put(key, value);
        }

        public synchronized boolean hasKey(K key) {
            return containsKey(key);
        }

        public synchronized V lookup(K key) {
            return get(key);
        }
    }

    // Fixed set of buckets; a key's bucket is chosen by its hash code.
    private class BucketTable {
        private List<WeakBucket> slots = new ArrayList<>();
        private int bucketCount;

        public BucketTable(int bucketCount) {
            this.bucketCount = bucketCount;
            initSlots(bucketCount);
        }

        private void initSlots(int bucketCount) {
            while(bucketCount-- > 0) {
                slots.add(new WeakBucket());
            }
        }

        private int indexFor(K key) {
            // The remainder keeps the hash's sign, so abs maps it into 0..bucketCount-1: hash -23
            // with 10 buckets gives -3, then slot 3. Zero buckets throws ArithmeticException and a
            // null key throws NullPointerException.
            return Math.abs(key.hashCode() % bucketCount);
        }

        public WeakBucket bucketFor(K key) {
            int slot = indexFor(key);
            if (slot < bucketCount) {
                return slots.get(slot);
            } else {
                return null;
            }
        }
    }
}
