package themeattr;

import android.content.Context;
import android.util.TypedValue;

public final class AttributeResolver {
    /** The theme's value of attr, or null when the theme has none. */
    public static TypedValue resolve(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        return context.getTheme().resolveAttribute(attr, typedValue, true) ? typedValue : null;
    }

    /** The theme's data for attr; throws, naming the component, when the theme has none. */
    public static int resolveRequired(Context context, int attr, String componentName) {
        TypedValue typedValue = resolve(context, attr);
        if (typedValue == null) {
            throw new IllegalArgumentException(componentName + " requires a value for attribute "
                    + context.getResources().getResourceName(attr) + " in the theme");
        }
        return typedValue.data;
    }
}
