/*
 * Holds a public list of package names, mostly system, utility, battery, security and connectivity
 * apps, whose notifications are excluded from mirroring. The static initializer adds the running
 * app's own package to the list the first time the class is used. Because the list is static and
 * public, every caller in the process reads and shares the same instance.
 */
package com.cyvirix.android.notifications.mirroring;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.collections.Lists;

import java.util.List;

/**
 * Names are stored as exact package strings, so an entry matches only where code compares against
 * the full package name. Adding a new package means appending a literal to the array.
 */
public class SquelchedApps {

    // Packages whose notifications are never mirrored
    public final static List<String> squelchedPackages =
            Lists.of(new String[] {
                    "android",
                    "com.android.systemui",
                    "com.android.settings",
                    "com.android.providers.downloads",
                    "com.xiam.snapdragon.app",
                    "com.internet.speed.meter.lite",
                    "com.movial.ipservice",
                    "com.rageconsulting.android.lightflow",
                    "com.rageconsulting.android.lightflowlite",
                    "com.keramidas.TitaniumBackup",
                    "com.cleanmaster.mguard",
                    "com.htc.usage",
                    "com.vito.lux",
                    "com.fulminesoftware.batteryindicator",
                    "com.htc.htcpowermanager",
                    "com.naeem.batterystatusnotification",
                    "com.tyuuzi.tetheringnotification",
                    "com.github.shadowsocks",
                    "com.byonetech.android.screenon",
                    "com.lge.keepscreenon",
                    "com.oasisfeng.bytesinsight",
                    "ccc71.bmw.icons.dodev",
                    "com.dianxinos.dxbs",
                    "com.dianxinos.dxbs.paid",
                    "com.qihoo.security",
                    "com.psafe.msuite",
                    "com.fjsoft.myphoneexplorer.client",
                    "com.goseet.VidTrim",
                    "com.eclipsim.gpsstatus2",
                    "com.devuni.flashlight",
                    "com.ijinshan.kbatterydoctor_en",
                    "com.internet.speed.meter",
                    "com.tmobile.pr.mytmobile",
                    "com.internet.speed.meter",
                    "com.iobit.mobilecare",
                    "com.dianxinos.optimizer.duplay",
                    "com.lionmobi.powerclean",
                    "com.avast.android.mobilesecurity",
                    "com.rootuninstaller.batrsaver",
                    "com.gau.go.launcherex.gowidget.gopowermaster",
                    "com.dv.adm",
                    "com.miui.securitycenter",
                    "com.easy.battery.saver",
                    "com.darshancomputing.BatteryIndicator",
                    "com.antivirus",
                    "com.android.incallui",
                    "com.android.bluetooth"
                    });

    static {
        // This app's package is appended when the class initializes.
        // CyvirixApplication.instance must already be set before first use.
        squelchedPackages.add(CyvirixApplication.instance.getPackageName());
    }
}
