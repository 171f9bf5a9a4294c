package com.apptimize;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A property of a view class that experiments may set: its key, value type, converter and setter.
 *
 * @param <S> the JSON form of the value
 * @param <T> the value as the view takes it
 * @param <V> the view class
 */
public class Bindings<S, T, V> {
    private final String key;
    private final ValueType<?> type;
    private final Converter<S, T> converter;
    private final Reflection.Target<V> target;
    private final List<Method> methods = new ArrayList<Method>();

    private Bindings(String key, ValueType<?> type, Converter<S, T> converter, Reflection.Target<V> target) {
        this.key = key;
        this.type = type;
        this.converter = converter;
        this.target = target;
    }

    public static <S, T, V> Bindings<S, T, V> create(String key, ValueType<?> type, Converter<S, T> converter,
                                                     Reflection.Target<V> target) {
        return new Bindings<S, T, V>(key, type, converter, target);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return key;
    }

    Reflection.Target<V> getTarget() {
        return target;
    }

    public ValueType<?> getValueType() {
        return type;
    }

    public synchronized void setMethod(Method method) {
        methods.add(method);
    }

    public synchronized List<Method> getMethods() {
        return new ArrayList<Method>(methods);
    }

    /**
     * Reads the property of the view in its JSON form.
     */
    public S getValue(View view) throws JSONException {
        try {
            Object value = target.getGetter().invoke(view);
            return converter.toJson(converter.getValueClass().cast(value));
        } catch (NoSuchMethodException e) {
            throw new ConversionException(key);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectionException(e);
        } catch (ClassCastException e) {
            throw new ConversionException(key);
        }
    }

    /**
     * Sets the property of the view to the value given in its JSON form; a value that does not fit is not applied.
     */
    public void apply(View view, Object value) {
        if (!converter.getJsonClass().isInstance(value)) {
            return;
        }
        try {
            T converted = converter.fromJson(converter.getJsonClass().cast(value));
            target.getMethod().invoke(view, converted);
        } catch (NoSuchMethodException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        } catch (InvocationTargetException e) {
            return;
        } catch (RuntimeException e) {
            return;
        }
    }

    public JSONObject toJson(View view) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", key);
        json.put("", getValue(view));
        return json;
    }

    @Override
    public String toString() {
        return key;
    }
}
