/*
 * Holds a fixed set of Android package names and answers membership questions about it:
 * isMessagingPackage tests one name and getAll hands out the whole set. The set is filled once
 * when the class initializes, and nothing in this class adds or removes entries afterwards.
 */
package com.cyvirix.android.notifications.mirroring;

import java.util.HashSet;
import java.util.Set;

public final class MessagingAppRegistry {

    /**
     * Filled by an instance-initializer block in an anonymous HashSet subclass, so every add runs
     * once during class initialization. Matching is exact and case-sensitive: an entry with
     * capital letters only matches that exact spelling, and a name that differs only in case is
     * not found.
     */
    private static final HashSet<String> messagingPackages = new HashSet<String>() {{
        add("com.whatsapp");
        add("com.whatsapp.w4b");
        add("com.facebook.orca");
        add("com.facebook.mlite");
        add("com.google.android.talk");
        add("jp.naver.line.android");
        add("org.telegram.messenger");
        add("com.groupme.android");
        add("com.bbm");
        add("com.viber.voip");
        add("com.disa");
        add("kik.android");
        add("com.skype.raider");
        add("org.thoughtcrime.securesms");
        add("com.google.android.apps.fireball");
        add("com.kakao.talk");
        add("com.google.android.apps.googlevoice");
        add("com.Slack");
        add("com.twitter.android");
        add("com.hipchat");
        add("ch.threema.app");
        add("com.remind101");
        add("com.playstation.mobilemessenger");
        add("com.enflick.android.TextNow");
        add("com.facebook.workchat");
        add("com.instagram.android");
        add("com.instagram.direct");
        add("com.gbinsta.android");
        add("com.zing.zalo");
        add("co.hinge.app");
        add("com.gbwhatsapp");
        add("fr.leboncoin");
        add("com.offerup");
        add("com.microsoft.teams");
        add("com.mattermost.rn");
        add("com.mercadolibre");
        add("com.tencent.mm");
        add("com.roblox.client");
        add("com.zoho.chat");
        add("com.couchsurfing.mobile.android");
        add("com.linkedin.android");
        add("com.venmo");
        add("org.telegram.plus");
        add("org.thunderdog.challegram");
        add("kr.co.vcnc.android.couple");
        add("com.herzick.houseparty");
        add("com.myyearbook.m");
        add("com.turkcell.bip");
        add("com.discord");
        add("com.google.android.apps.dynamite");
        add("com.facebook.pages.app");
        add("org.telegram.messenger.web");
        add("com.ubercab.eats");
        add("com.linecorp.linelite");
        add("com.cisco.wx2.android");
        add("com.reddit.frontpage");
        add("com.fiverr.fiverr");
        add("com.iMe.android");
        add("com.zhiliaoapp.musically");
    }};

    /**
     * Package-private constant-time lookup. A null name returns false, since HashSet accepts a
     * null lookup and no null entry is ever added.
     */
    static boolean isMessagingPackage(String packageName) {
        return messagingPackages.contains(packageName);
    }

    /**
     * The listed package names; util/Bridge's message 6 replies with them.
     */
    public static Set<String> getAll() {
        // Returns the field itself rather than a copy, so any change a caller makes to it also
        // changes what isMessagingPackage reports for the rest of the process.
        return messagingPackages;
    }
}
