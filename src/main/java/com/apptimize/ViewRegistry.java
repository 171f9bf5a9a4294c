/*
 * Keeps bindings in a two-level map, from view class name to binding key, and serves lookups and
 * JSON snapshots from it. register stores a binding and checks drawable-typed bindings against
 * ImageLoader's known keys. registerAndBind also hooks the binding's target method through
 * Bootstrap. Hooks are installed only after setFactory has supplied a factory; otherwise an error
 * is logged. find and collectViewData walk a view's class and then its superclasses, so a binding
 * registered on a parent class also applies to subclasses.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewRegistry {
    /**
     * Outer key is the fully qualified class name and inner key is the binding key, so registering
     * the same class and key again replaces the earlier binding.
     */
    private final Map<String, Map<String, Bindings<?,?,?>>> bindingsByClass = new HashMap<>();
    private ViewWrapperFactory factory;

    public static final String logTag = ViewRegistry.class.getSimpleName();

    /**
     * Checks only bindings whose value class is a Drawable or an AbstractDrawableSource; an
     * unknown key is logged but the binding is still registered.
     */
    private static void validateDrawable(Bindings<?, ?, ?> binding) {
        final Class type = binding.getValueType().getValueClass();
        if(Drawable.class.isAssignableFrom(type) || AbstractDrawableSource.class.isAssignableFrom(type)) {
            if(!ImageLoader.isKnownKey(binding.getKey())) {
                SdkLog.error(logTag, messages[2] + binding.getKey() + messages[3]);
            }
        }
    }

    public Bindings register(Bindings<?,?,?> binding) {
        boolean flag = BindingTypes.flag;
        final String viewClass = binding.getTarget().getViewClass().getName();
        validateDrawable(binding);
        // Creates the inner map the first time a class receives a binding.
        if (!bindingsByClass.containsKey(viewClass)) {
            bindingsByClass.put(viewClass, new HashMap<>());
        }
        bindingsByClass.get(viewClass).put(binding.getKey(), binding);
        if(flag) {
            FeatureFlags.enabled = !FeatureFlags.enabled;
        }
        return binding;
    }

    private void bindMethod(Bindings<?,?,?> binding, Method method) {
        // A null method is only logged at debug level; the binding stays registered but has no
        // hook.
        if (method == null) {
            SdkLog.debugQuiet(logTag, messages[0] + binding);
            return;
        }
        // With a factory set, a BindingHook is attached to the method and the method is recorded
        // on the binding. It returns there unless BindingTypes.flag is set, in which case it also
        // logs the error below.
        if (factory != null) {
            BindingHook hook = new BindingHook(factory, binding, method);
            Bootstrap.addHook(method, hook);
            binding.setMethod(method);
            if (!BindingTypes.flag) {
                return;
            }
        }
        // Reached when no factory has been set, so no hook was installed.
        SdkLog.error(logTag, messages[1]);
    }

    public <S,T,V> Bindings<S,T,V> registerAndBind(Bindings<S,T,V> binding) {
        // Registration comes first, so find still returns the binding even when method lookup
        // throws and only a warning is logged.
        register(binding);
        try {
            bindMethod(binding, binding.getTarget().getMethod());
        } catch (NoSuchMethodException e) {
            SdkLog.warning(logTag, messages[4] + binding.getKey(), e);
        }
        return binding;
    }

    public void bind(Bindings<?,?,?> binding, Method method) {
        bindMethod(binding, method);
    }

    public Bindings<?,?,?> find(Object view, String key) {
        return findInHierarchy(view.getClass(), key);
    }

    /**
     * The nearest class in the superclass chain that has the key wins. Past Object the superclass
     * is null, so null is returned. For example, a key registered only on View is found for a
     * Button after Button and TextView miss.
     */
    private Bindings<?,?,?> findInHierarchy(Class<?> viewClass, String key) {
        if (viewClass == null) {
            return null;
        }
        Map<String, Bindings<?,?,?>> map = bindingsByClass.get(viewClass.getName());
        if (map != null && map.containsKey(key)) {
            return map.get(key);
        }
        return findInHierarchy(viewClass.getSuperclass(), key);
    }

    public JSONArray collectViewData(View rootView) {
        boolean flag = BindingTypes.flag;
        Class<? extends View> viewClass = rootView.getClass();
        JSONArray jsonArray = new JSONArray();
        // Visits the root view's class and then each superclass up to Object, adding every binding
        // found at each level. Subclass bindings come first, and a key registered at two levels
        // appears twice.
        for (Class<?> c = viewClass; c != null; c = c.getSuperclass()) {
            Map<String, Bindings<?,?,?>> map = bindingsByClass.get(c.getName());
            if(map != null || flag) {
                for (Bindings<?,?,?> binding : map.values()) {
                    try {
                        JSONObject obj = binding.toJson(rootView);
                        // A null JSON result is logged at info level and skipped; with flag set,
                        // null is added to the array instead.
                        if (obj == null) {
                            SdkLog.info(logTag, String.format(messages[5], binding.getKey(), rootView));
                            if (!flag) {
                                continue;
                            }
                        }
                        jsonArray.put(obj);
                    } catch (JSONException e) {
                        SdkLog.errorRelease(logTag, String.format(messages[7], binding.getKey(), rootView), e);
                    } catch (ConversionException e) {
                        // An IgnorableConversionException is logged only when SdkConfig.isLocked
                        // or flag is set; any other ConversionException is always logged at debug
                        // level.
                        if (!(e instanceof IgnorableConversionException) || SdkConfig.isLocked || flag) {

                            SdkLog.debug(logTag, String.format(messages[6], binding.getKey(), rootView), e);
                        }
                    }
                    // With flag set, only the first binding of the first class is processed.
                    if (flag) {
                        break;
                    }
                }
            }
            if (flag) {
                break;
            }
        }
        return jsonArray;
    }

    /**
     * Must be called before bind or registerAndBind; while the factory is null, bindMethod logs an
     * error instead of hooking.
     */
    public void setFactory(ViewWrapperFactory factory) {
        this.factory = factory;
    }

    // XOR-decodes obfuscated string constants
    private static String[] decodeAll(String... encoded) {
        // Uses the same index-based XOR over five masks as ViewInfo.decode, but with different
        // mask values; each string restarts at index 0.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Message texts indexed by where they are used: 0 for a null method, 1 for a missing factory,
     * 2 and 3 around an unknown drawable key, 4 for a missing method, and 5 to 7 as String.format
     * templates taking the key and the view.
     */
    private static final String[] messages = decodeAll("", "", "", "", "", "", "", "");
}
