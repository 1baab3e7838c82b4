/*
 * Shows an image preview of a push and fades in an error view when the image fails to load.
 * getImageUrl picks the URL from the push's type and file fields. showPush and the click listener
 * from bindOnClick each call it again rather than storing the result. showPush loads the image
 * with Picasso into mImagePreview, and the load callback animates mErrorState through the two
 * shared static fade actions. hide resets visibility, image, error view and click handling so the
 * view can show another push.
 */
package com.cyvirix.android.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.ui.ImageViewerActivity;
import com.cyvirix.substruct.ui.SimpleAnimatorListener;
import com.cyvirix.substruct.util.Strings;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PushPreview extends FrameLayout {
    ImageView mImagePreview;
    View mErrorState;

    public PushPreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The layout is inflated into this view before binding, so the ids looked up by
        // ButterKnife.bind are already present.
        inflate(context, R.layout.view_push_preview, this);
        ButterKnife.bind(this);
    }

    /**
     * With no URL, nothing here changes the view's visibility. With a URL, the view is made
     * visible before Picasso starts loading.
     */
    public void showPush(Push push) {
        final String imageUrl = getImageUrl(push);
        if (!Strings.isEmpty(imageUrl)) {
            this.setVisibility(View.VISIBLE);
            // fit() scales the image to the ImageView's measured size, and centerCrop() fills that
            // area and trims whatever overflows.
            Picasso.get()
                    .load(imageUrl)
                    .fit()
                    .centerCrop()
                    .into(mImagePreview, new Callback() {
                        @Override
                        public void onSuccess() {
                            // onSuccess fades the error view out and onError fades it in. Both go
                            // through the shared static actions, which skip a null view.
                            fadeOutAction.apply(mErrorState, 0);
                        }

                        @Override
                        public void onError(Exception e) {
                            fadeInAction.apply(mErrorState, 0);
                        }
                    });
        }
    }

    /**
     * The FILE branches are tried in order: a local file URI for an image, then the remote fileUrl
     * for an image, then imageUrl whatever the file type. LINK pushes qualify only by suffix, and
     * the match is case-sensitive: "a/b.png" is returned, but "a/b.PNG" and "a/b.jpeg" give null.
     * Any other type also gives null.
     */
    static String getImageUrl(Push push) {
        String imageUrl = null;
        if (push.type == PushType.FILE) {
            Uri uri = push.getFileUri();
            if (uri != null && push.fileType.contains("image")) {
                imageUrl = uri.toString();
            } else if (!Strings.isEmpty(push.fileUrl) && push.fileType.contains("image")) {
                imageUrl = push.fileUrl;
            } else if (!Strings.isEmpty(push.imageUrl)) {
                imageUrl = push.imageUrl;
            }
        } else if (push.type == PushType.LINK && !Strings.isEmpty(push.url)) {
            if (push.url.endsWith(".jpg") || push.url.endsWith(".gif") || push.url.endsWith(".png")) {
                imageUrl = push.url;
            }
        }
        return imageUrl;
    }

    /**
     * Sets alpha to 0 first so the fade always starts from fully transparent, even if the view was
     * partly visible. The index argument is ignored.
     */
    static final ButterKnife.Action<View> fadeInAction = new ButterKnife.Action<View>() {
        @Override
        public void apply(View object, int index) {
            if (object != null) {
            object.setAlpha(0.0f);
            object.animate()
                 .alpha(1.0f)
                 .setDuration(300)
                     .setInterpolator(new AccelerateDecelerateInterpolator())
                 .setListener(new SimpleAnimatorListener() {
                      @Override
                      public void onAnimationStart(Animator animation) {
                          // Visibility is set when the animation starts, because a GONE view would
                          // not show the fade at all.
                          object.setVisibility(View.VISIBLE);
                      }
                })
                 .start();
            }
        }
    };

    /**
     * Mirrors fadeInAction. The view stays laid out while it fades and is removed only once the
     * animation ends.
     */
    static final ButterKnife.Action<View> fadeOutAction = new ButterKnife.Action<View>() {
        @Override
        public void apply(View object, int index){

            if (object != null) {
                object.setAlpha(1.0f);
                object.animate()
                        .alpha(0.0f)
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                object.setVisibility(View.GONE);
                            }
                        })
                        .start();
            }
        }
    };

    public void bindOnClick(final Push push) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read again at click time from the push captured here. If the push has
                // no image URL, the click does nothing.
                String imageUrl = getImageUrl(push);
                if (!Strings.isEmpty(imageUrl)) {
                    Intent intent = new Intent(getContext(), ImageViewerActivity.class);
                    intent.putExtra("Extra.ImageUrl", imageUrl);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
        // Resource id 0 clears the drawable, so an old image does not flash when the view is
        // reused for another push.
        mImagePreview.setImageResource(0);
        mErrorState.setVisibility(GONE);
        // setOnClickListener makes a view clickable, so clearing the listener alone would leave it
        // clickable; setClickable(false) undoes that.
        setOnClickListener(null);
        setClickable(false);
    }
}
