/*
 * Wires the mirroring settings fragment's seven view fields to views found by id in the inflated
 * layout, and clears them again on unbind. findRequiredView fails with the quoted field name if an
 * id is missing from the layout. castView converts the found view to the field's declared type,
 * SettingsOption for the five option rows.
 */
package com.cyvirix.android.ui;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class MirroringSettingsFragment$$ViewBinder<T extends MirroringSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mSettingsRoot = finder.findRequiredView(source, R.id.settings_root, "field 'mSettingsRoot'");
    target.mVersionRequirement = finder.findRequiredView(source, R.id.version_requirement, "field 'mVersionRequirement'");
    target.mMirroring = finder.castView(finder.findRequiredView(source, R.id.mirroring_service, "field 'mMirroring'"), R.id.mirroring_service, "field 'mMirroring'");
    target.mWifiOnly = finder.castView(finder.findRequiredView(source, R.id.wifi_only, "field 'mWifiOnly'"), R.id.wifi_only, "field 'mWifiOnly'");
    target.mSkipSilent = finder.castView(finder.findRequiredView(source, R.id.skip_silent_notifs, "field 'mSkipSilent'"), R.id.skip_silent_notifs, "field 'mSkipSilent'");
    target.mFilterApps = finder.castView(finder.findRequiredView(source, R.id.app_mirror_filters, "field 'mFilterApps'"), R.id.app_mirror_filters, "field 'mFilterApps'");
    target.mTest = finder.castView(finder.findRequiredView(source, R.id.test_mirroring, "field 'mTest'"), R.id.test_mirroring, "field 'mTest'");
  }

  /**
   * Nulls every field that bind set, so the fragment keeps no view references after its view is
   * torn down. Any access before the next bind would then see null.
   */
  @Override public void unbind(T target) {
    target.mSettingsRoot = null;
    target.mVersionRequirement = null;
    target.mMirroring = null;
    target.mWifiOnly = null;
    target.mSkipSilent = null;
    target.mFilterApps = null;
    target.mTest = null;
  }
}
