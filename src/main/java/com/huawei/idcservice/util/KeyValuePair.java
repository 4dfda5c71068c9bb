/*
 * Pairs one key with one value of any types; both can be replaced later through the setters.
 */
package com.huawei.idcservice.util;

/**
 * A mutable key and value.
 */
public class KeyValuePair<K, V> {
    private K key;
    private V value;

    /**
     * Leaves key and value null until they are set.
     */
    public KeyValuePair() {
    }

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
