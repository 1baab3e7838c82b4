package com.cyvirix.android.ui;

import android.view.MotionEvent;
import android.view.View;

class PushView$1 implements View.OnTouchListener {
    final PushView pushView;
    final PushView$LinkifyFixingLongClickListener longClickListener;

    PushView$1(PushView pushView, PushView$LinkifyFixingLongClickListener listener) {
        this.pushView = pushView;
        this.longClickListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // 1 is MotionEvent.ACTION_UP. The release after a handled long press is consumed and the
        // flag cleared, so a link under the finger is not also followed.
        if ((event.getAction() == 1) && (longClickListener.longClickHandled)) {
            longClickListener.longClickHandled = false;
            return true;
        }
        return view.onTouchEvent(event);
    }
}
