/*
 * Serializable callback that receives a Company.CompanyOrder to carry out.
 */
package talvavio.com.crusaderbattlesimulator.model;

import java.io.Serializable;

public interface OrderCallback extends Serializable {
    void execute(Company.CompanyOrder order);
}
