package kjv.bible.daily.verse.prayer;

import android.app.Activity;

/** A screen of the app whose class name is under the app's package, the only activities the ad SDK tracks. */
public class AppScreen extends Activity {
}
