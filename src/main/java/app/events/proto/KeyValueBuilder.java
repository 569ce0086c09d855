package app.events.proto;

import W0.t_2;
import W0.v_2;

public final class KeyValueBuilder extends t_2 {
    public KeyValueBuilder(v_2 defaultInstance) {
        super(defaultInstance);
    }
}
