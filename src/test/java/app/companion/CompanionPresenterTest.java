package app.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.smaato.sdk.video.vast.model.VastCompanionScenario;
import com.smaato.sdk.video.vast.model.VastScenarioResourceData;
import com.smaato.sdk.video.vast.utils.VastScenarioResourceDataConverter;
import com.smaato.sdk.video.vast.widget.element.VastElementException;
import com.smaato.sdk.video.vast.widget.element.VastElementView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompanionPresenterTest {

    @Test
    public void preparesTheCompanionScaledDownToTheScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The companion is twice the screen width in dp and a quarter of that high. Scaled to the
        // screen it becomes screen-wide and a quarter as tall: on a 1080 px screen, 1080 × 270.
        float tooWideDp = 2 * metrics.widthPixels / metrics.density;
        VastScenarioResourceData data = new VastScenarioResourceData(
                Collections.singletonList("https://127.0.0.1/c.png"), null, null);
        CompanionPresenter presenter = new CompanionPresenter(new com.smaato.sdk.core.log.Logger() { },
                new VastCompanionScenario(tooWideDp, tooWideDp / 4, data), new VastScenarioResourceDataConverter());
        VastElementView view = new VastElementView(RuntimeEnvironment.getApplication());
        // A one-slot array lets the lambda record the error.
        VastElementException[] error = new VastElementException[1];

        presenter.prepare(view, e -> error[0] = e);

        assertNull(error[0]);
        assertEquals(metrics.widthPixels, view.getLayoutParams().width);
        assertEquals(metrics.widthPixels / 4, view.getLayoutParams().height);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("https://127.0.0.1/c.png"));
    }
}
