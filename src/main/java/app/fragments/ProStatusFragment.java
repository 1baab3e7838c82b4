/*
 * Shows the pro status screen, whose cancel button starts a downgrade. A click goes through
 * ProCancelClickListener to SettingsFragment.confirmAction, which is given a DowngradeRunnable.
 * That runnable calls startDowngrade, which swaps the status views for the loading view and runs
 * DowngradeTask. DowngradeTask swaps the views back only when the request fails.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.Analytics;
import app.base.BaseFragment;
import com.cyvirix.android.R;

public class ProStatusFragment extends BaseFragment {
   /**
    * Package-private so DowngradeTask can toggle both views; set in onCreateView and null before
    * it.
    */
   View loadingView;
   ViewGroup proStatusHolder;

   public static void onCancelClicked(ProStatusFragment fragment, View view) {
      fragment.confirmDowngrade(view);
   }

   public static void showDowngradeProgress(ProStatusFragment fragment) {
      fragment.startDowngrade();
   }

   private void confirmDowngrade(View view) {
      SettingsFragment.confirmAction(this.requireActivity(), R.string.label_downgrade, new DowngradeRunnable(this));
   }

   private void startDowngrade() {
      this.proStatusHolder.setVisibility(8);
      this.loadingView.setVisibility(0);
      (new DowngradeTask(this)).executeOnThreadPool();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Tracked only on first creation, not on recreation from saved state.
      if (savedInstanceState == null) {
         Analytics.trackScreen("pro_status");
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_pro_status, container, false);
      this.proStatusHolder = (ViewGroup)view.findViewById(R.id.pro_status_holder);
      this.loadingView = view.findViewById(R.id.loading);
      // Starts hidden; startDowngrade shows it.
      this.loadingView.setVisibility(8);
      view.findViewById(R.id.cancel).setOnClickListener(new ProCancelClickListener(this));
      return view;
   }
}
