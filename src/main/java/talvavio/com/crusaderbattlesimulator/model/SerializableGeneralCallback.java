/*
 * Serializable form of a generic callback that receives one value.
 */
package talvavio.com.crusaderbattlesimulator.model;

import java.io.Serializable;

public interface SerializableGeneralCallback<T> extends Serializable {
    void onResponse(T t);
}
