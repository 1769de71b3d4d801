/*
 * Prepares a VAST companion ad element. It fits the scenario's declared width and height to the
 * display, asks the resource converter for a resource URI at that fitted pixel size, and loads it
 * into the view. prepare always uses the scenario given to the constructor. When the converter
 * yields an empty result, prepare reports a VastElementLoadingException through the callback and
 * leaves the view untouched.
 */
package app.companion;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.model.VastCompanionScenario;
import com.smaato.sdk.video.vast.model.VastScenarioResourceData;
import com.smaato.sdk.video.vast.utils.VastScenarioResourceDataConverter;
import com.smaato.sdk.video.vast.widget.element.VastElementException;
import com.smaato.sdk.video.vast.widget.element.VastElementLoadingException;
import com.smaato.sdk.video.vast.widget.element.VastElementPresentationManager;
import com.smaato.sdk.video.vast.widget.element.VastElementView;

/**
 * Companion 广告展示器
 */
public final class CompanionPresenter implements VastElementPresentationManager {

    @NonNull
    public final Logger logger;
    @NonNull
    public final VastCompanionScenario companionScenario;
    @NonNull
    public final VastScenarioResourceDataConverter resourceConverter;

    public CompanionPresenter(
            @NonNull Logger logger,
            @NonNull VastCompanionScenario companionScenario,
            @NonNull VastScenarioResourceDataConverter resourceConverter) {
        this.logger = Objects.requireNonNull(logger);
        this.companionScenario = Objects.requireNonNull(companionScenario);
        this.resourceConverter = Objects.requireNonNull(resourceConverter);
    }

    /**
     * 计算适配屏幕的 Size 尺寸，超出屏幕时按比例缩小
     */
    @NonNull
    public final Size computeSize(@NonNull VastCompanionScenario  scenario) {
        // Metrics come from the system Resources, not from a Context, so the bounds are the whole
        // display's pixel size and density.
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        final float maxWidth = metrics.widthPixels;
        final float maxHeight = metrics.heightPixels;
        final float metricsDensity = metrics.density;

        // Declared sizes are normalized by UIUtils and converted from dp to pixels with the
        // display density before being compared with the pixel bounds.
        float width = UIUtils.dpToPx(UIUtils.getNormalizedSize(scenario.width), metricsDensity);
        float height = UIUtils.dpToPx(UIUtils.getNormalizedSize(scenario.height), metricsDensity);
        // A non-positive dimension means no usable size was declared, so that side takes the full
        // display extent.
        if (width <= 0) {
            width = maxWidth;
        }
        if (height <= 0) {
            height = maxHeight;
        }
        // Width is clamped first and height scaled by the same ratio to keep the aspect ratio. For
        // example, 1440x960 px on a 1080x1920 display becomes 1080x720.
        if (width > maxWidth) {
            height = (height / width) * maxWidth;
            width = maxWidth;
        }
        // This runs after the width step and can only shrink width further, so both sides end
        // within the display. The int cast below truncates fractions.
        if (height > maxHeight) {
            width = (width / height) * maxHeight;
            height = maxHeight;
        }
        return new Size((int) width, (int) height);
    }

    /**
     * 加载 Companion 资源，资源转换失败时通过回调返回错误
     */
    @Override
    public void prepare(@NonNull VastElementView uiElement, @NonNull Consumer<VastElementException> onError) {
        final Size size = computeSize(companionScenario);
        final VastScenarioResourceData resourceData = companionScenario.resourceData;
        // The converter receives the fitted size, so the chosen resource matches the size later
        // applied to the view.
        final String resource = resourceConverter.getUriFromResources(resourceData, size.width, size.height);
        // A null or empty URI means the resource data could not be converted. The error callback
        // fires and neither load nor setSize is called.
        if (TextUtils.isEmpty(resource)) {
            onError.accept(new VastElementLoadingException(
                    String.format("Error while preparing Companion. Unable to convert Companion " +
                            "resource: %s", resourceData)));
            return;
        }

        uiElement.load(resource);
        uiElement.setSize(size.width, size.height);
    }
}
