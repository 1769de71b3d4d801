package xd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The eCPM of the last ad of each ad type that was shown. */
public class EcpmStore {

    private static final Map<Integer, Double> ECPMS = new ConcurrentHashMap<>();

    public static void put(int adType, double ecpm) {
        ECPMS.put(adType, ecpm);
    }
}
