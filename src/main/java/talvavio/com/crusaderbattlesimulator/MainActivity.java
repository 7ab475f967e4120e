/*
 * Runs the app's main menu. onCreate loads the upgrade flags from the "CRUSADER1" preferences and
 * starts binding to the Play in-app billing service. When the app is not upgraded, it shows the
 * upgrade button and a banner and preloads three interstitials. Menu buttons open dialogs or
 * activities for creating, viewing and battling armies, the campaign, the tutorial and store pages
 * of other apps. The static isUpgraded flag is read by the ad checks here and in ViewArmiesDialog,
 * and the billing connection sets it when it restores a past purchase. upgrade() starts a purchase
 * whose result comes back through onActivityResult with request code 1001.
 */
package talvavio.com.crusaderbattlesimulator;

import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.crusaderbattlesimulator.Dialogs.BattleOptions;
import talvavio.com.crusaderbattlesimulator.Dialogs.CreateOptions;
import talvavio.com.crusaderbattlesimulator.Dialogs.TutorialDialog;
import talvavio.com.crusaderbattlesimulator.activities.Campaign;
import talvavio.com.crusaderbattlesimulator.activities.ViewArmyActivity;
import talvavio.com.crusaderbattlesimulator.model.Army;

public class MainActivity extends AppCompatActivity
{
    /**
     * Background music; onResume replaces it with whatever Utils.playerResume returns, and onPause
     * hands it to Utils.playerPause.
     */
    MediaPlayer player;
    private Button upgradeButton;
    private AdView banner;
    /**
     * Static so the nested ViewArmiesDialog can read it without an activity reference; loaded from
     * the "upgraded" preference in onCreate and set true by the billing connection when it finds
     * the full_version purchase.
     */
    public  static boolean isUpgraded     = false;
    /**
     * Loaded from a preference whose key is the TEUTONIC army type's enum name, defaulting to
     * false; the next flag does the same with SARACEN.
     */
    public static boolean teutonicUpgrade = false;
    public static boolean saracenUpgrade  = false;

    /**
     * Null until the asynchronous bind started in setInAppBillingSettings connects, and reset to
     * null on disconnect.
     */
    private IInAppBillingService mService;
    ServiceConnection mServiceConn;

    /**
     * Created and loaded only on the not-upgraded path of onCreate, so all three stay null for
     * upgraded users; every place that shows one checks for null first.
     */
    private InterstitialAd viewArmyInterstitialAd;
    private InterstitialAd battleInterstitialAd;
    private InterstitialAd campaignInterstitialAd;

    /**
     * Holds the upgrade flags and the army count under "CRUSADER_ARMIES", which viewArmies and
     * battle read.
     */
    public SharedPreferences records;

    @Override protected void onPause()
    {
        super.onPause();

        Utils.playerPause(player, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        player = Utils.playerResume(player, this, R.raw.kyrieellison);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Application id passed to the Mobile Ads SDK before any ad request is built below.
        String appId = "ca-app-pub-0000000000000000~0000000000";

        MobileAds.initialize(this, appId);

        records = getSharedPreferences("CRUSADER1", Context.MODE_PRIVATE);

        player = MediaPlayer.create(this, R.raw.kyrieellison);

        // The flags must be read before the ad branch below, because isUpgraded decides whether
        // any ad is loaded at all.
        isUpgraded     = records.getBoolean("upgraded", false);
        teutonicUpgrade = records.getBoolean(Army.ARMY_TYPES.TEUTONIC.name(), false);
        saracenUpgrade  = records.getBoolean(Army.ARMY_TYPES.SARACEN.name(), false);

        // The bind completes later, so its callback may hide the banner and upgrade button after
        // onCreate has shown them; that is why both views are kept in fields.
        setInAppBillingSettings();

        final Button btn = findViewById(R.id.createArmyButton);
        Button      view = findViewById(R.id.viewArmyButton);
        Button    battle = findViewById(R.id.battleButton);
        upgradeButton    = findViewById(R.id.upgradeButton);

        Button tutorialButton = findViewById(R.id.tutorialButton);

        banner = findViewById(R.id.mainActivityBanner);

        // Not upgraded: show the upgrade button, load the banner and preload one interstitial per
        // menu action, so each is more likely to be ready when its button is pressed. Every
        // request registers the same two test devices.
        if (!isUpgraded)
        {
            upgradeButton.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("EF4586205DA31680D914F09692EB37EF")
                                                         .addTestDevice("7913F23C934D3B1799FE612DD3EB31D2")
                                                         .build();
            banner.loadAd(adRequest);

            viewArmyInterstitialAd = new InterstitialAd(MainActivity.this);
            viewArmyInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
            adRequest = new AdRequest.Builder().addTestDevice("EF4586205DA31680D914F09692EB37EF")
                                               .addTestDevice("7913F23C934D3B1799FE612DD3EB31D2")
                                               .build();
            viewArmyInterstitialAd.loadAd(adRequest);

            battleInterstitialAd = new InterstitialAd(MainActivity.this);
            battleInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
            adRequest = new AdRequest.Builder().addTestDevice("EF4586205DA31680D914F09692EB37EF")
                                               .addTestDevice("7913F23C934D3B1799FE612DD3EB31D2")
                                               .build();
            battleInterstitialAd.loadAd(adRequest);

            campaignInterstitialAd = new InterstitialAd(MainActivity.this);
            campaignInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
            adRequest = new AdRequest.Builder().addTestDevice("EF4586205DA31680D914F09692EB37EF")
                                               .addTestDevice("7913F23C934D3B1799FE612DD3EB31D2")
                                               .build();
            campaignInterstitialAd.loadAd(adRequest);
        }
        else
        {
            // Upgraded: hide the banner and the upgrade button; the interstitial fields stay null.
            banner.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
        }

        upgradeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                upgrade();
            }
        });

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                viewArmies();
            }
        });

        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                createArmy();
            }
        });

        battle.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v) { battle(); }
        });

        tutorialButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v) { launchTutorial(); }
        });

        findViewById(R.id.fantasyIcon).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v) {
                try
                {
                    // Restricting the intent to the Play Store package means that, if the Play
                    // Store is missing, startActivity throws ActivityNotFoundException, which the
                    // catch turns into a toast instead of a crash.
                    Intent install =
                            new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://play.google.com/store/apps/details?id=talvavio.com.fantasybattles"));
                    install.setPackage("com.android.vending");
                    startActivity(install);
                }
                catch (Exception ex)
                {
                    Toast.makeText(MainActivity.this, "Could not open play store", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same pattern as the icon above, pointing at another store page.
        findViewById(R.id.romeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                Intent install =
                        new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("https://play.google.com/store/apps/details?id=talvavio.com.romanbattles"));
                install.setPackage("com.android.vending");
                startActivity(install);
                }
                catch (Exception ex)
                {
                    Toast.makeText(MainActivity.this, "Could not open play store", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same pattern again, for a third store page.
        findViewById(R.id.greekIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent install =
                            new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=talvavio.com.greekbattles"));
                    install.setPackage("com.android.vending");
                    startActivity(install);
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.this, "Could not open play store", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button campaignButton = (Button)findViewById(R.id.campaignButton);
        campaignButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { campaign(); }
        });
    }

    /**
     * Shows the campaign interstitial only if it exists, has loaded and the user is not upgraded,
     * then starts Campaign with an empty extras bundle; the activity starts whether or not an ad
     * was shown.
     */
    private void campaign() {

        // If there is an ad to show, do so.
        if (campaignInterstitialAd != null && campaignInterstitialAd.isLoaded() && !isUpgraded)
        {
            campaignInterstitialAd.show();
        }

        Bundle b = new Bundle();
        Intent campaign = new Intent(MainActivity.this, Campaign.class);
        campaign.putExtras(b);
        startActivity(campaign);
    }

    /**
     * Ad check comes first, then the stored army count decides the outcome: with a count of 0,
     * hasArmies shows a toast and nothing opens; otherwise the BattleOptions dialog opens.
     */
    private void battle()
    {
        // If there is an ad to show, do so.
        if (battleInterstitialAd != null && battleInterstitialAd.isLoaded() && !isUpgraded)
            battleInterstitialAd.show();

        int armiesCreated = records.getInt("CRUSADER_ARMIES", 0);
        if (!hasArmies(armiesCreated)) return;
        //We have armies so launch
        else BattleOptions.newInstance().show(getFragmentManager(), "BATTLE_OPTIONS");
    }

    private void launchTutorial()
    {
        TutorialDialog.newInstance().show(getFragmentManager(), "TUTORIAL");
    }

    private void createArmy()
    {
        CreateOptions.newInstance().show(getFragmentManager(), "CREATE_OPTIONS");
    }

    /**
     * Asks the billing service, with API version 3, for a buy intent for the in-app product
     * "full_version". A response code of 0 means success, and the pending intent is then launched
     * with request code 1001 so the result reaches onActivityResult. Any exception, including one
     * from a service that is still null, is printed and the click does nothing.
     */
    private void upgrade()
    {
        Bundle buyIntentBundle = null;
        try {
            buyIntentBundle =
                    mService.getBuyIntent(3, getPackageName(), "full_version", "inapp", null);
            Log.i("reponse", "RESPONSE CODE " + buyIntentBundle.getInt("RESPONSE_CODE"));
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                                           1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                           Integer.valueOf(0));
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Only a count of exactly zero counts as empty; it shows a short "No Armies" toast and returns
     * false.
     */
    public boolean hasArmies(int numArmies)
    {
        if (numArmies == 0)
        {
            Toast.makeText(this, "No Armies", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Builds the list of army names by reading the files Army1.json through ArmyN.json, where N is
     * the stored CRUSADER_ARMIES count, and hands the names to the list dialog. Example: a count
     * of 3 reads Army1.json, Army2.json and Army3.json into armies[0], armies[1] and armies[2].
     */
    private void viewArmies()
    {
        int numArmies = records.getInt("CRUSADER_ARMIES", 0);
        int rec       = 0;
        // Sized from the stored count before the empty check, so a count of 0 yields an empty
        // array and the check then returns.
        String[] armies = new String[numArmies];

        if (!hasArmies(numArmies)) return;

        while (rec < numArmies)
        {
            // Files are numbered from 1 while rec starts at 0, hence rec + 1. Try-with-resources
            // closes the reader and the stream on every pass, including when an exception breaks
            // the loop.
            try (
                    FileInputStream fs = openFileInput(String.format("Army%d.json", (rec + 1)));
                    BufferedReader i = new BufferedReader(new InputStreamReader(fs))
                )
            {
                Army army = new Army(Utils.readArmy(i));
                armies[rec] = army.armyName;
                rec++;
            }
            // Stop reading at the first army that cannot be loaded
            catch (Exception ex) { break; }
        }

        // The array keeps the stored count as its length; entries after a failed read stay null.
        // The view interstitial goes to the dialog by reference, and is null when the user is
        // upgraded.
        ViewArmiesDialog.newInstance(armies, viewArmyInterstitialAd).show(getFragmentManager(), "VIEW");
    }

    /**
     * Dialog listing army names. Tapping a row shows the view interstitial when allowed, then
     * opens ViewArmyActivity for that army.
     */
    public static class ViewArmiesDialog extends DialogFragment
    {
        String[] armies;
        /**
         * Set through a plain setter rather than the arguments bundle, so a fragment recreated by
         * the system has it null and the click handler's null check skips the ad.
         */
        InterstitialAd viewArmyInterstitialAd = null;

        public static ViewArmiesDialog newInstance(String[] recordNames, InterstitialAd armyViewAd)
        {
            ViewArmiesDialog diag = new ViewArmiesDialog();
            Bundle b = new Bundle();
            // The names go through the arguments bundle so they survive fragment recreation;
            // onCreate reads them back into the armies field.
            b.putStringArray("armies", recordNames);

            diag.setArguments(b);
            diag.setAd(armyViewAd);
            return diag;
        }

        public void setAd(InterstitialAd ad)
        {
            viewArmyInterstitialAd = ad;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Get the names of the records
            Bundle args = getArguments();
            armies = args.getStringArray("armies");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.generic_list_layout,container,false);

            ListView list = (ListView) view.findViewById(R.id.genericList);
            // Inline adapter over the armies array. It has a single view type and uses positions
            // as stable ids, and it ignores observer registration, so the list never refreshes
            // while shown.
            list.setAdapter(new ListAdapter() {
                private Context context = getActivity();

                @Override
                public boolean areAllItemsEnabled() { return true; }

                @Override
                public boolean isEnabled(int position) { return true; }

                @Override
                public void registerDataSetObserver(DataSetObserver observer) { }

                @Override
                public void unregisterDataSetObserver(DataSetObserver observer) { }

                @Override
                public int getCount() { return armies.length; }

                @Override
                public Object getItem(int position) { return armies[position]; }

                @Override
                public long getItemId(int position) { return position; }

                @Override
                public boolean hasStableIds() { return true; }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Reuses a recycled row when the list supplies one and inflates a new row only
                    // otherwise.
                    if (convertView == null)
                        convertView = inflater.inflate(R.layout.themed_textview_layout_item, null);

                    TextView text = (TextView)convertView.findViewById(R.id.themedTextName);
                    text.setText((String)getItem(position));

                    return convertView;
                }

                @Override
                public int getItemViewType(int position) { return 0; }

                @Override
                public int getViewTypeCount() { return 1; }

                @Override
                public boolean isEmpty() { return false; }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {

                    if (viewArmyInterstitialAd != null && viewArmyInterstitialAd.isLoaded() && !isUpgraded)
                        viewArmyInterstitialAd.show();

                    launchView(position);
                }
            });
            return view;
        }

        /**
         * Turns the zero-based list position into the one-based number that viewArmies used for
         * file names: position 0 sends whichArmy 1, the entry read from Army1.json.
         */
        private void launchView(int whichView)
        {
            Intent viewArmy = new Intent(getActivity(), ViewArmyActivity.class);
            Bundle  b       = new Bundle();
            b.putInt("whichArmy", whichView+1);
            viewArmy.putExtras(b);
            startActivity(viewArmy);
        }
    }

    /**
     * Builds the connection callback, then binds to the Play Store's billing service through the
     * application context with BIND_AUTO_CREATE; onDestroy unbinds with the same context and
     * connection.
     */
    private void setInAppBillingSettings()
    {
        mServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name) { mService = null; }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // On connect, an upgraded user needs nothing more. Otherwise this queries owned
                // in-app items and, if "full_version" is among them, stores the flag, sets
                // isUpgraded and hides the ad banner and upgrade button.
                mService = IInAppBillingService.Stub.asInterface(service);

                //We do not need to check purchases or anything if we already upgraded.
                if (!isUpgraded)
                {
                    //See if has some items purchases and restore if so.
                    try
                    {
                        // Response code 0 means the query succeeded; the item list then holds the
                        // product ids the account owns.
                        Bundle ownedItems = mService.getPurchases(3, MainActivity.this.getPackageName(), "inapp", null);
                        int response = ownedItems.getInt("RESPONSE_CODE");
                        if (response == 0)
                        {
                            ArrayList<String> items = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            for (String item : items)
                            {
                                if (item.equals("full_version"))
                                {
                                    SharedPreferences.Editor editor = records.edit();
                                    editor.putBoolean("upgraded", true);
                                    // commit writes synchronously, so the flag is stored before
                                    // the UI changes below; the next onCreate then skips ads.
                                    editor.commit();
                                    isUpgraded = true;
                                    // Guards against the views not yet being assigned, since they
                                    // are looked up in onCreate only after this connection is
                                    // created.
                                    if (banner != null)
                                    {
                                        banner.setVisibility(View.GONE);
                                    }

                                    if (upgradeButton != null)
                                    {
                                        upgradeButton.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
        };

        //Try to bind
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getApplicationContext().bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unbinds through the application context because that is the context the bind used; a
        // different context would not match the connection.
        if (mServiceConn != null)
            getApplicationContext().unbindService(mServiceConn);
    }

    /**
     * Handles only request 1001 from upgrade(). On RESULT_OK the purchase JSON must parse; if it
     * does not, the error toast shows and nothing is saved. Otherwise the flag is stored and the
     * app's launch intent is started with FLAG_ACTIVITY_CLEAR_TOP, so the menu is rebuilt from the
     * stored flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1001)
        {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK)
            {
                try {
                    // The parsed object is used only as a check: a purchase string that is not
                    // valid JSON throws JSONException and skips saving the upgrade.
                    JSONObject jo = new JSONObject(purchaseData);

                    SharedPreferences.Editor editor = records.edit();
                    editor.putBoolean("upgraded", true);
                    editor.commit();

                    Toast.makeText(MainActivity.this, "App Upgraded!", Toast.LENGTH_SHORT).show();
                    Intent mStartActivity = getBaseContext().getPackageManager().
                            getLaunchIntentForPackage(getBaseContext().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mStartActivity);
                }
                catch (JSONException e)
                {
                    Toast.makeText(MainActivity.this, "Error upgrading app!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

}
