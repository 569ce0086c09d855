package app.events.proto;

import W0.V_2;
import W0.u_2;
import W0.v_2;

public final class StatusData extends v_2 {
    public static final StatusData defaultInstance;
    public static volatile u_2 parser;

    static {
        StatusData statusData = new StatusData();
        defaultInstance = statusData;
        statusData.k();
        v_2.d_2.put(StatusData.class, statusData);
    }

    @Override
    public final Object f(int i) {
        switch (j.c_2.b(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr = {"code_", "message_"};
                StatusData statusData = defaultInstance;
                return new V_2(statusData, "", objArr);
            case 3:
                return new StatusData();
            case 4:
                return new StatusBuilder(defaultInstance);
            case 5:
                return defaultInstance;
            case 6:
                u_2 parserInstance = parser;
                if (parserInstance == null) {
                    synchronized (StatusData.class) {
                        parserInstance = parser;
                        if (parserInstance == null) {
                            parserInstance = new u_2();
                            parser = parserInstance;
                        }
                    }
                }
                return parserInstance;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
