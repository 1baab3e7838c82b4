package com.cyvirix.android.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.substruct.app.BaseActivity;

/**
 * Composes a push: PushWhatFragment picks its type, then the compose fragment of that type sends
 * it through PushService. A shared file or text opens its compose fragment at once.
 */
public class PushActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);

        if (savedInstanceState == null) {
            if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
                show(new PushFileFragment());
            } else if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
                show(new PushTextFragment());
            } else {
                show(new PushWhatFragment());
            }
        }
    }

    public void onPushTypeSelected(PushType type) {
        show(type == PushType.LIST ? new PushListFragment() : new PushTextFragment());
    }

    /**
     * PushWhatFragment's picture (38238) and file (38239) pickers answer here; the picked file
     * goes to PushFileFragment as this activity's stream and type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 38238 || requestCode == 38239) && resultCode == RESULT_OK && data != null) {
            getIntent().setType(getContentResolver().getType(data.getData()));
            getIntent().putExtra(Intent.EXTRA_STREAM, data.getData());
            show(new PushFileFragment());
        }
    }

    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
