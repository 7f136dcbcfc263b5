/*
 * Registers listeners in one list ordered by priority and gives each posted event to those whose
 * parameter type matches, passing over cancelled events unless receiveCanceled is set. Forge's bus
 * resolves a lambda listener's event type when it is added, but here a Consumer added without a
 * type is tried on each event class and is skipped for a class once its own cast fails.
 */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Stand-in for Forge's EventBus, written for this mod: listeners kept in priority order
 * (registration order within a priority), each given the posted events it accepts.
 */
public class EventBus implements IEventBus {
    /**
     * type == null: a Consumer whose event type is unknown; it is offered each event class until it
     * refuses it, and the classes it refused are kept in rejected.
     */
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call,
                            Set<Class<?>> rejected) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override
    public synchronized void register(Object target) {
        if (!registered.add(target)) {
            return;
        }
        boolean wantStatic = target instanceof Class<?>;
        Class<?> owner = wantStatic ? (Class<?>) target : target.getClass();
        for (Method method : owner.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != wantStatic) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method
                        + " must take exactly one Event parameter");
            }
            Object receiver = wantStatic ? null : target;
            add(new Listener(subscribe.priority(), subscribe.receiveCanceled(), params[0],
                    event -> invoke(method, receiver, event), null));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        add(new Listener(priority, false, null, (Consumer<Event>) listener, ConcurrentHashMap.newKeySet()));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled() && !listener.receiveCanceled()) {
                continue;
            }
            if (listener.type() != null) {
                if (listener.type().isInstance(event)) {
                    listener.call().accept(event);
                }
                continue;
            }
            if (listener.rejected().contains(event.getClass())) {
                continue;
            }
            try {
                listener.call().accept(event);
            } catch (ClassCastException e) {
                // The lambda's own cast of an event it does not accept: skip that listener for
                // this event class from now on.
                String message = e.getMessage();
                if (message != null && !message.startsWith("class " + event.getClass().getName() + " cannot be cast")) {
                    throw e;
                }
                listener.rejected().add(event.getClass());
            }
        }
        return event.isCanceled();
    }

    /** Inserts after every listener of the same or a higher priority. */
    private void add(Listener listener) {
        int index = listeners.size();
        while (index > 0 && listeners.get(index - 1).priority().compareTo(listener.priority()) > 0) {
            index--;
        }
        listeners.add(index, listener);
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
