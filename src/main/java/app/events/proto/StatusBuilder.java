package app.events.proto;

import W0.t_2;
import W0.v_2;

public final class StatusBuilder extends t_2 {
    public StatusBuilder(v_2 defaultInstance) {
        super(defaultInstance);
    }
}
