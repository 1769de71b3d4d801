package reward;

import android.content.Context;

import com.mbridge.msdk.out.MBRewardVideoHandler;

import java.util.HashMap;
import java.util.Map;

/** One Mintegral rewarded video handler per ad unit, kept until the unit's ad is released. */
public class RewardVideoManager {

    private static final RewardVideoManager INSTANCE = new RewardVideoManager();

    private final Map<String, MBRewardVideoHandler> handlers = new HashMap<>();

    public static RewardVideoManager getInstance() {
        return INSTANCE;
    }

    public synchronized MBRewardVideoHandler getHandler(Context context, String placementId, String unitId) {
        MBRewardVideoHandler handler = handlers.get(unitId);
        if (handler == null) {
            handler = new MBRewardVideoHandler(context, placementId, unitId);
            handlers.put(unitId, handler);
        }
        return handler;
    }

    public synchronized void release(String unitId) {
        handlers.remove(unitId);
    }
}
