package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.ui.widget.FileSelectionField;
import com.cyvirix.android.ui.widget.ToStreamFieldView;
import com.cyvirix.substruct.widget.FloatingHintEditText;

/**
 * allFields holds title, url, picture, file and message by the same ids as those fields. It leaves
 * out toField, so hiding all fields never hides the recipient.
 */
public class ComposePushFragment$$ViewBinder<T extends ComposePushFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Drops every view reference so the fragment holds no views after they are released.
     */
    public void unbind(T target) {
        target.toField = null;
        target.titleField = null;
        target.messageField = null;
        target.urlField = null;
        target.pictureField = null;
        target.fileField = null;
        target.allFields = null;
    }

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.toField = (ToStreamFieldView)finder.findRequiredView(source, 2131427525, "field 'mToField'");
        target.titleField = (FloatingHintEditText)finder.findRequiredView(source, 2131427526, "field 'mTitle'");
        target.messageField = (FloatingHintEditText)finder.findRequiredView(source, 2131427530, "field 'mMessage'");
        target.urlField = (FloatingHintEditText)finder.findRequiredView(source, 2131427527, "field 'mUrl'");
        target.pictureField = (FileSelectionField)finder.findRequiredView(source, 2131427528, "field 'mPicture'");
        target.fileField = (FileSelectionField)finder.findRequiredView(source, 2131427529, "field 'mFile'");
        target.allFields = ButterKnife.Finder.listOf(finder.findRequiredView(source, 2131427526, "field 'mAllFields'"), finder.findRequiredView(source, 2131427527, "field 'mAllFields'"), finder.findRequiredView(source, 2131427528, "field 'mAllFields'"), finder.findRequiredView(source, 2131427529, "field 'mAllFields'"), finder.findRequiredView(source, 2131427530, "field 'mAllFields'"));
    }
}
