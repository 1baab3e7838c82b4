/*
 * Lets the user choose which installed apps have their notifications mirrored. An AppsLoader
 * produces a set of apps. onLoadFinished then registers a Messenger with MirroringDisabledApps,
 * and that store replies asynchronously with the disabled package names. The reply handler merges
 * those packages into the set when they are installed here and not excluded. It sorts the result
 * and hands it, with the disabled names, to AppsAdapter, whose checkboxes write each change
 * straight back to MirroringDisabledApps. reloadApps runs this cycle again on resume and after
 * each bulk menu action. The options menu and search filter appear only once a list has arrived.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.notifications.mirroring.MirroringDisabledApps;
import com.cyvirix.android.ui.AppsLoader.App;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.DataUtils;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.Strings;
import com.cyvirix.substruct.widget.SearchFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import notification.ExcludedPackages;

public class AppMirroringSettingsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    /**
     * These packages are disabled again by the select-all action, after every listed app has been
     * enabled.
     */
    private static final List<String> DEFAULT_DISABLED_APPS = Arrays.asList(new String[]{
            "com.google.android.googlequicksearchbox",
            "com.android.vending",
            "com.google.android.apps.maps",
            "com.audible.application",
            "com.opera.max",
            "com.laurencedawson.reddit_sync",
            "com.microsoft.skydrive",
            "com.sec.android.app.music",
            "com.estrongs.android.pop"
    });
    /**
     * This is the full sorted list from the latest reply. It stays null until the first reply
     * arrives, which keeps the options menu hidden until then.
     */
    List<App> apps;

    @Override
    public final void onLoadFinished(Loader loader, Object o) {
        // The result is the set built by the AppsLoader from onCreateLoader. The reply handler
        // mutates this same set by adding the disabled packages to it.
        final Set<App> value = (Set<App>) o;

        // The disabled packages arrive asynchronously through the reply messenger
        final Messenger replyMessenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                BaseActivity activity;
                ArrayList<String> disabledApps = msg.getData().getStringArrayList("package_names");
                // The reply can arrive after the fragment has left its activity, in which case
                // getActivity is null and the reply is ignored.
                activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.findViewById(R.id.progress_indicator).setVisibility(View.GONE);
                    activity.findViewById(R.id.no_data_indicator).setVisibility(View.VISIBLE);

                    // Copying into a set removes duplicate names before each one is looked up.
                    Set<String> packagesOnAllDevices = new HashSet<String>();
                    packagesOnAllDevices.addAll(disabledApps);

                    Set<App> apps = value;

                    PackageManager packageManager = activity.getPackageManager();
                    for (String packageName : packagesOnAllDevices) {
                        // Excluded packages are skipped, and packages that are not installed on
                        // this device raise NameNotFoundException and are skipped as well.
                        if (!ExcludedPackages.EXCLUDED_PACKAGES.contains(packageName)) {
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                                String label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                                apps.add(new App(packageName, label, packageInfo.applicationInfo));
                            } catch (PackageManager.NameNotFoundException e) {
                                L.e("Name not found, skip");
                            }
                        }
                    }

                    List<App> list = new ArrayList<App>(apps);
                    // Sorting uses App's natural ordering.
                    Collections.sort(list);
                    // Storing the list here makes onCreateOptionsMenu inflate the menu, and
                    // invalidateOptionsMenu below forces that rebuild.
                    AppMirroringSettingsFragment.this.apps = list;
                    getAdapter().setApps(list);
                    getAdapter().setDisabledPackages(disabledApps);
                    activity.invalidateOptionsMenu();
                }
            }
        });
        // The Handler is bound to the looper of the thread calling onLoadFinished, so the reply
        // updates views on that thread.
        MirroringDisabledApps.registerMessenger(replyMessenger);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).setTitle(R.string.app_mirroring_setting);
        reloadApps();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (this.apps != null) {
            inflater.inflate(R.menu.menu_app_picker, menu);
            AndroidUtils.attachSearchFilter(this, menu, new SearchFilter() {
                @Override
                public final void applyFilter(String query) {
                    // Filtering always starts from the full list rather than from the adapter's
                    // current contents, so shortening the query widens the results again.
                    List<App> apps = AppMirroringSettingsFragment.this.apps;
                    if (apps != null) {
                        if (Strings.isEmpty(query)) {
                            getAdapter().setApps(apps);
                        } else {
                            // Matching is a case-insensitive substring test on the label; for
                            // example, the query "Map" keeps the label "Google Maps".
                            query = query.toLowerCase();
                            List<App> filteredList = new ArrayList<App>();
                            for (App app : apps) {
                                if (app.label.toLowerCase().contains(query)) {
                                    filteredList.add(app);
                                }
                            }
                            getAdapter().setApps(filteredList);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // Every listed app is enabled first and the defaults are disabled afterwards, so the
            // default packages end up unchecked.
            case R.id.select_all_action:
                for (App app : apps) {
                    MirroringDisabledApps.enable(app.packageName);
                };

                disableDefaultApps();

                // Reloading asks the store for the disabled names again, so the checkboxes reflect
                // the bulk change.
                reloadApps();
                break;

            case R.id.select_none_action:
                // Every listed app is disabled here, including those currently hidden by a search
                // filter, because the full list is used.
                for (App app : apps) {
                    MirroringDisabledApps.disable(app.packageName);
                };
                reloadApps();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup)inflater.inflate(R.layout.fragment_app_picker, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created once the activity exists, and getAdapter depends on it from then
        // on.
        setListAdapter(new AppsAdapter(getActivity()));
    }

    @Override
    public final Loader<Set<App>> onCreateLoader(int id, Bundle args) {
        return new AppsLoader(getActivity());
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // After a reset, getAdapter returns null until a new adapter is set.
        setListAdapter(null);
    }

    public final AppsAdapter getAdapter() {
        return (AppsAdapter)super.getListAdapter();
    }


    /**
     * The steps are to blank the list, show the progress indicator (which the reply handler
     * hides), and restart loader 0. Restarting discards the old result, which leads to a fresh
     * onLoadFinished and a new messenger registration.
     */
    private void reloadApps() {
        getAdapter().setApps(null);
        getView().findViewById(R.id.progress_indicator).setVisibility(View.VISIBLE);
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    /**
     * Because it is static, this method can apply the default exclusions without a fragment
     * instance.
     */
    public static void disableDefaultApps() {
        for (String defaultApp : DEFAULT_DISABLED_APPS) {
            MirroringDisabledApps.disable(defaultApp);
        };
    }

    /**
     * Holds the rows currently shown, which can be a filtered subset, together with the disabled
     * package names. A row is checked when its package is not in that list.
     */
    static class AppsAdapter extends BaseAdapter {
        private final List<App> apps = new ArrayList<App>();
        final List<String> disabledPackages = new ArrayList<String>();
        private final Context context;
        final PackageManager packageManager;

        @Override
        public Object getItem(int position) {
            return getApp(position);
        }

        public AppsAdapter(Context context) {
            this.context = context;
            this.packageManager = context.getPackageManager();
        }

        @Override
        public int getCount() {
            return this.apps.size();
        }

        private App getApp(int position) {
            return this.apps.get(position);
        }

        /**
         * Ids come from the package name rather than the position, so they stay the same across
         * filtering, as hasStableIds promises.
         */
        @Override
        public long getItemId(int position) {
            return DataUtils.computeHash(getApp(position).packageName);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_app_picker, parent, false);
            }

            final App app = getApp(position);
            // Icons are loaded lazily on first display and cached on the App. A failure leaves the
            // icon null, so loading is tried again on the next bind.
            if (app.icon == null) {
                try {
                    app.icon = app.info.loadIcon(packageManager);
                } catch (Exception e) {
                    L.e("Failed to load icon for " + app.packageName);
                }
            }
            ((ImageView)convertView.findViewById(R.id.app_icon)).setImageDrawable(app.icon);

            ((TextView)convertView.findViewById(R.id.app_name)).setText(app.label);

            // Reset 'checked' status before attaching listener as onCheckedChanged can fire during view reuse
            final CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(!disabledPackages.contains(app.packageName));
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change is written to the store and mirrored in disabledPackages, so a
                    // recycled row shows the right state when it is bound again.
                    if (!isChecked) {
                        MirroringDisabledApps.disable(app.packageName);
                        disabledPackages.add(app.packageName);
                    } else {
                        MirroringDisabledApps.enable(app.packageName);
                        disabledPackages.remove(app.packageName);
                    }
                }
            });

            // Tapping anywhere on the row toggles the checkbox, which in turn fires the listener
            // above.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox.setChecked(!checkbox.isChecked());
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }


        /**
         * Passing null empties the list, which is how reloadApps blanks the screen while loading.
         */
        protected final void setApps(Collection<App> apps) {
            this.apps.clear();
            if (apps != null) {
                this.apps.addAll(apps);
            }
            notifyDataSetChanged();
        }

        protected final void setDisabledPackages(Collection<String> packageNames) {
            this.disabledPackages.clear();
            // packageNames must not be null, because addAll throws on a null collection.
            this.disabledPackages.addAll(packageNames);
            notifyDataSetChanged();
        }


    }

}
