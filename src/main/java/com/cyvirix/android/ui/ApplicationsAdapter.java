package com.cyvirix.android.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.notifications.mirroring.MirroringDisabledApps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Installed apps, each with a checkbox that is checked unless the app is kept from mirroring (MirroringDisabledApps).
 * Each change of the data asks the mirroring process for the disabled packages again, and the rows are redrawn with
 * its answer.
 */
class ApplicationsAdapter extends BaseAdapter {
    private final Context context;
    private final Set<String> disabledPackages = new HashSet<String>();
    private final List<PackageInfo> applications = new ArrayList<PackageInfo>();
    private final Messenger replyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            disabledPackages.clear();
            disabledPackages.addAll(msg.getData().getStringArrayList("package_names"));
            ApplicationsAdapter.super.notifyDataSetChanged();
        }
    });

    ApplicationsAdapter(Context context) {
        this.context = context;
    }

    final void setApplications(List<PackageInfo> applications) {
        this.applications.clear();
        this.applications.addAll(applications);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        MirroringDisabledApps.registerMessenger(replyMessenger);
    }

    @Override
    public int getCount() {
        return applications.size();
    }

    @Override
    public PackageInfo getItem(int position) {
        return applications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_app_picker, parent, false);
        }
        final String packageName = getItem(position).packageName;
        PackageManager packageManager = context.getPackageManager();
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(getItem(position).applicationInfo.loadIcon(packageManager));
        ((TextView) convertView.findViewById(R.id.app_name)).setText(getItem(position).applicationInfo.loadLabel(packageManager));

        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(!disabledPackages.contains(packageName));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MirroringDisabledApps.enable(packageName);
                    disabledPackages.remove(packageName);
                } else {
                    MirroringDisabledApps.disable(packageName);
                    disabledPackages.add(packageName);
                }
            }
        });
        return convertView;
    }
}
