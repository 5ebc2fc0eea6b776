package app.util;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Constructor;

/** Builds intents for activity classes and instances of classes from constructor arguments. */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** An intent that starts the given activity class. */
    public static Intent create(Context context, Class<?> activityClass) {
        return new Intent(context, activityClass);
    }

    public static Intent newIntent(Context context, Class<?> activityClass) {
        return create(context, activityClass);
    }

    /** A new instance of the class, made by the public constructor that takes these arguments. */
    public static Object create(Class<?> type, Object... args) {
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            if (params.length != args.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < params.length && fits; i++) {
                // A primitive parameter takes its boxed argument: the wrapper is the class of the
                // primitive's default value.
                Class<?> param = params[i].isPrimitive()
                        ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(params[i], 1), 0).getClass() : params[i];
                fits = args[i] == null ? !params[i].isPrimitive() : param.isInstance(args[i]);
            }
            if (fits) {
                try {
                    return constructor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No constructor of " + type.getName() + " for these arguments");
    }

    /** Camera moves for MapActivity (the Maps SDK's CameraUpdateFactory under this name). */
    public static app.map.CameraUpdate newCameraPosition(com.google.android.gms.maps.model.CameraPosition position) {
        return new app.map.CameraUpdate(position, Float.NaN);
    }

    public static app.map.CameraUpdate newLatLngBounds(com.google.android.gms.maps.model.LatLngBounds bounds, int padding) {
        return O1.a_2.w(bounds, padding);
    }
}
