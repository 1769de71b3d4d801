package trace;

import com.google.firebase.components.ComponentRegistrar;

import ea.d_2;
import ea.e_2;
import ea.j_2;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements j_2 {
    public static Object traceComponent(String name, d_2 component, e_2 container) {
        try {
            TraceSections.beginSection(name);
            return component.f().a(container);
        } finally {
            TraceSections.endSection();
        }
    }

    // Wraps the factory of every named component so its creation runs inside a trace section.
    @Override
    public List<d_2<?>> a(ComponentRegistrar registrar) {
        List list = new ArrayList<>();
        for (d_2<?> component : registrar.getComponents()) {
            String name = component.g();
            if (name != null) {
                d_2<?> original = component;
                component = component.r(container -> traceComponent(name, original, container));
            }
            list.add(component);
        }
        return list;
    }
}
