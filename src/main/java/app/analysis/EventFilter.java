/*
 * Contract for vetoing a BaseEvent or returning a rewritten JSON array payload for it.
 */
package app.analysis;

import com.google.gson.JsonArray;

public interface EventFilter {
    public boolean intercept(BaseEvent event);
    public JsonArray transform(BaseEvent event, JsonArray payload);
}
