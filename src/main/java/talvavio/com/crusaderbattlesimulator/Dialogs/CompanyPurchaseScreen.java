/*
 * Shows one company of an army as a list of soldier portraits with its size, and in purchase mode
 * adds a button that opens PurchaseSoldierSelection for that company. The army, campaign holder
 * and company number travel in the arguments Bundle, while the callback is kept only in a field.
 * When the purchase dialog reports success, the screen charges gold for the soldiers added,
 * refreshes its size text and list, and then tells its own callback.
 */
package talvavio.com.crusaderbattlesimulator.Dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import talvavio.com.crusaderbattlesimulator.R;
import talvavio.com.crusaderbattlesimulator.model.Army;
import talvavio.com.crusaderbattlesimulator.model.CampaignHolder;
import talvavio.com.crusaderbattlesimulator.model.Company;
import talvavio.com.crusaderbattlesimulator.model.GeneralCallback;
import talvavio.com.crusaderbattlesimulator.model.SerializableGeneralCallback;
import talvavio.com.crusaderbattlesimulator.model.SoldierBase;

/**
 * Lists a company's soldiers. When purchasing, a button sells soldiers for 1 gold each through
 * PurchaseSoldierSelection, and the callback hears of every purchase.
 */
public class CompanyPurchaseScreen extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by newInstance and not carried in the arguments, so it is null in a fragment the
     * system recreates; onClick checks for that.
     */
    private GeneralCallback<Void> callback;
    private Army army;
    private Company company;
    private int companyNum;
    private CampaignHolder holder;
    private TextView sizeText;
    private BaseAdapter adapter;

    public static CompanyPurchaseScreen newInstance(Army army, Company company, GeneralCallback<Void> callback, CampaignHolder holder, boolean purchase) {
        CompanyPurchaseScreen fragment = new CompanyPurchaseScreen();
        Bundle args = new Bundle();
        args.putSerializable("army", army);
        args.putSerializable("holder", holder);
        // The company travels as its number within the army; onCreateView looks it up again in the
        // army read back from the arguments.
        args.putInt("companyNum", army.getLogicalArmyCompanyNum(company));
        args.putBoolean("purchase", purchase);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_view_army, container, false);
        rootView.findViewById(R.id.viewActivityBanner).setVisibility(View.GONE);

        army = (Army) getArguments().getSerializable("army");
        holder = (CampaignHolder) getArguments().getSerializable("holder");
        companyNum = getArguments().getInt("companyNum");
        company = army.getLogicalCompany(companyNum);

        ((TextView) rootView.findViewById(R.id.txtArmyName)).setText(Company.getName(company, companyNum));
        sizeText = (TextView) rootView.findViewById(R.id.size);
        sizeText.setText(company.getSize() + " Crusaders");

        Button buy = (Button) rootView.findViewById(R.id.addCompanyLayout);
        if (getArguments().getBoolean("purchase")) {
            buy.setText("Buy Soldiers");
            buy.setOnClickListener(this);
        } else {
            buy.setVisibility(View.GONE);
        }

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The row count comes from getSize while rows are read from getCompanySoldiers, so
                // both must agree for every position to be valid.
                return company.getSize();
            }

            @Override
            public Object getItem(int position) {
                return company.getCompanySoldiers().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_army_display_item, parent, false);
                SoldierBase soldier = (SoldierBase) getItem(position);
                // Portraits are assigned lazily, the first time a soldier is shown without a
                // bitmap.
                if (soldier.bitmap == null)
                    SoldierBase.assignAnimation(soldier, false, SoldierBase.ANIMATION_STATE.STANDING);
                ((ImageView) convertView.findViewById(R.id.displayImage)).setImageBitmap(soldier.bitmap);
                ((TextView) convertView.findViewById(R.id.txtDisplayItem)).setText(soldier.getName());
                return convertView;
            }
        };
        ((ListView) rootView.findViewById(R.id.viewArmyList)).setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Taken before the purchase dialog opens, so the difference after it closes is the number
        // of soldiers bought.
        final int sizeBefore = company.getSize();
        // The company number is narrowed to a byte, so it reaches PurchaseSoldierSelection
        // unchanged only within -128 to 127.
        PurchaseSoldierSelection.newInstance(PurchaseSoldierSelection.MODE.COMPANY, holder, army, (byte) companyNum, new SerializableGeneralCallback<Boolean>() {
            @Override
            public void onResponse(Boolean t) {
                if (t) {
                    // Each soldier added costs 1 gold
                    holder.userGold -= company.getSize() - sizeBefore;
                    sizeText.setText(company.getSize() + " Crusaders");
                    // The adapter reads size and soldiers live from the company, so a notify is
                    // enough to show the new rows.
                    adapter.notifyDataSetChanged();
                    if (callback != null) callback.onResponse(null);
                }
            }
        }).show(getActivity().getFragmentManager(), "PURCHASE_SOLDIERS");
    }
}
