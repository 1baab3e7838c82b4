package app.base;

import androidx.fragment.app.Fragment;

import com.cyvirix.android.R;

/** The base fragment under the name the app.fragments screens import; it is base.BaseFragment. */
public abstract class BaseFragment extends base.BaseFragment {
    /**
     * Removes the child shown in R.id.content, so the next load starts from an empty pane.
     */
    protected void resetContent() {
        Fragment content = getChildFragmentManager().findFragmentById(R.id.content);
        if (content != null) {
            getChildFragmentManager().beginTransaction().remove(content).commit();
        }
    }
}
