/*
 * Declares the write and membership operations a key-value store must offer.
 */
package app.cache;

public interface KeyValueStore<K, V> {

    public void put2(K key, V value);

    public boolean contains(K key);
}
