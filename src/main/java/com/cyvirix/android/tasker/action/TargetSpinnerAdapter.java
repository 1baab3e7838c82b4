/*
 * Supplies the target spinner with push targets from its own list rather than from ArrayAdapter's
 * storage. Each row shows the target's name and thumbnail, using one layout for the closed spinner
 * and another for the drop-down.
 */
package com.cyvirix.android.tasker.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.push.PushTarget;

import com.cyvirix.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class TargetSpinnerAdapter extends ArrayAdapter<PushTarget> {
  /**
   * Owned by the adapter; setTargets copies into it, so later changes to the caller's list do not
   * affect the spinner.
   */
  private final List<PushTarget> targets = new ArrayList<>();

  TargetSpinnerAdapter(Context context) {
    // Resource 0 is passed because both view methods inflate their own layouts.
    super(context, 0);
  }

  @Override public boolean hasStableIds() {
    return true;
  }

  @Override public long getItemId(int position) {
    // Derived from the iden rather than the position, so an entry keeps its id when setTargets
    // reorders the list.
    return Objects.hash(getItem(position).getIden());
  }

  @Override public PushTarget getItem(int position) {
    return targets.get(position);
  }

  public void setTargets(List<PushTarget> targets) {
    this.targets.clear();
    this.targets.addAll(targets);
    // Tells the spinner to re-read the count and rows after the replacement.
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return targets.size();
  }

  /**
   * Recycles convertView when given and inflates the title layout only when it is null.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.tasker_spinner_title, parent, false);
    }

    PushTarget target = getItem(position);
    ((TextView) convertView.findViewById(android.R.id.text1)).setText(target.getName());
    target.loadImage((ImageView) convertView.findViewById(R.id.thumbnail));
    return convertView;
  }

  /**
   * Same binding as getView, but with the row layout used in the open drop-down.
   */
  @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.tasker_spinner_row, parent, false);
    }

    PushTarget target = getItem(position);
    ((TextView) convertView.findViewById(android.R.id.text1)).setText(target.getName());
    target.loadImage((ImageView) convertView.findViewById(R.id.thumbnail));
    return convertView;
  }
}
