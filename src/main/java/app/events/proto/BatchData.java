package app.events.proto;

import W0.U_2;
import W0.V_2;
import W0.t_2;
import W0.u_2;
import W0.v_2;
import W0.x;

public final class BatchData extends v_2 {
    public static final BatchData defaultInstance;
    public static volatile u_2 parser;
    public String appId = "";
    public x events = U_2.d_2;

    static {
        BatchData batchData = new BatchData();
        defaultInstance = batchData;
        batchData.k();
        v_2.d_2.put(BatchData.class, batchData);
    }

    public static BatchBuilder newBuilder() {
        return (BatchBuilder) ((t_2) defaultInstance.f(5));
    }

    @Override
    public final Object f(int i) {
        switch (j.c_2.b(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr = {"appId_", "events_", EventData.class};
                BatchData batchData = defaultInstance;
                return new V_2(batchData, "", objArr);
            case 3:
                return new BatchData();
            case 4:
                return new BatchBuilder(defaultInstance);
            case 5:
                return defaultInstance;
            case 6:
                u_2 parserInstance = parser;
                if (parserInstance == null) {
                    synchronized (BatchData.class) {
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
