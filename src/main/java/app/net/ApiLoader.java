package app.net;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Keeps the last result so a restart delivers it without a new request.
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
        if (result != null) {
            deliverResult(result);
        }

        // Reload only on a content change or an empty cache.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
