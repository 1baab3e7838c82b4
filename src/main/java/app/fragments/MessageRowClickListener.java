/*
 * Click listener that passes each click to MessageRow.handleThumbnailClick for the row given at
 * construction.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.MessageRow;

public final class MessageRowClickListener implements View.OnClickListener {
   public final MessageRow row;

   public MessageRowClickListener(MessageRow row) {
      this.row = row;
   }

   @Override
   public final void onClick(View view) {
      MessageRow.handleThumbnailClick(this.row, view);
   }
}
