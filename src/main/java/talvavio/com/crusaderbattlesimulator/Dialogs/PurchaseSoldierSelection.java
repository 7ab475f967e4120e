/*
 * Presents a dialog where the user picks a faction, then a soldier from that faction's list, and
 * adds it to one company of an army. newInstance packs the arguments. onCreate reads the mode,
 * army, company number and callback, and onCreateDialog reads the campaign holder; onCreate runs
 * first, so mode is already set when the header text is chosen. A faction button fills the list
 * through ViewListAdapter, and a row click calls update. In COMMANDER mode update installs the
 * pick as commander at once; otherwise showSlider asks how many to buy and checks gold before the
 * soldiers are added, then the completion callback gets true and the dialog dismisses.
 */
package talvavio.com.crusaderbattlesimulator.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import talvavio.com.crusaderbattlesimulator.MainActivity;
import talvavio.com.crusaderbattlesimulator.R;
import talvavio.com.crusaderbattlesimulator.Utils;
import talvavio.com.crusaderbattlesimulator.model.Army;
import talvavio.com.crusaderbattlesimulator.model.CampaignHolder;
import talvavio.com.crusaderbattlesimulator.model.Company;
import talvavio.com.crusaderbattlesimulator.model.SerializableGeneralCallback;
import talvavio.com.crusaderbattlesimulator.model.SoldierBase;

public class PurchaseSoldierSelection extends DialogFragment implements View.OnClickListener, Serializable {
    /**
     * Receives true after a pick has been applied to the army; this class never changes gold
     * itself, so any charge has to happen in the listener.
     */
    private SerializableGeneralCallback<Boolean> completeCallback;

    /**
     * Read in onCreateDialog; only its userGold is consulted, by the slider's OK button.
     */
    CampaignHolder holder;

    /**
     * Every value travels in the arguments Bundle so the framework can rebuild the fragment, which
     * is why the holder, army and callback must be Serializable. companyNum 0 selects the honor
     * guard, and a number one past the last company asks for a new one (see selectedCompany).
     */
    public static PurchaseSoldierSelection newInstance(MODE mode, CampaignHolder h, Army army, byte companyNum, SerializableGeneralCallback completeCallback) {
        PurchaseSoldierSelection fragment = new PurchaseSoldierSelection();
        Bundle args = new Bundle();
        args.putString("mode", mode.name());
        args.putSerializable("holder", h);
        args.putSerializable("army", army);
        args.putByte("companyNum", companyNum);
        args.putSerializable("callback", completeCallback);
        fragment.setArguments(args);
        return fragment;
    }

    private ListView unitSelectList;
    private Army army;
    private MODE mode;

    public enum MODE {
        COMPANY,
        COMMANDER
    }

    /**
     * Null means the selection targets a company that does not exist yet; in COMMANDER mode update
     * then creates it.
     */
    private Company currentCompany = null;
    private byte companyNum = 0;
    /**
     * Number of copies chosen on the slider, starting at 1.
     */
    private int createAmount = 1;

    private TextView manualCreateText;

    /**
     * Resolves companyNum to a target: 0 gives the honor guard, 1..size gives getLogicalCompany,
     * and anything larger leaves currentCompany null. For example, with 3 companies the
     * add-company menu passes 4; 4 - 1 = 3 is not below 3, so currentCompany stays null and the
     * pick creates a new company.
     */
    private void selectedCompany(byte companyNum) {
        this.companyNum = companyNum;
        if (companyNum != 0 && (companyNum -1 < army.getArmyComapanies().size())) {
            currentCompany = army.getLogicalCompany(companyNum);
        } else if (companyNum == 0) {
            //Honur Guard
            currentCompany = army.getHonurGuardCompany();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The slider's gold check depends on this holder, so it must be read before any soldier
        // can be bought.
        holder = (CampaignHolder) getArguments().getSerializable("holder");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.create_manual_army_layout, null, false);
        view.findViewById(R.id.templarCreateChoice).setOnClickListener(this);
        view.findViewById(R.id.jerusalemCreateChoice).setOnClickListener(this);
        view.findViewById(R.id.hospitallerCreateChoice).setOnClickListener(this);
        view.findViewById(R.id.saracenCreateChoice).setOnClickListener(this);
        view.findViewById(R.id.teutonicCreateChoice).setOnClickListener(this);
        view.findViewById(R.id.createSoldiers).setOnClickListener(this);
        view.findViewById(R.id.nextCompany).setOnClickListener(this);

        unitSelectList = (ListView) view.findViewById(R.id.unitSelectList);
        manualCreateText = (TextView) view.findViewById(R.id.manualCreateHeader);

        if (mode == MODE.COMMANDER) {
            manualCreateText.setText("Select Commander");
        } else {
            manualCreateText.setText("Select Unit");
        }

        builder.setView(view);

        // Cancel closes without calling completeCallback, so the listener never learns of a
        // purchase.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mode = MODE.valueOf(getArguments().getString("mode"));
        this.army = (Army) getArguments().getSerializable("army");
        this.selectedCompany(getArguments().getByte("companyNum"));
        this.completeCallback = (SerializableGeneralCallback<Boolean>) getArguments().getSerializable("callback");
    }


    @Override
    public void onClick(View v) {
        // Each faction button replaces the adapter with a fresh full soldier list for that army
        // type and reveals the list; the adapter ignores data-set observers, so swapping adapters
        // is how the list content changes.
        switch (v.getId()) {

            case R.id.hospitallerCreateChoice: {
                unitSelectList.setAdapter(new ViewListAdapter(getActivity(), Utils.createFullTypedSoldierList(Army.ARMY_TYPES.HOSPITALLER)));
                unitSelectList.setVisibility(View.VISIBLE);
            }
            break;

            case R.id.jerusalemCreateChoice: {
                unitSelectList.setAdapter(new ViewListAdapter(getActivity(), Utils.createFullTypedSoldierList(Army.ARMY_TYPES.JERUSALEM)));
                unitSelectList.setVisibility(View.VISIBLE);
            }
            break;

            case R.id.saracenCreateChoice: {
                unitSelectList.setAdapter(new ViewListAdapter(getActivity(), Utils.createFullTypedSoldierList(Army.ARMY_TYPES.SARACEN)));
                unitSelectList.setVisibility(View.VISIBLE);
            }
            break;

            case R.id.templarCreateChoice: {
                unitSelectList.setAdapter(new ViewListAdapter(getActivity(), Utils.createFullTypedSoldierList(Army.ARMY_TYPES.TEMPLAR)));
                unitSelectList.setVisibility(View.VISIBLE);
            }
            break;

            case R.id.teutonicCreateChoice: {
                unitSelectList.setAdapter(new ViewListAdapter(getActivity(), Utils.createFullTypedSoldierList(Army.ARMY_TYPES.TEUTONIC)));
                unitSelectList.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Works on a clone, so the adapter's list entry itself is never placed into the army and can
     * be picked again.
     */
    public void update(SoldierBase base) {
        final SoldierBase soldierBase = base.clone();

        if (mode == MODE.COMMANDER) {
            //Reset our company.
            synchronized (army) {
                // For an existing company that has a commander, the first soldier is removed only
                // if it is that same commander object, so other soldiers stay untouched before the
                // new commander goes to the front.
                if (currentCompany != null && currentCompany.getCompanyCommander() != null) {
                    //Resetting existing.. remove first soldier (commander)
                    Iterator<SoldierBase> iterator = currentCompany.getCompanySoldiers().iterator();
                    if (iterator.hasNext() && iterator.next() == currentCompany.getCompanyCommander())
                        iterator.remove();

                } else if (currentCompany == null) {
                    //New Company
                    Company company = new Company(soldierBase, new ArrayList<SoldierBase>(Collections.singletonList(soldierBase)));
                    // The new company gets the pick as its commander and first soldier.
                    // currentCompany stays null, so the index-0 insert below is skipped.
                    army.getArmyComapanies().add(company);
                }

                // The commander is kept as the first soldier, which getRemainingSoldier relies on
                // when it subtracts one from the size.
                if (currentCompany != null) {
                    currentCompany.getCompanySoldiers().add(0, soldierBase);
                    currentCompany.setCompanyCommander(soldierBase);
                }
                // Company number 0 is the honor guard, whose commander also becomes the army
                // commander.
                if (companyNum == 0) {
                    army.setArmyCommander(soldierBase);
                }
            }
            // This mode shows no slider and does no gold check; the pick is applied immediately.
            completeCallback.onResponse(true);

            dismiss();
        } else {

            // The slider ranges from 1 to the remaining capacity and starts at 1.
            if (getRemainingSoldier() > 0) {
                showSlider(getRemainingSoldier(), 1, new SliderCallback() {
                    @Override
                    public void execute(int amount) {
                        PurchaseSoldierSelection.this.createAmount = amount;

                        //save commander!
                        if (army.getArmyCommander() == null) {
                            // While the army has no commander, the pick becomes the army commander
                            // and the chosen amount is not used.
                            army.createArmyCommander(soldierBase);
                        } else {
                            //add solider!

                            List<SoldierBase> list = new ArrayList<SoldierBase>(createAmount);
                            // Each copy is its own clone, so the added soldiers are separate
                            // objects.
                            for (int i=0; i < createAmount; i++) {
                                list.add(soldierBase.clone());
                            }
                            // currentCompany must be non-null at this point.
                            currentCompany.getCompanySoldiers().addAll(list);
                        }
                        completeCallback.onResponse(true);
                        dismiss();
                    }
                });
            } else {
                Toast.makeText(getActivity(), "Company Full", Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Appends the soldier to the logical company numbered companyNum while holding the army lock,
     * then closes the dialog.
     */
    private void saveArmy(SoldierBase base) {
        synchronized (army) {
            army.getLogicalCompany(companyNum).getCompanySoldiers().add(base);
        }

        dismiss();
    }

    /**
     * Capacity left in currentCompany: the honor guard (0) holds 5 and other companies hold 100,
     * with the size reduced by one for the commander at index 0. Example: an honor guard with a
     * commander and 2 soldiers has size 3, so 5 - (3 - 1) = 3 more can be bought. currentCompany
     * must be set.
     */
    private int getRemainingSoldier() {
        if (companyNum == 0) {
            return 5 - (currentCompany.getCompanySoldiers().size() -1);
        }

        return 100 - (currentCompany.getCompanySoldiers().size() - 1);
    }

    /**
     * Adapter over a fixed soldier list: it ignores observers, reports isEmpty as false and item
     * id 0 for every row, and each row click leads to update.
     */
    public class ViewListAdapter implements Serializable, ListAdapter {

        private Context _context;
        private List<SoldierBase> _listDataChild;

        public ViewListAdapter(Context context, List<SoldierBase> listChildData) {
            this._context = context;
            this._listDataChild = listChildData;
        }

        @Override
        public int getCount() {
            return _listDataChild.size();
        }

        @Override
        public Object getItem(int i) {
            return _listDataChild.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final SoldierBase child = (SoldierBase) getItem(i);

            // A view handed back by the ListView is reused; only a null view is inflated.
            if (view == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = infalInflater.inflate(R.layout.view_army_display_item, null);
            }

            TextView txtListChild = (TextView) view
                    .findViewById(R.id.txtDisplayItem);
            txtListChild.setText(child.getName());
            // The bitmap is created on first display when missing, so later displays reuse it.
            if (child.bitmap == null)
                SoldierBase.assignAnimation(child, false, SoldierBase.ANIMATION_STATE.STANDING);
            ((ImageView) view.findViewById(R.id.displayImage)).setImageBitmap(child.bitmap);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Locked army types require an upgrade before their soldiers can be picked
                    if (!MainActivity.isUpgraded && !MainActivity.teutonicUpgrade && child.subType.getArmyType() == Army.ARMY_TYPES.TEUTONIC) {
                        Utils.upgradeGate(getActivity(), "Upgrade to start creating Teutonic Order armies", Army.ARMY_TYPES.TEUTONIC);
                    } else if (!MainActivity.isUpgraded && !MainActivity.saracenUpgrade && child.subType.getArmyType() == Army.ARMY_TYPES.SARACEN) {
                        Utils.upgradeGate(getActivity(), "Upgrade to start creating Saracen armies", Army.ARMY_TYPES.SARACEN);
                    } else {
                        // Soldiers of other army types, and of unlocked ones, go straight to
                        // update.
                        update(child);
                    }
                }
            });
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }
    }

    public interface SliderCallback {
        void execute(int amount);
    }

    /**
     * Builds a separate confirm dialog whose SeekBar progress 0..maxSeek-1 maps to an amount of
     * 1..maxSeek by adding one. Example: maxSeek 5 gives max progress 4, so dragging to the end
     * yields 5.
     */
    private void showSlider(int maxSeek, int defaultSeek, SliderCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View sliderView = inflater.inflate(R.layout.number_seekbar, null);
        final TextView text = (TextView) sliderView.findViewById(R.id.seekText);
        final SeekBar seek = (SeekBar) sliderView.findViewById(R.id.seekBar);
        seek.setMax(maxSeek - 1);
        seek.setProgress(defaultSeek - 1);
        text.setText(String.valueOf(defaultSeek));
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Shows the amount rather than the raw progress.
                text.setText(String.valueOf(seekBar.getProgress() + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setView(sliderView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (callback != null) {
                            // Each soldier costs 1 gold, so the amount must not exceed userGold;
                            // with too little gold a toast is shown and the callback is skipped,
                            // leaving the selection dialog open for another pick.
                            if (holder.userGold >= (seek.getProgress() + 1)) {
                                callback.execute(seek.getProgress() + 1);
                            } else {
                                Toast.makeText(getActivity(), "Soldier 1 Gold - Not enough gold for " + (seek.getProgress() + 1), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
        builder.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
