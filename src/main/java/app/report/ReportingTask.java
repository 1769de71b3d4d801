/*
 * Holds the data shared by reporting tasks: the params to report, a copy of the target platform
 * ids taken at construction, and the duration passed to reporters.
 */
package app.report;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class ReportingTask extends BaseTask {

    public final JSONObject params;
    public final HashSet<String> platformIds;
    public final long duration;

    public ReportingTask(TaskParams paramSource, HashSet<String> platformIds, JSONObject params, long duration) {
        super(paramSource);
        this.platformIds = new HashSet<>(platformIds);
        this.params = params;
        this.duration = duration;
    }
}
