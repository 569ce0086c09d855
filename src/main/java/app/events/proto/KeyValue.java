package app.events.proto;

import W0.V_2;
import W0.u_2;
import W0.v_2;

public final class KeyValue extends v_2 {
    public static final KeyValue defaultInstance;
    public static volatile u_2 parser;
    public String key = "";
    public String value = "";

    static {
        KeyValue keyValue = new KeyValue();
        defaultInstance = keyValue;
        keyValue.k();
        v_2.d_2.put(KeyValue.class, keyValue);
    }

    @Override
    public final Object f(int i) {
        switch (j.c_2.b(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr = {"", "key_"};
                KeyValue keyValue = defaultInstance;
                return new V_2(keyValue, "", objArr);
            case 3:
                return new KeyValue();
            case 4:
                return new KeyValueBuilder(defaultInstance);
            case 5:
                return defaultInstance;
            case 6:
                u_2 parserInstance = parser;
                if (parserInstance == null) {
                    synchronized (KeyValue.class) {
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
