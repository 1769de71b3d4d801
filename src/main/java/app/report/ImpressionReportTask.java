/*
 * Reporting task that reports impressions only when its params differ from those the param source
 * already holds. The background step compares them, stores the new params in the source and
 * returns their JSON string, or returns null on a match; finish then skips reporting for a null or
 * empty result but still notifies the listener.
 */
package app.report;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import util.AdChecks;
import ads.AdInstance;
import manager.AdManager;

public class ImpressionReportTask extends ReportingTask {

    public ImpressionReportTask(TaskParams paramSource, HashSet<String> platformIds, JSONObject params, long duration) {
        super(paramSource, platformIds, params, duration);
    }

    @Override
    public void finish(String result) {
        if (!TextUtils.isEmpty(result)) {
            reportEvents(result);
        }
        super.finish(result);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return computeResult(params);
    }

    public String computeResult(Object... params2) {
        // Nothing to report when the source already holds the same params
        if (AdChecks.isSame(params, paramSource.getParams())) {
            return null;
        }
        paramSource.setParams(params);

        return params.toString();
    }

    public final void reportEvents(String reqParams) {
        AdManager ad = AdManager.getInstance();
        if (ad != null) {
            for (AdInstance instance : ad.getAdInstances()) {
                if (platformIds.contains(instance.getPlatformId())) {
                    instance.getReporter().reportImpression(reqParams, duration);
                }
            }
        }
    }

    @Override
    public void onPostExecute(Object o) {
        finish((String) o);
    }
}
