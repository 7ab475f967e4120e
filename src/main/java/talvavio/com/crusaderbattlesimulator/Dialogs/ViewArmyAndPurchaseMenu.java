/*
 * Shows an army's name, total size and one row per logical company, and lets the user buy new
 * companies or manage existing ones. onCreateView reads the holder and army from the arguments
 * Bundle and fills the list through ViewListAdapter. The add-company row opens
 * PurchaseSoldierSelection in COMMANDER mode for a new company and charges 50 gold when that
 * dialog reports success. A company row opens CompanyPurchaseScreen and refreshes the counts when
 * it calls back. Closing by dismiss or cancel tells the hosting Campaign activity to resume.
 */
package talvavio.com.crusaderbattlesimulator.Dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;

import talvavio.com.crusaderbattlesimulator.R;
import talvavio.com.crusaderbattlesimulator.activities.Campaign;
import talvavio.com.crusaderbattlesimulator.model.Army;
import talvavio.com.crusaderbattlesimulator.model.CampaignHolder;
import talvavio.com.crusaderbattlesimulator.model.Company;
import talvavio.com.crusaderbattlesimulator.model.GeneralCallback;
import talvavio.com.crusaderbattlesimulator.model.SerializableGeneralCallback;

public class ViewArmyAndPurchaseMenu extends DialogFragment implements View.OnClickListener {

    private ListView armyListView;

    /**
     * Both purchase callbacks use this to redraw the rows after the army changes.
     */
    ViewListAdapter adapter;

    public static ViewArmyAndPurchaseMenu newInstance(Army army, CampaignHolder holder) {
        ViewArmyAndPurchaseMenu fragment = new ViewArmyAndPurchaseMenu();
        Bundle args = new Bundle();
        args.putSerializable("holder", holder);
        args.putSerializable("army", army);
        fragment.setArguments(args);
        return fragment;
    }

    public ViewArmyAndPurchaseMenu() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private CampaignHolder campaignHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private TextView armySizeHeader;

    private Army army;

    /**
     * Any army set here is replaced when onCreateView reads the army argument.
     */
    public void setArmy(Army army2) {
        army = army2;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_view_army, container, false);
        rootView.findViewById(R.id.viewActivityBanner).setVisibility(View.GONE);

        campaignHolder = (CampaignHolder) getArguments().getSerializable("holder");
        army = (Army) getArguments().getSerializable("army");

        armyListView = (ListView) rootView.findViewById(R.id.viewArmyList);

        armySizeHeader = (TextView) rootView.findViewById(R.id.size);

        TextView armyName = (TextView) rootView.findViewById(R.id.txtArmyName);
        armyName.setText(army.armyName == null ? "None" : army.armyName);

        // Recomputed only here and in the company-row callback; the add-company callback refreshes
        // rows but not this header.
        armySizeHeader.setText(army.getArmySize() + " Crusaders");

        rootView.findViewById(R.id.addCompanyLayout).setOnClickListener(this);

        adapter = new ViewListAdapter();
        armyListView.setAdapter(adapter);
        armyListView.setTextFilterEnabled(true);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addCompanyLayout:
                // Caps the army at 10 companies: with 9 a tenth can still be bought, and at 10 or
                // more the toast is shown instead.
                if (army.getArmyComapanies().size() >= 10) {
                    Toast.makeText(getActivity(), "Max companies reached", Toast.LENGTH_LONG).show();
                } else {
                    // Gold is only checked here; the 50 is deducted in the callback and only when
                    // the selection reports true, so a cancelled selection costs nothing.
                    if (campaignHolder.userGold < 50L) {
                        Toast.makeText(getActivity(), "Company - 50 Gold", Toast.LENGTH_LONG).show();
                    } else {
                        // Passing size + 1 makes PurchaseSoldierSelection find no existing company
                        // and create a new one. Example: with 3 companies it receives 4.
                        PurchaseSoldierSelection sel = PurchaseSoldierSelection.newInstance(PurchaseSoldierSelection.MODE.COMMANDER, campaignHolder, army, (byte) (army.getArmyComapanies().size() + 1), new SerializableGeneralCallback<Boolean>() {
                            @Override
                            public void onResponse(Boolean t) {
                                if (t) {
                                    //Deduct gold
                                    campaignHolder.userGold -= 50L;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        sel.show(getFragmentManager(), "PURCHASE_COMPANY");
                    }
                }
                break;
        }
    }

    /**
     * Both exits resume the Campaign activity, so the host must be a Campaign or the cast throws
     * ClassCastException.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ((Campaign)getActivity()).resume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((Campaign)getActivity()).resume();
    }

    /**
     * The row count comes from the army's logical company number; getItem returns null, so each
     * row is built straight from the army by its position.
     */
    public class ViewListAdapter extends BaseAdapter implements Serializable {

        public ViewListAdapter() {}

        @Override
        public int getCount() {
            return army.getLogicalCompanyNumber();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The header title comes from the company and its logical number within the army.
            String headerTitle = Company.getName(army.getLogicalCompany(position), army.getLogicalArmyCompanyNum(army.getLogicalCompany(position)));
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.purchase_army_display_item_header, null);
            }

            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.txtDisplayItemHeader);
            lblListHeader.setText(headerTitle);


            // Captured by the click callback so this row's count can be updated in place after
            // purchases.
            final TextView companyNum = (TextView) convertView.findViewById(R.id.txtCompanySoldiers);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback refreshes all rows, then this row's soldier count and the army
                    // total.
                    CompanyPurchaseScreen dialog = CompanyPurchaseScreen.newInstance(army, army.getLogicalCompany(position), new GeneralCallback<Void>() {
                        @Override
                        public void onResponse(Void t) {
                            if (adapter != null)
                                adapter.notifyDataSetChanged();

                            companyNum.setText(army.getLogicalCompany(position).getSize() + " Crusaders");
                            armySizeHeader.setText(army.getArmySize() + " Crusaders");
                        }
                    }, campaignHolder, true);

                    dialog.show(getActivity().getFragmentManager(), "company");

                }
            });

            companyNum.setText(army.getLogicalCompany(position).getSize() + " Crusaders");

            return convertView;
        }
    }



}
