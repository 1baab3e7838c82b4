package com.cyvirix.android.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.cyvirix.substruct.track.Errors;

import app.base.BaseLoader;
import notification.ExcludedPackages;

import java.text.Collator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects installed apps that are not squelched and have an icon resource.
 */
public class AppsLoader extends BaseLoader {
    public AppsLoader(Context context) {
        super(context);
    }

    @Override
    public final Object loadInBackground() {
        PackageManager packageManager;

        // Because App equality is by package name, each package appears at most once.
        Set<App> apps = new HashSet<App>();
        packageManager = getContext().getPackageManager();

        // One try block covers the whole scan. Any exception stops it, reports the error, and
        // returns the apps collected so far.
        try {
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
            String label;
            for(ApplicationInfo info : packages) {
                if (!ExcludedPackages.EXCLUDED_PACKAGES.contains(info.packageName)) {
                    ApplicationInfo appView = packageManager.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
                    label = appView.loadLabel(packageManager).toString();
                    // An icon id of 0 means there is no icon resource. Such packages are left out.
                    if (appView.icon != 0) {
                        apps.add(new App(appView.packageName, label, appView));
                    }
                }
            }
        } catch (Exception e) {
            Errors.reportThrowable(e);
        }

        return apps;
    }

    /**
     * Equality and hashCode use packageName only, while ordering uses label. Two different
     * packages with the same label compare as 0.
     */
    public static class App implements Comparable {
        /**
         * Collator for the default locale, so labels sort in that locale's order.
         */
        private static Collator COLLATOR = Collator.getInstance();

        public final String packageName;
        public final String label;
        public final ApplicationInfo info;
        /**
         * Not final: the adapter fills it in on first display.
         */
        public Drawable icon;

        @Override
        public int compareTo(Object other) {
            App app = (App)other;
            return COLLATOR.compare(label, app.label);
        }

        public App(String packageName, String label, ApplicationInfo info) {
            this.packageName = packageName;
            this.label = label;
            this.info = info;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof App ? this.packageName.equals(((App) o).packageName) : super.equals(o);
        }

        @Override
        public int hashCode() {
            return this.packageName.hashCode();
        }
    }
}
