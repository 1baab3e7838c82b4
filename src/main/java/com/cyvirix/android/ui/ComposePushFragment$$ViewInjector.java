package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import com.cyvirix.android.ui.widget.FileSelectionField;
import com.cyvirix.android.ui.widget.ToStreamFieldView;
import com.cyvirix.substruct.widget.FloatingHintEditText;

/**
 * allFields holds title, url, picture, file and message by the same ids as those fields. It leaves
 * out toField, so hiding all fields never hides the recipient.
 */
public class ComposePushFragment$$ViewInjector<T extends ComposePushFragment> implements ButterKnife$Injector<T> {
    /**
     * Drops every view reference so the fragment holds no views after they are released.
     */
    public void reset(T target) {
        target.toField = null;
        target.titleField = null;
        target.messageField = null;
        target.urlField = null;
        target.pictureField = null;
        target.fileField = null;
        target.allFields = null;
    }

    public void inject(ButterKnife$Finder finder, T target, Object source) {
        target.toField = (ToStreamFieldView)ButterKnife$Finder.a((View)finder.a(source, 2131427525, "field 'mToField'"));
        target.titleField = (FloatingHintEditText)ButterKnife$Finder.a((View)finder.a(source, 2131427526, "field 'mTitle'"));
        target.messageField = (FloatingHintEditText)ButterKnife$Finder.a((View)finder.a(source, 2131427530, "field 'mMessage'"));
        target.urlField = (FloatingHintEditText)ButterKnife$Finder.a((View)finder.a(source, 2131427527, "field 'mUrl'"));
        target.pictureField = (FileSelectionField)ButterKnife$Finder.a((View)finder.a(source, 2131427528, "field 'mPicture'"));
        target.fileField = (FileSelectionField)ButterKnife$Finder.a((View)finder.a(source, 2131427529, "field 'mFile'"));
        target.allFields = ButterKnife$Finder.a(new View[] { (View)finder.a(source, 2131427526, "field 'mAllFields'"), (View)finder.a(source, 2131427527, "field 'mAllFields'"), (View)finder.a(source, 2131427528, "field 'mAllFields'"), (View)finder.a(source, 2131427529, "field 'mAllFields'"), (View)finder.a(source, 2131427530, "field 'mAllFields'") });
    }
}
