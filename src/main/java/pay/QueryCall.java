/*
 * Describes a product-details query: QueryCallBuilder requires a QueryParam, and the constructor
 * captures the PayManager's client. query() then passes this call to client.query on the bolts
 * background executor, and results come back through the QueryListener, which may be null.
 */
package pay;

import paysupport.PayLog;

import bolts.Task;

import wj.PayManager;

public final class QueryCall {
    public final QueryParam queryParam;
    public final QueryListener listener;
    public final PayClient client;

    public QueryCall(QueryCallBuilder builder) {
        this.queryParam = QueryCallBuilder.getQueryParam(builder);
        this.listener = QueryCallBuilder.getListener(builder);
        // Captured at construction, like PayCall; a client set later is not used.
        this.client = PayManager.instance.getPayClient();
    }

    public QueryListener getListener() {
        return listener;
    }

    public QueryParam getQueryParam() {
        return queryParam;
    }

    public static class QueryCallBuilder {
        public QueryParam queryParam;
        public QueryListener listener;

        /**
         * Only queryParam is checked; the listener may be null.
         */
        public QueryCall build() {
            if (queryParam == null) {
                throw new RuntimeException("PaySDK QueryCall fail, param is null");
            }
            return new QueryCall(this);
        }

        public static QueryParam getQueryParam(QueryCallBuilder builder) {
            return builder.queryParam;
        }

        public static QueryListener getListener(QueryCallBuilder builder) {
            return builder.listener;
        }

        public QueryCallBuilder setListener(QueryListener listener) {
            this.listener = listener;
            return this;
        }

        public QueryCallBuilder setQueryParam(QueryParam param) {
            this.queryParam = param;
            return this;
        }
    }

    public final void query() {
        // Unlike PayCall.pay, a missing client is only logged, and the listener gets no callback.
        if (client == null) {
            PayLog.log("payClient is null，no init");
            return;
        }
        PayLog.log("call query");

        // The method returns before the query runs; the Task result is discarded.
        Task.call(() -> {
            client.query(QueryCall.this);
            return null;
        }, Task.BACKGROUND_EXECUTOR);
    }
}
