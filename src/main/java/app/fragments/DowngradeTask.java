/*
 * Sends an authorized GET to the downgrade URL for ProStatusFragment and, if the request fails,
 * brings back the status views and shows a failure toast.
 */
package app.fragments;

import com.cyvirix.android.R;

import app.resources.ApiClient;
import app.util.BackgroundTask;
import app.util.HttpClient;
import app.util.ToastHelper;

class DowngradeTask extends BackgroundTask {
   final ProStatusFragment fragment;

   DowngradeTask(ProStatusFragment fragment) {
      this.fragment = fragment;
   }

   public static void restoreContent(DowngradeTask task) {
      task.showContent();
   }

   /**
    * 0 is View.VISIBLE and 8 is View.GONE, the reverse of what startDowngrade set.
    */
   private void showContent() {
      this.fragment.proStatusHolder.setVisibility(0);
      this.fragment.loadingView.setVisibility(8);
   }

   @Override
   protected void performWork() {
      if (!HttpClient.newAuthorizedRequest(ApiClient.getDowngradeUrl()).get().isSuccessful()) {
         // View changes go through post on the holder so they run on its UI thread. On success
         // nothing here restores the views, so the loading view stays shown.
         this.fragment.proStatusHolder.post(new RestoreViewsRunnable(this));
         ToastHelper.showResString(R.string.toast_downgrade_failed);
      }

   }
}
