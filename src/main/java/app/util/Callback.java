package app.util;

public interface Callback<T> {
    void onResult(T result);
}
