/*
 * Reporting task whose background step turns its params into a JSON string. On the main thread,
 * finish passes that string and the duration to the reporter of every ad instance whose platform
 * id is in the task's set, then notifies the listener, so each run reports an event regardless of
 * earlier runs.
 */
package app.report;

import java.util.HashSet;

import org.json.JSONObject;

import ads.AdInstance;
import manager.AdManager;

public class EventReportTask extends ReportingTask {
    public EventReportTask(TaskParams paramSource, HashSet<String> platformIds, JSONObject params, long duration) {
        super(paramSource, platformIds, params, duration);
    }

    @Override
    public void finish(String result) {
        reportEvents(result);
        super.finish(result);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return computeResult(params);
    }

    public String computeResult(Object... params2) {
        return this.params.toString();
    }

    /**
     * Does nothing when AdManager returns no instance.
     */
    public final void reportEvents(String reqParams) {
        AdManager ad = AdManager.getInstance();
        if (ad != null) {
            for (AdInstance instance : ad.getAdInstances()) {
                if (platformIds.contains(instance.getPlatformId())) {
                    instance.getReporter().reportEvent(reqParams, duration);
                }
            }
        }
    }

    @Override
    public void onPostExecute(Object o) {
        finish((String) o);
    }
}
