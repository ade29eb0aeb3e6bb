/*
 * A mutable box holding one reference of type T, null until set.
 */
package com.prirotix.rfid;

public class ObjectRef<T> {
    private T ref;

    public T getRef() {
        return ref;
    }

    public void setRef(T ref) {
        this.ref = ref;
    }
}
