package app.base;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader that loads in the background once started and keeps its result: a later start
 * delivers the kept result at once unless the content changed.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<T> {
    private T result;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
