/*
 * Stands in for the android-lockpattern library (haibison.android.lockpattern), which is not
 * available. Written from its callers: only the members the app uses.
 */
package haibison.android.lockpattern.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

/**
 * An {@link AsyncTask} that shows a progress view while {@link #doInBackground} runs off the
 * main thread, and hides it again before {@link #onPostExecute} does its work on the main
 * thread. Subclasses call {@code super.onPostExecute(result)}.
 */
public abstract class LoadingView<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final View progressView;

    /**
     * @param context      the screen the work is done for.
     * @param progressView the view shown while the work runs.
     */
    public LoadingView(Context context, View progressView) {
        this.progressView = progressView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        progressView.setVisibility(View.GONE);
    }
}
