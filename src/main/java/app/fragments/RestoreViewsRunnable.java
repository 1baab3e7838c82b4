/*
 * Runnable posted by DowngradeTask after a failed request; it shows the status holder again and
 * hides the loading view.
 */
package app.fragments;

public final class RestoreViewsRunnable implements Runnable {
   public final DowngradeTask task;

   public RestoreViewsRunnable(DowngradeTask task) {
      this.task = task;
   }

   @Override
   public final void run() {
      DowngradeTask.restoreContent(this.task);
   }
}
