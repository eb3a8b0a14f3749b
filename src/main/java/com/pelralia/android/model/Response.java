package com.pelralia.android.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The backend's JSON envelope: {"value": ...}.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Response<T> {
    private T value;
}
