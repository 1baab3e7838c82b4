/*
 * Holds a public list of package names and answers whether a given package is on it, with
 * isExcluded as the only query. The list is built when the class first loads, starting with the
 * literal names from the initializer and then this app's own package from the static block. It
 * stays modifiable, so any code that changes it changes every later isExcluded result.
 */
package notification;

import com.cyvirix.android.CyvirixApplication;

import java.util.ArrayList;

public final class ExcludedPackages {
    // This app's own package is added in the static block below.
    public static final ArrayList<String> EXCLUDED_PACKAGES = new ArrayList<String>() {
        {
            // Double-brace initialization: the outer braces define an anonymous ArrayList subclass
            // and these inner braces are its instance initializer, so each add runs once while the
            // list is constructed. Entries may repeat without changing any lookup.
            add("android");
            add("com.android.systemui");
            add("com.android.settings");
            add("com.android.providers.downloads");
            add("com.xiam.snapdragon.app");
            add("com.internet.speed.meter.lite");
            add("com.movial.ipservice");
            add("com.rageconsulting.android.lightflow");
            add("com.rageconsulting.android.lightflowlite");
            add("com.samplebackup.TitaniumBackup");
            add("com.cleanmaster.mguard");
            add("com.htc.usage");
            add("com.sampledev.lux");
            add("com.fulminesoftware.batteryindicator");
            add("com.htc.htcpowermanager");
            add("com.devsample.batterystatusnotification");
            add("com.usersample.tetheringnotification");
            add("com.github.shadowsocks");
            add("com.byonetech.android.screenon");
            add("com.lge.keepscreenon");
            add("com.sampleauthor.bytesinsight");
            add("samplehandle.bmw.icons.dodev");
            add("com.dianxinos.dxbs");
            add("com.dianxinos.dxbs.paid");
            add("com.qihoo.security");
            add("com.psafe.msuite");
            add("com.fjsoft.myphoneexplorer.client");
            add("com.goseet.VidTrim");
            add("com.eclipsim.gpsstatus2");
            add("com.devuni.flashlight");
            add("com.ijinshan.kbatterydoctor_en");
            add("com.internet.speed.meter");
            add("com.tmobile.pr.mytmobile");
            add("com.internet.speed.meter");
            add("com.iobit.mobilecare");
            add("com.dianxinos.optimizer.duplay");
            add("com.lionmobi.powerclean");
            add("com.avast.android.mobilesecurity");
            add("com.rootuninstaller.batrsaver");
            add("com.gau.go.launcherex.gowidget.gopowermaster");
            add("com.dv.adm");
            add("com.miui.securitycenter");
            add("com.easy.battery.saver");
            add("com.darshancomputing.BatteryIndicator");
            add("com.antivirus");
            add("com.android.incallui");
            add("com.android.bluetooth");
            add("com.google.android.GoogleCamera");
            add("com.android.vending");
            add("com.google.android.packageinstaller");
            add("com.digibites.accubattery");
            add("com.huawei.systemmanager");
            add("com.google.intelligence.sense");
            add("com.piriform.ccleaner");
            add("com.samsung.android.themestore");
            add("com.samsung.android.app.cocktailbarservice");
            add("com.google.android.projection.gearhead");
        }
    };

    static {
        // Static blocks run after the field initializer above, so the list already exists here.
        // CyvirixApplication.instance must be set before this class first loads, or loading
        // fails with ExceptionInInitializerError.
        EXCLUDED_PACKAGES.add(CyvirixApplication.instance.getPackageName());
    }

    /**
     * Exact, case-sensitive match by equals, scanning the list in order, so a package is excluded
     * if any entry matches. A name such as "android" matches only itself, not "android.foo", and
     * null returns false unless a null entry was added.
     */
    public static boolean isExcluded(String s) {
        return EXCLUDED_PACKAGES.contains(s);
    }
}
