package app.net;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Keeps the last result so a restart makes no new request.
 */
public abstract class ApiLoader<TReturn> extends AsyncTaskLoader<ApiResult<TReturn>> {

    private ApiResult<TReturn> result;

    public ApiLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(ApiResult<TReturn> result) {

        // Results arriving after reset are dropped.
        if (this.isReset()) return;

        this.result = result;

        super.deliverResult(result);
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();
        result = null;
    }

    @Override
    protected void onStartLoading() {
        // Reload only on a content change or an empty cache. A kept result is not delivered again:
        // the loader manager would hand it to the screen's handler once more on every restart.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
