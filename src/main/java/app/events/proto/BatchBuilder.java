package app.events.proto;

import W0.t_2;
import W0.v_2;
import W0.x;

public final class BatchBuilder extends t_2 {
    public BatchBuilder(v_2 defaultInstance) {
        super(defaultInstance);
    }

    public final void addEvents(EventBuilder eventBuilder) {
        c();
        BatchData batchData = (BatchData) this.b;
        EventData eventData = (EventData) eventBuilder.a();
        batchData.getClass();
        x events = batchData.events;
        if (!((W0.b) events).a) {
            int size = events.size();
            batchData.events = events.a(size == 0 ? 10 : size * 2);
        }
        batchData.events.add(eventData);
    }

    public final void setAppId(String str) {
        c();
        BatchData batchData = (BatchData) this.b;
        batchData.getClass();
        str.getClass();
        batchData.appId = str;
    }
}
