/*
 * Runnable that calls ProStatusFragment.showDowngradeProgress for its fragment, which hides the
 * status views and starts DowngradeTask.
 */
package app.fragments;

public final class DowngradeRunnable implements Runnable {
   public final ProStatusFragment fragment;

   public DowngradeRunnable(ProStatusFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      ProStatusFragment.showDowngradeProgress(this.fragment);
   }
}
