/*
 * A one-method callback that receives a single soldier to act on.
 */
package talvavio.com.crusaderbattlesimulator.model;

public interface SoldierCallback {
    void execute(SoldierBase object);
}
