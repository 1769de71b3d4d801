package app.analysis;

import data.Payload;

public interface EventFilter {
    public boolean accept(BaseEvent event);
    public Payload transform(BaseEvent event, Payload payload);
}
