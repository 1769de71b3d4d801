package logging;

import app.device.DebugConfig;

public class LogSwitch {
    public static final boolean ENABLED = DebugConfig.DEBUG;
}
