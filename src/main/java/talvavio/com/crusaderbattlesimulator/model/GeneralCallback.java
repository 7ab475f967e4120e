package talvavio.com.crusaderbattlesimulator.model;

/**
 * Interface used for callbacks in general
 */
public interface GeneralCallback<T> {
    /**
     * Receives the result once the asynchronous work completes.
     */
    void onResponse(T t);
}
