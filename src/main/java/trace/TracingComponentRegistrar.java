/*
 * Wraps Firebase component registrations so that creating each named component appears as a named
 * section in an Android system trace.
 */
package trace;

import com.google.firebase.components.ComponentRegistrar;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
    /**
     * Brackets the original factory call with a trace section; the finally block ends the section
     * even when creation throws, which keeps begin and end paired on the calling thread.
     */
    public static Object traceComponent(String name, Component component, ComponentContainer container) {
        try {
            TraceSections.beginSection(name);
            return component.getFactory().create(container);
        } finally {
            TraceSections.endSection();
        }
    }

    // Wraps the factory of every named component so its creation runs inside a trace section.
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List list = new ArrayList<>();
        for (Component component : registrar.getComponents()) {
            String name = component.getName();
            // Unnamed components are passed through unchanged.
            if (name != null) {
                // The loop variable is reassigned below, so the lambda captures this fixed copy of
                // the unwrapped component.
                Component original = component;
                component = component.withFactory(container -> traceComponent(name, original, container));
            }
            list.add(component);
        }
        return list;
    }
}
