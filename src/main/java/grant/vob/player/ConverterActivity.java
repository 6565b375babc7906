/*
 * Screen that lists converted files and shows live progress of the background conversion service.
 * The file list is stored in preferences as a flat JSON dictionary with "<index>_<tag>" keys plus
 * a separate count; getConvertedFiles reads it back and drops entries whose file is gone, and
 * saveConvertedFiles rewrites it whole. A broadcast receiver, registered in onResume and
 * unregistered in onPause, uses the service's status broadcasts to update the progress panel, the
 * batch queue list and the file list. Stopping a conversion clears the shared ConversionList
 * queue, resets the CONVERTING preference and stops the service, after a confirmation dialog when
 * the service is running. Lifecycle callbacks are forwarded to the Revenue object.
 */
package grant.vob.player;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ramijemli.percentagechartview.PercentageChartView;

import eu.quavevik.JSON;

import grant.vob.player.adapter.ConversionsAdapter;
import grant.vob.player.adapter.ExpandableListAdapter;
import grant.vob.player.cache.ConversionList;
import grant.vob.player.model.Conversion;
import grant.vob.player.revenue.Revenue;
import grant.vob.player.service.ConvertFileService;
import grant.vob.player.utility.DialogUtility;
import grant.vob.player.utility.FileUtility;
import grant.vob.player.utility.PreferenceUtility;
import grant.vob.player.utility.ServiceUtility;
import grant.vob.player.utility.SortUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConverterActivity extends AppCompatActivity {
    Revenue revenue = null;
    RecyclerView rv = null;
    /**
     * Current confirmation dialog; kept so success and failure broadcasts can dismiss it.
     */
    Dialog dialog = null;
    /**
     * Created on the first non-empty reloadBatchFiles call and reused afterwards.
     */
    ExpandableListAdapter expandableListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversion_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.my_files));

        findViewById(R.id.stop_conversion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The button is hidden for 50 ms, then shown again before onBackTapped(false)
                    // runs. With exit false, confirming stops the conversion but keeps this screen
                    // open.
                    view.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.VISIBLE);
                            onBackTapped(false);
                        }
                    }, 50);
                }
            });

        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);

        // Must run after rv has its layout manager, because refreshConversionList sets an adapter
        // on rv.
        refreshConversionList();

        revenue = new Revenue(this, (LinearLayout) findViewById(R.id.ad_layout));
        revenue.initializeAdmobSDK(false);
        revenue.setAdSpace((LinearLayout) findViewById(R.id.ad_space));
        revenue.initialize();
    }

    public void reloadBatchFiles() {
        // An empty queue hides the whole batch list rather than showing a zero count.
        if (ConversionList.instance().conversion_list.size() <= 0) {
            findViewById(R.id.batch_files).setVisibility(View.GONE);
        } else {
            List<String> group_list = new ArrayList<String>();
            int size = ConversionList.instance().conversion_list.size();
            // One group whose title carries the queue size; three queued items give the
            // batch_files label followed by " (3)".
            group_list.add(getString(R.string.batch_files) + " (" + size + ")");

            ((ExpandableListView) findViewById(R.id.batch_files)).setOnGroupClickListener(
                    new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                            expandableListView.smoothScrollToPosition(i);
                            // This runs before the default toggle, because returning false lets
                            // the list expand or collapse afterwards. A group that is expanded now
                            // is about to collapse, so it gets arrow_up.
                            if (expandableListView.isGroupExpanded(i)) {
                                ((ImageView) view.findViewById(R.id.expandable_icon)).setImageDrawable(
                                        getResources().getDrawable(R.drawable.arrow_up));
                            } else {
                                ((ImageView) view.findViewById(R.id.expandable_icon)).setImageDrawable(
                                        getResources().getDrawable(R.drawable.arrow_down));
                            }
                            return false;
                        }
                    });

            // The first call also expands group 0 so the queue is visible. Later calls only swap
            // the data and notify the adapter.
            if (expandableListAdapter == null) {
                expandableListAdapter = new ExpandableListAdapter(this, group_list, ConversionList.instance().conversion_list);
                ((ExpandableListView) findViewById(R.id.batch_files)).setAdapter(expandableListAdapter);
                ((ExpandableListView) findViewById(R.id.batch_files)).expandGroup(0);
            } else {
                expandableListAdapter.setData(group_list, ConversionList.instance().conversion_list);
                expandableListAdapter.notifyDataSetChanged();
            }
        }
    }

    public void refreshConversionList() {
        // A new adapter is built on each refresh from the stored list passed through
        // SortUtility.reverseConversions.
        ArrayList<Conversion> myList = SortUtility.reverseConversions(getConvertedFiles(this));

        if (myList.size() > 0) {
            findViewById(R.id.no_media).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_media).setVisibility(View.VISIBLE);
        }
        ConversionsAdapter adapter = new ConversionsAdapter(this, myList);
        rv.setAdapter(adapter);
    }

    public void deleteConvertedFile(String file_path) {
        ArrayList<Conversion> myList = getConvertedFiles(this);
        // The i-- undoes the index shift after a removal, so adjacent entries with the same path
        // are all removed. Because getConvertedFiles already skips missing files, saving here also
        // drops those entries from storage.
        for (int i = 0; i < myList.size(); i++) {
            if (myList.get(i).CONVERTED_FILE_PATH.equals(file_path)) {
                myList.remove(i--);
            }
        }
        saveConvertedFiles(this, myList);
    }

    public static ArrayList<Conversion> getConvertedFiles(Context ctx) {
        ArrayList<Conversion> myList = new ArrayList<Conversion>();
        String oldJson = PreferenceUtility.getStringPrefrence(ctx, Conversion.TAG_CONVERSIONS, null);
        // The count, not the JSON, bounds the loop: keys 0_... through (numbers-1)_... are read.
        int numbers = PreferenceUtility.getIntegerPrefrence(ctx, Conversion.TAG_CONVERSIONS_SIZE, 0);

        if (oldJson != null) {
            JSON json = new JSON(oldJson);
            for (int i = 0; i < numbers; i++) {
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH  = json.key(i + "_" + Conversion.TAG_CONVERTED_FILE_PATH).stringValue();
                conversion.CONVERTED_FILE_NAME = json.key(i + "_" + Conversion.TAG_CONVERTED_FILE_NAME).stringValue();
                conversion.CONVERTED_FILE_DURATION = json.key(i + "_" + Conversion.TAG_CONVERTED_FILE_DURATION).stringValue();
                conversion.CONVERTED_FILE_SIZE = json.key(i + "_" + Conversion.TAG_CONVERTED_FILE_SIZE).stringValue();
                // Entries whose file no longer exists are skipped here, but they stay in
                // preferences until the next save.
                if (new File(conversion.CONVERTED_FILE_PATH).exists()) {
                    myList.add(conversion);
                }
            }
        }
        return myList;
    }

    public static void saveConvertedFiles(Context ctx, ArrayList<Conversion> myList) {
        // The count is written separately from the JSON and must match the index range used in the
        // keys.
        PreferenceUtility.saveIntegerPrefrence(ctx, Conversion.TAG_CONVERSIONS_SIZE, myList.size());
        ArrayList<String> myListString = new ArrayList<String>();
        for (int i = 0; i < myList.size(); i++) {
            // Builds a flat alternating key, value array for JSON.dic; two conversions yield 16
            // strings.
            myListString.add(i + "_" + Conversion.TAG_CONVERTED_FILE_PATH);
            myListString.add(myList.get(i).CONVERTED_FILE_PATH);

            myListString.add(i + "_" + Conversion.TAG_CONVERTED_FILE_NAME);
            myListString.add(myList.get(i).CONVERTED_FILE_NAME);

            myListString.add(i + "_" + Conversion.TAG_CONVERTED_FILE_DURATION);
            myListString.add(myList.get(i).CONVERTED_FILE_DURATION);

            myListString.add(i + "_" + Conversion.TAG_CONVERTED_FILE_SIZE);
            myListString.add(myList.get(i).CONVERTED_FILE_SIZE);
        }
        JSON newJson = JSON.create(JSON.dic(myListString.toArray(new String[myListString.size()])));
        PreferenceUtility.saveStringPrefrence(ctx, Conversion.TAG_CONVERSIONS, newJson.toString());
    }

    private BroadcastReceiver converter_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConvertFileService.CONVERSION_BROADCAST)) {
                String status = intent.getStringExtra(ConvertFileService.BROADCAST_CONVERSION_STATUS);
                // The statuses are tested with independent ifs, and each broadcast carries one
                // status.
                if (status.equals(ConvertFileService.STATUS_CONVERTING)) {
                    String output_path = intent.getStringExtra(ConvertFileService.BROADCAST_OUTPUT_FILE_PATH);
                    String file_name = intent.getStringExtra(ConvertFileService.BROADCAST_FILE_NAME);
                    int progress = intent.getIntExtra(ConvertFileService.BROADCAST_PROGRESS, 0);

                    ((TextView) findViewById(R.id.file_name)).setText(file_name);

                    // Keeps the directory with its trailing slash, so
                    // "/storage/emulated/0/Movies/a.mp4" becomes "/storage/emulated/0/Movies/". If
                    // that root is external storage, it is then shown as "/internal
                    // Storage/Movies/".
                    output_path = output_path.substring(0, output_path.lastIndexOf("/") + 1);
                    if (output_path.contains(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
                        output_path = output_path.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", "/internal Storage/");
                    }

                    ((TextView) findViewById(R.id.file_path)).setText(output_path);

                    ((PercentageChartView) findViewById(R.id.chart)).setProgress(progress, true);

                    showConverter(View.VISIBLE);
                    // Every progress broadcast also refreshes the queue list and its count.
                    reloadBatchFiles();
                }
                if (status.equals(ConvertFileService.STATUS_SUCCESS)) {
                    ((PercentageChartView) findViewById(R.id.chart)).setProgress(100, true);
                    Toast.makeText(context, getString(R.string.prompt_conversion_successful), Toast.LENGTH_SHORT).show();
                    // The panel stays visible while more batch items remain queued.
                    if (ConversionList.instance().conversion_list.size() <= 0) {
                        showConverter(View.GONE);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    refreshConversionList();
                }
                if (status.equals(ConvertFileService.STATUS_STOPPED)) {
                    showConverter(View.GONE);
                    // The partial output file from a stopped conversion is deleted.
                    FileUtility.deleteFile(intent.getStringExtra(ConvertFileService.BROADCAST_OUTPUT_FILE_PATH));
                }
                if (status.equals(ConvertFileService.STATUS_FAIL)) {
                    showConverter(View.GONE);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    DialogUtility.showDialog(ConverterActivity.this,
                            getString(R.string.prompt_conversion_failed));
                    FileUtility.deleteFile(intent.getStringExtra(ConvertFileService.BROADCAST_OUTPUT_FILE_PATH));
                }
            }
        }
    };

    private void showConverter(int visibility) {
        // The lookup guards against a layout that lacks the converter view.
        if (findViewById(R.id.converter) != null) {
            findViewById(R.id.converter).setVisibility(visibility);
        }
    }

    private void stopConversion() {
        // The queue is cleared before the service stops, and the flag is reset, so onResume and
        // onBackTapped no longer treat a conversion as running.
        ConversionList.instance().conversion_list.clear();
        PreferenceUtility.saveBooleanPrefrence(this, ConvertFileService.CONVERTING, false);
        ServiceUtility.stopService(this, ConvertFileService.class);
        showConverter(View.GONE);
    }

    private void onBackTapped(final boolean exit) {
        // A prompt needs both the saved flag and a running service, so a stale flag on its own
        // leads straight to finish.
        if (PreferenceUtility.getBooleanPrefrence(ConverterActivity.this, ConvertFileService.CONVERTING, false)
                && ServiceUtility.isServiceRunning(ConverterActivity.this, ConvertFileService.class)) {
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(ConverterActivity.this);
            builder.setMessage(getString(R.string.prompt_discard_changes));
            builder.setPositiveButton(getString(R.string.prompt_yes_discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                        dialog = null;
                    }
                    stopConversion();
                    if (exit) {
                        finish();
                    }
                    if (revenue != null) {
                        revenue.onShowInterstitial();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.prompt_no_convert), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                        dialog = null;
                    }
                }
            });
            // Kept in the field so that a success or failure broadcast arriving while the prompt
            // is open closes it.
            dialog = builder.create();
            dialog.show();
        } else {
            finish();
            if (revenue != null) {
                revenue.onShowInterstitial();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button skips the conversion prompt and shows an interstitial before finishing.
        if (item.getItemId() == android.R.id.home) {
            if (revenue != null) {
                revenue.onShowInterstitial();
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (revenue != null) {
            revenue.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (revenue != null) {
            revenue.onPause();
        }
        // Pairs with the registration in onResume. No progress arrives while paused; onResume
        // restores the panel state from the service check.
        unregisterReceiver(converter_receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (revenue != null) {
            revenue.onResume();
        }
        // The flag-taking overload exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(converter_receiver, new IntentFilter(ConvertFileService.CONVERSION_BROADCAST), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(converter_receiver, new IntentFilter(ConvertFileService.CONVERSION_BROADCAST));
        }
        if (PreferenceUtility.getBooleanPrefrence(ConverterActivity.this, ConvertFileService.CONVERTING, false)
                && ServiceUtility.isServiceRunning(ConverterActivity.this, ConvertFileService.class)) {
            showConverter(View.VISIBLE);
        } else {
            showConverter(View.GONE);
        }
        // Picks up conversions that finished while the screen was paused.
        refreshConversionList();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (revenue != null) {
            revenue.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (revenue != null) {
            revenue.onDestroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu has no entries.
        return true;
    }
}
