/*
 * Task whose background step clears the source's params by setting them to null and then returns a
 * null result.
 */
package app.report;

public class EmptyTask extends BaseTask {

    public EmptyTask(BaseTask.TaskParams paramSource) {
        super(paramSource);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return computeResult(params);
    }

    public String computeResult(Object... params) {
        paramSource.setParams(null);
        return null;
    }
}
