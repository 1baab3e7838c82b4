/*
 * Supplies the rows of the app mirroring list: each row shows an app's icon and label and a
 * checkbox whose state follows membership in a package set shared with MirroringAppsFragment.
 * Unchecking a box disables mirroring for that package and adds it to the set, checking does the
 * reverse, and tapping anywhere on the row flips the box.
 */
package app.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.notifications.mirroring.MirroringDisabledApps;

import java.util.List;
import java.util.Set;

import app.util.Logger;

class AppAdapter extends ArrayAdapter<AppListLoader.AppEntry> {
   final MirroringAppsFragment fragment;
   /**
    * Holds the package names whose box is shown unchecked; it is the same set object the fragment
    * keeps, so changes made here carry over to the filtered adapters built for search.
    */
   final Set enabledPackages;

   AppAdapter(MirroringAppsFragment fragment, Context context, int resource, List entries, Set packages) {
      super(context, resource, entries);
      this.fragment = fragment;
      this.enabledPackages = packages;
   }

   public static void toggleCheckBox(CheckBox checkBox, View view) {
      toggleBox(checkBox, view);
   }

   /**
    * Runs from each checkbox listener and updates MirroringDisabledApps and the shared set
    * together, so a row bound later shows the new state. Adding a name already present or removing
    * one that is absent leaves the set unchanged.
    */
   private static void applyMirroringChange(AppListLoader.AppEntry entry, Set packages, CompoundButton button, boolean isChecked) {
      if (!isChecked) {
         MirroringDisabledApps.disable(entry.packageName);
         packages.add(entry.packageName);
      } else {
         MirroringDisabledApps.enable(entry.packageName);
         packages.remove(entry.packageName);
      }

   }

   /**
    * Flipping through setChecked fires the checkbox's listener whenever the state actually
    * changes, so a row tap takes the same path as tapping the box itself.
    */
   private static void toggleBox(CheckBox checkBox, View view) {
      boolean checked;
      if (checkBox.isChecked()) {
         checked = false;
      } else {
         checked = true;
      }

      checkBox.setChecked(checked);
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      // Recycled rows arrive as convertView and are reused; only a fresh row is inflated.
      if (convertView == null) {
         view = LayoutInflater.from(this.getContext()).inflate(R.layout.stub_app_row, parent, false);
      }

      AppListLoader.AppEntry entry = (AppListLoader.AppEntry)this.getItem(position);
      // The icon is loaded once and cached on the entry; if loading throws, the failure is logged
      // and the icon stays null, so the next bind of that entry tries again.
      if (entry.icon == null) {
         try {
            entry.icon = entry.info.loadIcon(this.getContext().getPackageManager());
         } catch (Exception e) {
            Logger.logInfo("Failed to load icon for " + entry.packageName);
         }
      }

      ((ImageView)view.findViewById(R.id.icon)).setImageDrawable(entry.icon);
      ((TextView)view.findViewById(R.id.name)).setText(entry.label);
      CheckBox checkBox = (CheckBox)view.findViewById(R.id.enabled);
      // Detach the listener first so restoring the state of a recycled row doesn't fire it
      checkBox.setOnCheckedChangeListener(null);
      boolean checked;
      // The box is checked when the package is absent from the set; a package added by unchecking
      // shows unchecked on every later bind.
      if (!this.enabledPackages.contains(entry.packageName)) {
         checked = true;
      } else {
         checked = false;
      }

      checkBox.setChecked(checked);
      // Attached only after setChecked so restoring the state above does not write back; the
      // lambda captures this row's entry, and a recycled row replaces it on rebind.
      checkBox.setOnCheckedChangeListener((button, isChecked) -> applyMirroringChange(entry, this.enabledPackages, button, isChecked));
      view.setOnClickListener(new RowToggleClickListener(checkBox));
      return view;
   }
}
