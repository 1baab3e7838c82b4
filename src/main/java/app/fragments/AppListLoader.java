package app.fragments;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseLoader;
import app.util.CrashReporter;
import notification.ExcludedPackages;

/**
 * Loads installed apps, leaving out excluded packages and apps without an icon. The list is
 * returned unsorted.
 */
public class AppListLoader extends BaseLoader<List<AppListLoader.AppEntry>> {
    AppListLoader(Context context) {
        super(context);
    }

    @Override
    public List<AppEntry> loadInBackground() {
        List<AppEntry> list = new ArrayList<>();

        PackageManager pm = getContext().getPackageManager();
        try {
            // Flag 0 fetches basic info only. Meta data is fetched per package below.
            List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(0);
            for (ApplicationInfo applicationInfo: applicationInfos) {
                // enforce exclusion list
                if (ExcludedPackages.EXCLUDED_PACKAGES.contains(applicationInfo.packageName)) {
                    continue;
                }

                ApplicationInfo infoDetailed = pm.getApplicationInfo(applicationInfo.packageName, PackageManager.GET_META_DATA);
                String label = infoDetailed.loadLabel(pm).toString();

                // An icon of 0 means no icon resource, so such apps are left out.
                if (infoDetailed.icon != 0) {
                    list.add(new AppEntry(infoDetailed.packageName, label, infoDetailed));
                }
            }
        } catch (Exception e) {
            // Any failure ends the loop, but entries gathered so far are still returned, so the
            // list can be partial.
            CrashReporter.reportException(e);
        }

        return list;
    }

    public static class AppEntry implements Comparable<AppEntry> {
        public final String packageName;
        public final String label;
        public final ApplicationInfo info;
        public Drawable icon;

        /**
         * Compares labels by the default locale's rules rather than by char code.
         */
        private static final Collator collator = Collator.getInstance();

        public AppEntry(String packageName, String label, ApplicationInfo info) {
            this.packageName = packageName;
            this.label = label;
            this.info = info;
        }

        @Override
        public boolean equals(Object other) {
            // Equality is by package name only. hashCode also depends only on packageName, so the
            // two agree.
            if (other instanceof AppEntry) {
                return packageName.equals(((AppEntry) other).packageName);
            } else {
                return super.equals(other);
            }
        }

        @Override
        public int compareTo(AppEntry another) {
            // Ordering uses the label alone, while equals uses the package name.
            return collator.compare(label, another.label);
        }

        @Override
        public int hashCode() {
            return packageName.hashCode() + 1;
        }
    }
}
