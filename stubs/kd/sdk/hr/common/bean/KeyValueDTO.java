// Stand-in for the HR SDK's key-value pair.
package kd.sdk.hr.common.bean;

public class KeyValueDTO<K, V> {
    private K key;
    private V value;

    public KeyValueDTO() {
    }

    public KeyValueDTO(K key, V value) {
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
