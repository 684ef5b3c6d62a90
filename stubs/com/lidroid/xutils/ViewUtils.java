// Small working replacement for xUtils' ViewUtils (the library is not served): injects
// @ViewInject fields and binds @OnClick / @OnItemClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Walks the handler's class and its superclasses, stopping at the first class whose name starts
 * with android. For each annotated field or method it looks up the ids in the Activity or the root
 * view and skips any id that is not found. It then sets the field, or installs a listener that
 * calls the method by reflection.
 */
public class ViewUtils {
    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        injectObject(activity, activity);
    }

    public static void inject(Object handler, View root) {
        injectObject(handler, root);
    }

    /** source is the Activity or the root View the ids are looked up in. */
    private static void injectObject(Object handler, Object source) {
        for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) continue;
                View view = find(source, inject.value());
                if (view == null) continue;
                field.setAccessible(true);
                try {
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                OnClick click = method.getAnnotation(OnClick.class);
                if (click != null) {
                    method.setAccessible(true);
                    for (int id : click.value()) {
                        View view = find(source, id);
                        if (view != null) view.setOnClickListener(clickListener(handler, method));
                    }
                }
                OnItemClick itemClick = method.getAnnotation(OnItemClick.class);
                if (itemClick != null) {
                    method.setAccessible(true);
                    for (int id : itemClick.value()) {
                        View view = find(source, id);
                        if (view instanceof AdapterView) {
                            ((AdapterView<?>) view).setOnItemClickListener(itemClickListener(handler, method));
                        }
                    }
                }
            }
        }
    }

    private static View find(Object source, int id) {
        return source instanceof Activity ? ((Activity) source).findViewById(id) : ((View) source).findViewById(id);
    }

    private static View.OnClickListener clickListener(final Object handler, final Method method) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoke(handler, method, v);
            }
        };
    }

    private static AdapterView.OnItemClickListener itemClickListener(final Object handler, final Method method) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                invoke(handler, method, parent, view, position, id);
            }
        };
    }

    private static void invoke(Object handler, Method method, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
