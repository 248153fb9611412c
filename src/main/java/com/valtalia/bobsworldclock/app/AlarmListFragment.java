/*
 * Shows the user's saved alarms in a list fragment and reloads them from AlarmDBHandler into
 * listViewArray and a static AlarmListAdapter. refreshAlarmList fetches records 1 through the
 * stored count. It runs when the host activity is created and whenever an activity started for a
 * result returns. The add button and list taps both open SetAlarmActivity with request code 4, so
 * each return reloads the list. deleteAlarm removes one row, lowers each later record's alarmId by
 * one, then reloads. A three-dot popup menu leads to deleting alarms, settings, sharing, rating
 * and a privacy page.
 */
package com.valtalia.bobsworldclock.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtalia.bobsworldclockWidget.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class AlarmListFragment extends ListFragment {

    /**
     * Backing list for the adapter, cleared and refilled in place by refreshAlarmList in database
     * order. List position p therefore holds the record at index p+1.
     */
    private ArrayList<AnAlarmSetByUser> listViewArray = new ArrayList<AnAlarmSetByUser>();
    protected AlarmDBHandler dbHandler;
    /**
     * Static, so it is shared across fragment instances; it stays null until the first successful
     * refreshAlarmList.
     */
    static AlarmListAdapter listAdapter;
    Context context;
    /**
     * Alarm count from the most recent refreshAlarmList; the popup menu reads it to decide whether
     * deleting is offered.
     */
    int length;
    RelativeLayout threeDotMenuAlarms;
    /**
     * Set in onCreateView and reused by shareAppScreenshot to find the root layout; it stays null
     * if inflation fails.
     */
    View layoutView = null;

    private String shareOptionTitle;

    /**
     * Stores val under the "val" argument key. If anything throws, the error is logged and null is
     * returned, so the caller can receive no fragment.
     */
    static AlarmListFragment init(int val) {
        AlarmListFragment thisFragment = null;
        try {
           thisFragment = new AlarmListFragment();
            Bundle args = new Bundle();
            args.putInt("val", val);
            thisFragment.setArguments(args);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return thisFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Captured once here and reused by the popup menu and the intents it builds.
        context = getActivity();
    } 

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Guards the first resume before any refresh has created the adapter.
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // Inflate the layout for this fragment.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            layoutView = inflater.inflate(R.layout.fragment_list, container, false);
            Button addAlarm = (Button) layoutView.findViewById(R.id.add_alarm_button);
            addAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SetAlarmActivity.class);
                    // The request code is never checked; onActivityResult reloads the list on any
                    // return, so a newly created alarm shows up.
                    startActivityForResult(intent, 4);
                }
            });
            getActivity().setTheme(R.style.AppCompatTheme);

            //Threed dot options-------->
            threeDotMenuAlarms = (RelativeLayout)layoutView.findViewById(R.id.threeDotMenuAlarms);
            threeDotMenuAlarms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(context, view);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.threedot_menu_alarm, popup.getMenu());

                    Menu menu = popup.getMenu();
                    //Code to force icons to show in PopUp menu
                    try {
                        // Uses reflection to reach PopupMenu's private mPopup field and call
                        // setForceShowIcon(true) on it. If the field or method is not found, the
                        // failure is logged and the menu still shows, without icons.
                        Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
                        fMenuHelper.setAccessible(true);
                        Object menuHelper = fMenuHelper.get(popup);
                        Class[] argTypes = new Class[]{boolean.class};
                        menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
                    } catch (Exception e) {
                        Log.e("forcing menu icons",String.valueOf(e));
                    }
                    //Disabling the "Delete Alarms" menu item when there are no alarms
                    if(length == 0){
                        MenuItem deleteAlarmsMenuItem =menu.findItem(R.id.threeDotPop_delete_alarms);
                        deleteAlarmsMenuItem.setEnabled(false);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every path returns true, so any item id, listed or not, is reported
                            // as handled.
                            switch (item.getItemId()) {
                                case R.id.threeDotPop_delete_alarms:
                                    Intent deleteAlarmsIntent = new Intent(context, DeleteAlarmsActivity.class);
                                    startActivity(deleteAlarmsIntent);
                                    Intent intent = new Intent(context, LauncherActivity.class);
                                    intent.putExtra("fragmentonfocus", 2);
                                    break;
                                case R.id.settings1:
                                    Intent settings = new Intent(getActivity(), AppSettings.class);
                                    // The settings screen is started for a result, so returning
                                    // from it also triggers a list reload.
                                    startActivityForResult(settings, 0);
                                    break;
                                case R.id.share_app1:
                                    showDialogwithShareOption();
                                    break;
                                case R.id.rate_app1:
                                    try {
                                        //Try going to the Google Play app
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valtalia.bobsworldclockWidget")));
                                    } catch (ActivityNotFoundException e) {
                                        //If Google play app is not present in the mobile,it goes to the Google playstore site
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.valtalia.bobsworldclockWidget")));

                                    }
                                    break;
                                case R.id.privacy_policy1:
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/app-privacy-policy/")));
                                    } catch (ActivityNotFoundException e) {
                                        // With no browser there is nothing else to open the page with.
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            return true;
                        }
                    });
                    popup.show();//showing popup menu
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only once the host activity exists, because getListView and getActivity need it.
        // The list is filled before the divider is applied.
        try {
            //Refresh Alarm list----
            refreshAlarmList();

            //Code to set image as divider------>
            Drawable listItemsDivider = getResources().getDrawable(R.drawable.alarmlistdivider);
            // The divider image replaces the default line between rows, and the fading edge is
            // turned off.
            getListView().setDivider(listItemsDivider);
            getListView().setVerticalFadingEdgeEnabled(false);
            //Creating a Context menu when long pressing the items in the list
            registerForContextMenu(getListView());
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        try {
            // Inflates the long-press menu through the activity's inflater into the menu the
            // framework supplies.
            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.alarmlistcontextmenu, menu);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        try {
            dbHandler = new AlarmDBHandler(getActivity());
            // Positions count from 0 and database records from 1, so tapping the first row asks
            // for alarm index 1.
            int alarmIndex = position+1;
            Intent intent = new Intent(getActivity(), SetAlarmActivity.class);
            intent.putExtra("mode", 1);  //This is to indicate non-creating mode
            intent.putExtra("alarmindex", alarmIndex);  //Sending the index of the alarm that has to be fetched from DB
            startActivityForResult(intent, 4);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        try {
            // Reloads for every request and result code, including a cancelled edit, so the list
            // always matches the database afterwards.
            refreshAlarmList();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from scratch: it clears the array, reads the count, then calls
     * getRecord(1) up to getRecord(count). With 3 alarms that is records 1, 2 and 3. Each run
     * creates and sets a new adapter and replaces the static one. If an exception stops it midway,
     * the array keeps only the records read so far and the old adapter stays in place.
     */
    public void refreshAlarmList() {
        try {
            listViewArray.clear();

            AlarmDBHandler db = new AlarmDBHandler(getActivity());
            length = db.getAlarmsCount();

            for (int i = 0; i < length; i++) {
                AnAlarmSetByUser anAlarm = db.getRecord(i + 1);
                listViewArray.add(anAlarm);
            }
            // The database is closed after all reads and before the adapter is built.
            db.close();
            listAdapter = new AlarmListAdapter(getActivity(), listViewArray);
            setListAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }



    /**
     * Deletes the record at position+1, then walks every later index up to the old count. For each
     * one it loads the record, lowers its alarmId by one and writes it back at that same index.
     * For example, with 4 alarms and position 1, record 2 is deleted and records 3 and 4 each get
     * their alarmId reduced by one.
     */
    public void deleteAlarm(int position) {
        int indexToBeDeleted = position+1;
        try {
            AlarmDBHandler dbHandler = new AlarmDBHandler(getActivity());
            // A local that shadows the field and is read before the delete, so the loop runs to
            // the old count.
            int length = dbHandler.getAlarmsCount();
            dbHandler.deleteRecord(indexToBeDeleted);   //One record deleted

            //Updating the alarmId after deleting
            for(int i = indexToBeDeleted+1; i <= length; i++) {
                AnAlarmSetByUser record = dbHandler.getRecord(i);
                int recordId = record.getAlarmId();
                recordId = recordId - 1;
                record.setAlarmId(recordId);
                dbHandler.updateTheRecordAtGivenId(record, i);
            }
            dbHandler.close();
            refreshAlarmList();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    public void editAlarm(int position) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        super.onCreateOptionsMenu(menu,inflator);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns true for every options item, so none of them reaches another handler.
        return true;
    }

    /**
     * Shows a two-button dialog: the positive button shares a text link and the negative button
     * shares a screenshot. shareOptionTitle is loaded first because both share methods use it as
     * the chooser title.
     */
    protected void showDialogwithShareOption(){

        shareOptionTitle = getResources().getString(R.string.shareOptionTitle);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.what_content_to_share));
        builder.setPositiveButton(getActivity().getString(R.string.share_link), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                shareLink();
                dialogInterface.dismiss();
            }
        })
                .setNegativeButton(R.string.share_screenshot, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        shareAppScreenshot();
                        dialog.dismiss();
                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Captures the root view's drawing cache as a bitmap and writes it as screenshot.png in the
     * external cache directory, replacing any earlier file. It then sends the image with the
     * default text through a chooser. It depends on layoutView from onCreateView and on
     * shareOptionTitle from showDialogwithShareOption.
     */
    protected void shareAppScreenshot() {
        //Code to take Screenshot------>
        RelativeLayout baseLayout = (RelativeLayout) layoutView.findViewById(R.id.rootlayout);
        View v = baseLayout.getRootView();
        // The drawing cache has to be enabled before getDrawingCache can return a bitmap of the
        // current screen.
        v.setDrawingCacheEnabled(true);
        Bitmap b = v.getDrawingCache();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(b);
        Toast.makeText(getActivity(), getString(R.string.taking_screenshot), Toast.LENGTH_LONG).show();

        //Code to share the screenshot------>
        Bitmap bitmap = bitmapDrawable.getBitmap();
        File cache = getActivity().getExternalCacheDir();
        File sharefile = new File(cache, "screenshot.png");
        FileOutputStream outputSteam;
        try {
            outputSteam = new FileOutputStream(sharefile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputSteam);
            outputSteam.flush();
            outputSteam.close();
        } catch (IOException e) {
            // A write failure is only logged, and the share intent is still sent for the file
            // path.
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + sharefile));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.defaultTextForShareOption));
        //Showing all the apps that support sharing images and text (eg:sms,g-mail)
        try {
            startActivity(Intent.createChooser(intent, shareOptionTitle));
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shares the default text as plain text through a chooser titled with shareOptionTitle, which
     * showDialogwithShareOption sets before calling this.
     */
    protected void shareLink() {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");// use MIME type for plain text
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.defaultTextForShareOption));
            //Showing all the apps that support sharing text (eg:sms,g-mail)
            startActivity(Intent.createChooser(intent, shareOptionTitle));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
