/*
 * Mutable key-value pair: Lombok @Data generates accessors, equals and hashCode over both fields,
 * while toString is written by hand.
 */
package com.pelralia.android.util;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class Tuple<T, D> {
    @Setter @Getter
    private T key;
    @Setter @Getter
    private D value;

    public Tuple(T key, D value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Tuple{key=" + key + ", value=" + value + "}";
    }
}
