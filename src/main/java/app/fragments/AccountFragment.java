/*
 * Shows the account screen and wires its four rows to handlers. Three of the rows ask the parent
 * MainFragment to show the pro upgrade, onboarding or settings. The fourth builds a feedback email
 * with the app's log file attached. Separate click listener classes, such as
 * AccountInfoClickListener, hold the fragment and call the static forward methods, which reach the
 * private handlers. Each onStart sets the title and a dark status bar, while onCreate records the
 * screen view only on first creation.
 */
package app.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.FileProvider;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.LogBroadcastReceiver;

import java.util.List;

import app.analytics.Analytics;
import app.base.BaseFragment;
import app.util.AndroidUtils;
import app.util.LocaleFormat;

public class AccountFragment extends BaseFragment {
    /**
     * The static forwarders exist so that listener classes outside this class can reach its
     * private click handlers.
     */
    public static void forwardProClick(AccountFragment accountFragment, View view) {
        accountFragment.onProClick(view);
    }

    public static void forwardRemoteFilesClick(AccountFragment accountFragment, View view) {
        accountFragment.onRemoteFilesClick(view);
    }

    public static void forwardSettingsClick(AccountFragment accountFragment, View view) {
        accountFragment.onSettingsClick(view);
    }

    public static void forwardSendFeedback(AccountFragment accountFragment, View view) {
        accountFragment.sendFeedbackEmail(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_account_info, container, false);

        // Each row gets its own listener object built around this fragment instance, so clicks
        // always reach the fragment that inflated the view.
        result.findViewById(R.id.pro).setOnClickListener(new ForwardClickListener(this));
        result.findViewById(R.id.remote_files).setOnClickListener(new LastClickListener(this));
        result.findViewById(R.id.settings).setOnClickListener(new ClickListenerOne(this));
        result.findViewById(R.id.send_feedback).setOnClickListener(new AccountInfoClickListener(this));

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh creation. A restore after a configuration change skips
        // tracking, so one visit is counted once.
        if (savedInstanceState == null) {
            Analytics.trackScreen("account");
        }
    }

    private void onProClick(View view) {
        // The cast assumes this fragment is nested in a MainFragment. Any other parent throws
        // ClassCastException, and having no parent throws NullPointerException on the next line.
        MainFragment parent = (MainFragment)getParentFragment();
        parent.showProUpgrade();
    }

    private void onSettingsClick(View view) {
        MainFragment parent = (MainFragment)getParentFragment();
        parent.showSettings();
    }

    private void onRemoteFilesClick(View view) {
        MainFragment parent = (MainFragment)getParentFragment();
        parent.showOnboarding();
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.label_account);

        Window window = getActivity().getWindow();

        // The light-status-bar flag exists only from API 23. It is cleared so the status icons
        // stay light on the dark green colour set below.
        if (Build.VERSION.SDK_INT >= 23) {
            AndroidUtils.clearLightStatusBar(window);
        }

        window.setStatusBarColor(getResources().getColor(R.color.darkgreen));
    }

    private void sendFeedbackEmail(View view) {
        // Only the first four characters of the install id go into the subject; an id shorter than
        // four characters makes substring throw. For example, id "abcd1234" gives "abcd".
        String truncatedInstallId = CyvirixApplication.getInstallId().substring(0, 4);
        String mailto = LocaleFormat.format("mailto:%s?subject=Android Feedback/Bug Report (v%d / %s)", "feedback@support.example", 406, truncatedInstallId);

        // getUriForFile throws IllegalArgumentException if the log file is not under a path
        // configured for this provider authority.
        Uri logUri = FileProvider.getUriForFile(getActivity(), "com.cyvirix.fileprovider", LogBroadcastReceiver.getLogFile());

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto));
        intent.putExtra(Intent.EXTRA_STREAM, logUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager packageManager = getActivity().getPackageManager();
        // The chooser lets the user pick any matching app, so read permission on the log URI is
        // granted to every app that can handle the intent. Without the grant, the chosen mail app
        // could not open the attachment.
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, logUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivity(Intent.createChooser(intent, getString(R.string.label_send_email_via)));
    }
}
