/*
 * Shows a titled list of every Company.CompanyOrder and passes the chosen one to an OrderCallback.
 */
package talvavio.com.crusaderbattlesimulator.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import talvavio.com.crusaderbattlesimulator.R;
import talvavio.com.crusaderbattlesimulator.model.Company;
import talvavio.com.crusaderbattlesimulator.model.OrderCallback;

/**
 * Offers a company the CompanyOrder values and hands the pick to the callback.
 */
public class OrderDialog extends DialogFragment {

    public static OrderDialog newInstance(String companyName, OrderCallback callback) {
        OrderDialog fragment = new OrderDialog();
        Bundle args = new Bundle();
        args.putString("companyName", companyName);
        // The callback rides in the arguments as a Serializable, so it must be serializable to be
        // stored with the fragment.
        args.putSerializable("callback", callback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OrderCallback callback = (OrderCallback) getArguments().getSerializable("callback");
        final Company.CompanyOrder[] orders = Company.CompanyOrder.values();
        String[] names = new String[orders.length];
        for (int i = 0; i < orders.length; i++) {
            // names and orders share indexes, so the tapped position maps straight back to its
            // order; the list shows the enum constant names as written.
            names[i] = orders[i].name();
        }
        return new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle(getArguments().getString("companyName"))
                .setItems(names, (dialog, which) -> callback.execute(orders[which]))
                .create();
    }
}
