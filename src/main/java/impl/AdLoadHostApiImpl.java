package impl;

import api.AdApi;
import api.AdLoadHostApi;

/** The load host API, with the Dart bridge its loads report to. */
public class AdLoadHostApiImpl implements AdLoadHostApi {
    private final AdApi.AdFlutterApi bridge;

    public AdLoadHostApiImpl(AdApi.AdFlutterApi bridge) {
        this.bridge = bridge;
    }
}
