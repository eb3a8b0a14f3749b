// Stand-in for the Spotify App Remote SDK (not served by any registry): the outcome of one call, either data or an error.
package com.spotify.protocol.client;

public class Result<T> {
    private final T data;
    private final Throwable error;

    private Result(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public static <T> Result<T> success(T data) {
        return new Result<>(data, null);
    }

    public static <T> Result<T> failure(Throwable error) {
        return new Result<>(null, error);
    }

    public T getData() {
        return data;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Result{successful=" + isSuccessful() + ", data=" + data + ", error=" + error + "}";
    }
}
