/*
 * Lets the user choose which installed apps have their notifications mirrored, as a list of
 * AppAdapter rows. After the loader returns the sorted apps, the fragment registers a Messenger
 * with MirroringDisabledApps and builds the list only when a reply carrying a "package_names" list
 * arrives. That list becomes the set whose members show unchecked. The options menu appears only
 * once apps are known and offers disable all, restore defaults and a label search that rebuilds
 * the adapter on each change.
 */
package app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.analytics.Analytics;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.mirroring.MirroringDisabledApps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MirroringAppsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<AppListLoader.AppEntry>> {
   /**
    * Anonymous ArrayList subclass filled by an instance initializer; these packages are disabled
    * by disableDefaultApps and by restore defaults. Because it is public, static and mutable, any
    * change to it affects both.
    */
   public static final ArrayList<String> excludedPackages = new ArrayList<String>() {
      {
         this.add("com.google.android.googlequicksearchbox");
         this.add("com.android.vending");
         this.add("com.google.android.apps.maps");
         this.add("com.audible.application");
         this.add("com.opera.max");
         this.add("com.example.reddit_sync");
         this.add("com.microsoft.skydrive");
         this.add("com.sec.android.app.music");
         this.add("com.estrongs.android.pop");
      }
   };
   private List<AppListLoader.AppEntry> apps;
   private Set<String> enabledPackages;

   /**
    * Only disables; it never enables an app that is outside the list.
    */
   public static void disableDefaultApps() {
      Iterator iterator = excludedPackages.iterator();

      while(iterator.hasNext()) {
         MirroringDisabledApps.disable((String)iterator.next());
      }

   }

   /**
    * Stores the apps and the set before building the adapter, since the search and menu handlers
    * read these fields. Invalidating the menu makes onCreateOptionsMenu run again, now with apps
    * non-null, so the menu appears.
    */
   private void applyAppList(List<AppListLoader.AppEntry> entries, Set<String> packages) {
      this.apps = entries;
      this.enabledPackages = packages;
      this.showApps(entries, packages);
      this.requireActivity().invalidateOptionsMenu();
   }

   /**
    * The Handler is created on the calling thread and runs handleMessage on that thread's looper;
    * each reply rebuilds the list from the given entries.
    */
   private void requestEnabledPackages(final List<AppListLoader.AppEntry> entries) {
      MirroringDisabledApps.registerMessenger(new Messenger(new Handler() {
         @Override
         public void handleMessage(Message message) {
            // Copies the reply into a fresh set, so each reply replaces the previous set instead
            // of updating it.
            HashSet packages = new HashSet();
            packages.addAll(message.getData().getStringArrayList("package_names"));
            MirroringAppsFragment.this.applyAppList(entries, packages);
         }
      }));
   }

   /**
    * Builds a new adapter on each call; the set is passed by reference and shared with every
    * adapter built from it.
    */
   private void showApps(List<AppListLoader.AppEntry> entries, Set<String> packages) {
      AppAdapter adapter = new AppAdapter(this, this.requireActivity(), R.layout.stub_app_row, entries, packages);
      this.setListAdapter(adapter);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      // Reachable only once apps is non-null, because the menu stays cleared until then.
      if (itemId != R.id.menu_disable_all) {
         if (itemId != R.id.menu_restore_defaults) {
            return super.onOptionsItemSelected(item);
         }

         // Restore defaults enables every loaded app and then disables the excluded packages, so
         // an app the user disabled that is not on that list ends up enabled.
         Iterator iterator = this.apps.iterator();

         while(iterator.hasNext()) {
            AppListLoader.AppEntry entry = (AppListLoader.AppEntry)iterator.next();
            MirroringDisabledApps.enable(entry.packageName);
         }

         disableDefaultApps();
         // Both actions ask for the state again instead of editing the set here, so the rebuilt
         // list shows what MirroringDisabledApps reports.
         this.requestEnabledPackages(this.apps);
      } else {
         Iterator iterator = this.apps.iterator();

         while(iterator.hasNext()) {
            AppListLoader.AppEntry entry = (AppListLoader.AppEntry)iterator.next();
            MirroringDisabledApps.disable(entry.packageName);
         }

         this.requestEnabledPackages(this.apps);
      }

      return true;
   }

   @Override
   public void onResume() {
      // Clears the list and shows the loading view before starting the app loader. This fragment
      // is the loader callback: onCreateLoader creates an AppListLoader and onLoadFinished receives its result.
      super.onResume();
      this.requireActivity().setTitle(R.string.activity_label_settings_app_mirroring);
      this.setListAdapter(null);
      this.getView().findViewById(R.id.loading).setVisibility(0);
      this.getLoaderManager().initLoader(0, this.getArguments(), this);
   }

   @Override
   public void onLoadFinished(Loader<List<AppListLoader.AppEntry>> loader, List<AppListLoader.AppEntry> entries) {
      // 8 is View.GONE; the 0 used in onResume is View.VISIBLE.
      this.getView().findViewById(R.id.loading).setVisibility(8);
      // Sorts the loader's list in place by AppEntry's natural order; the same list object later
      // becomes apps.
      Collections.sort(entries);
      this.requestEnabledPackages(entries);
   }

   @Override
   public void onLoaderReset(Loader<List<AppListLoader.AppEntry>> loader) {
      // Drops the adapter built on the loader's data when that data is reset.
      this.setListAdapter(null);
   }

   @Override
   public Loader<List<AppListLoader.AppEntry>> onCreateLoader(int id, Bundle args) {
      return new AppListLoader(this.requireActivity());
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setHasOptionsMenu(true);
      // Tracks only a first creation; a recreation passes a saved state and is skipped.
      if (savedInstanceState == null) {
         Analytics.trackScreen("notification_mirroring_settings");
      }

   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Until the package set reply arrives, apps is null and the menu stays empty, which keeps
      // disable all and restore defaults from reading a null list.
      if (this.apps == null) {
         menu.clear();
      } else {
         inflater.inflate(R.menu.fragment_mirroring_apps, menu);
         SearchView searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
         searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // onQueryTextChange filters the list; onQueryTextSubmit only consumes the event.
            @Override
            public boolean onQueryTextChange(String query) {
               // An empty query restores the full list with the current set.
               if (TextUtils.isEmpty(query)) {
                  MirroringAppsFragment fragment = MirroringAppsFragment.this;
                  fragment.showApps(MirroringAppsFragment.this.apps, MirroringAppsFragment.this.enabledPackages);
               } else {
                  // Case-insensitive substring match on the label, using the default locale; "Ma"
                  // becomes "ma" and matches the labels "Camera" and "Email".
                  query = query.toLowerCase();
                  ArrayList matches = new ArrayList();
                  Iterator iterator = MirroringAppsFragment.this.apps.iterator();

                  while(iterator.hasNext()) {
                     AppListLoader.AppEntry entry = (AppListLoader.AppEntry)iterator.next();
                     if (entry.label.toLowerCase().contains(query)) {
                        matches.add(entry);
                     }
                  }

                  MirroringAppsFragment fragment = MirroringAppsFragment.this;
                  // The filtered adapter shares the fragment's set, so changes made while
                  // searching stay in effect when the query is cleared.
                  fragment.showApps(matches, MirroringAppsFragment.this.enabledPackages);
               }

               return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
               return true;
            }
         });
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_mirorring_apps, container, false);
   }
}
