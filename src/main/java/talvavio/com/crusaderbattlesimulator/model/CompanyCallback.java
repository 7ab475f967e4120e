/*
 * Lets code that handles one Company be passed around as a value.
 */
package talvavio.com.crusaderbattlesimulator.model;

public interface CompanyCallback {
    void execute(Company company);
}
