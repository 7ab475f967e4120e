/*
 * Loads one army when the activity is created and lists its companies through an anonymous adapter
 * that reads straight from the loaded Army. If loading fails the activity ends before any view is
 * filled. Otherwise the header gets the army's name and soldier count, the add-company section is
 * hidden, and the banner ad is hidden or loaded. Each row opens a company dialog when tapped.
 */
package talvavio.com.crusaderbattlesimulator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import talvavio.com.crusaderbattlesimulator.Dialogs.CompanyPurchaseScreen;
import talvavio.com.crusaderbattlesimulator.MainActivity;
import talvavio.com.crusaderbattlesimulator.R;
import talvavio.com.crusaderbattlesimulator.model.Army;
import talvavio.com.crusaderbattlesimulator.model.Company;

/**
 * Shows one saved army (the extra whichArmy is its 1-based file number): its name, size and
 * companies, honour guard first. A tap on a company shows its soldiers.
 */
public class ViewArmyActivity extends AppCompatActivity {

    /**
     * Set once in onCreate; the adapter and every row's click handler read this same instance.
     */
    private Army army;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_army);

        // A missing extra falls back to army 1.
        int whichArmy = getIntent().getIntExtra("whichArmy", 1);
        // Any exception from reading the army ends the activity with a short toast.
        try {
            army = Battle.readArmy(this, whichArmy);
        } catch (Exception ex) {
            Toast.makeText(this, "Could not load army", Toast.LENGTH_SHORT).show();
            finish();
            // The return is needed: without it the code below would read a null army.
            return;
        }

        ((TextView) findViewById(R.id.txtArmyName)).setText(army.armyName);
        ((TextView) findViewById(R.id.size)).setText(army.getArmySize() + " Crusaders");
        // The screen only shows the army, so the controls for adding a company stay hidden.
        findViewById(R.id.addCompanyLayout).setVisibility(View.GONE);

        AdView banner = findViewById(R.id.viewActivityBanner);
        // Upgraded users get no ad request and no banner.
        if (MainActivity.isUpgraded) banner.setVisibility(View.GONE);
        else banner.loadAd(new AdRequest.Builder().build());

        ((ListView) findViewById(R.id.viewArmyList)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Rows follow the army's logical company order, so position 0 is the row that
                // Company.getName labels the honour guard.
                return army.getLogicalCompanyNumber();
            }

            @Override
            public Object getItem(int position) {
                return army.getLogicalCompany(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are; a new row is inflated only when there is
                // none to reuse.
                if (convertView == null)
                    convertView = LayoutInflater.from(ViewArmyActivity.this).inflate(R.layout.purchase_army_display_item_header, parent, false);
                final Company company = (Company) getItem(position);
                ((TextView) convertView.findViewById(R.id.txtDisplayItemHeader)).setText(Company.getName(company, position));
                ((TextView) convertView.findViewById(R.id.txtCompanySoldiers)).setText(company.getSize() + " Crusaders");
                // The listener is set again on every bind, so a reused row opens the company it
                // shows now and not the one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is shown with the tag "company" through the activity's
                        // fragment manager.
                        CompanyPurchaseScreen.newInstance(army, company, null, null, false).show(getFragmentManager(), "company");
                    }
                });
                return convertView;
            }
        });
    }
}
