package manager;

import ads.AdInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ad instances registered to receive the app's reports (app.report's event and impression tasks). */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private final List<AdInstance> adInstances = new CopyOnWriteArrayList<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void addAdInstance(AdInstance instance) {
        adInstances.add(instance);
    }

    public List<AdInstance> getAdInstances() {
        return adInstances;
    }
}
