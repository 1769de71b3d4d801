package trace;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {

    @Test
    public void namedComponentsAreCreatedInsideTheirTraceSection() {
        List<String> openAtCreation = new ArrayList<>();
        Component<String> named = Component.builder(String.class).name("greeting")
                .factory(c -> { openAtCreation.addAll(ShadowTrace.getCurrentSections()); return "hello"; }).build();
        Component<Integer> unnamed = Component.builder(Integer.class)
                .factory(c -> { openAtCreation.addAll(ShadowTrace.getCurrentSections()); return 7; }).build();
        // Runnable::run runs events on the calling thread, so sections open and close within
        // get().
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponentRegistrar(() -> Arrays.asList(named, unnamed))
                .setProcessor(new TracingComponentRegistrar())
                .build();

        assertEquals("hello", runtime.get(String.class));
        assertEquals(Integer.valueOf(7), runtime.get(Integer.class));
        // Only the named component opened a section, named after the component. The unnamed one
        // ran with none open.
        assertEquals(Arrays.asList("greeting"), openAtCreation);
        // Each section is closed once its factory has returned.
        assertEquals(0, ShadowTrace.getCurrentSections().size());
    }
}
