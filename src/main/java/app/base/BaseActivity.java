package app.base;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyvirix.android.R;

import app.util.BaseEvent;
import app.util.Events;

/**
 * Base of the app's screens: holds the toolbar views of the current layout (toolbar, the
 * extended area below it and the container inside it that fragments fill), and reposts permission results as a sticky ActivityResultEvent for the fragments.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public ViewGroup toolbarExtended;
    public ViewGroup toolbarContainer;

    /** A permission request's result, posted sticky so a fragment that registers later gets it. */
    public static class ActivityResultEvent extends BaseEvent {
        public final int requestCode;
        public final String[] permissions;
        public final int[] grantResults;

        public ActivityResultEvent(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        toolbar = findViewById(R.id.toolbar);
        toolbarExtended = findViewById(R.id.toolbar_extended);
        toolbarContainer = findViewById(R.id.toolbar_container);
    }

    /** The fragment shown in R.id.content. */
    public Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Events.dispatch(new ActivityResultEvent(requestCode, permissions, grantResults));
    }
}
