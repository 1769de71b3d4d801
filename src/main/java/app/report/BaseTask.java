/*
 * Base for reporting tasks run on a caller-chosen executor that tell a TaskListener when they end.
 * onPostExecute hands the background result to finish, which subclasses override to act on the
 * result before calling up to notify the listener.
 */
package app.report;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class BaseTask extends AsyncTask {
    public final TaskParams paramSource;
    public TaskListener listener;

    public BaseTask(TaskParams paramSource) {
        this.paramSource = paramSource;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void finish(String result) {
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    /**
     * Runs doInBackground on the given executor instead of AsyncTask's default one.
     */
    public void execute(ThreadPoolExecutor exec){
        executeOnExecutor(exec);
    }

    @Override
    public void onPostExecute(Object o) {
        finish((String) o);
    }

    public interface TaskParams {
        JSONObject getParams();
        void setParams(JSONObject jsonObject);
    }

    public interface TaskListener {
        void onTaskFinished(BaseTask task);
    }
}
