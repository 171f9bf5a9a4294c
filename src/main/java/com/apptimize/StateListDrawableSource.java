/*
 * Reads the per-state entries of a StateListDrawable through three accessor methods found by
 * reflection, and merges two such drawables. A static block resolves the count, state-set and
 * drawable accessors once, and if any one is missing every accessor throws MissingApiException.
 * applyToDrawables hands each child drawable to DrawableAdapter. mergeWith builds a new
 * StateListDrawable that takes, for each state set given at construction, the matching drawable
 * from another source, and then appends this drawable's own states. Reflection failures are
 * wrapped in ReflectionException, and mergeWith rethrows every failure unchecked.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StateListDrawableSource extends AbstractDrawableSource {
    private static Method stateDrawableMethod;
    private static Method stateCountMethod;
    private static Method stateSetMethod;
    private static final String className = StateListDrawableSource.class.getSimpleName();

    // looks up the hidden StateListDrawable accessors by their obfuscated names
    static {
        Class<?> stateListDrawableClass = StateListDrawable.class;
        try {
            // Each method name is rebuilt char by char before its lookup, and the same steps
            // repeat for all three names.
            char[] array = "".toCharArray();
            for (int index = 0, length = array.length; index < length; ++index) {
                int x = 0;
                switch (index % 5) {
                    case 0:  x = 1; break;
                    case 1:  x = 20; break;
                    case 2:  x = 72; break;
                    case 3:  x = 78; break;
                    default: x = 77; break;
                }
                array[index] ^= x;
            }
            // getMethod finds only public methods. The lookups run count, then state set, then
            // drawable, so a NoSuchMethodException at one leaves it and every later one null.
            stateCountMethod = stateListDrawableClass.getMethod(new String(array).intern());

            array = "".toCharArray();
            for (int index = 0, length = array.length; index < length; ++index) {
                int x = 0;
                switch (index % 5) {
                    case 0:  x = 1; break;
                    case 1:  x = 20; break;
                    case 2:  x = 72; break;
                    case 3:  x = 78; break;
                    default: x = 77; break;
                }
                array[index] ^= x;
            }
            // The state-set and drawable accessors both take the state index as an int.
            stateSetMethod = stateListDrawableClass.getMethod(new String(array).intern(), int.class);

            array = "".toCharArray();
            for (int index = 0, length = array.length; index < length; ++index) {
                int x = 0;
                switch (index % 5) {
                    case 0:  x = 1; break;
                    case 1:  x = 20; break;
                    case 2:  x = 72; break;
                    case 3:  x = 78; break;
                    default: x = 77; break;
                }
                array[index] ^= x;
            }
            stateDrawableMethod = stateListDrawableClass.getMethod(new String(array).intern(), int.class);
        } catch (NoSuchMethodException e) {
            // missing methods stay null; hasReflectionMethods() reports it
        }
    }

    private static boolean hasReflectionMethods() {
        // Every public accessor checks this first, so a missing method surfaces as
        // MissingApiException rather than as a NullPointerException from invoking a null Method.
        return null != stateCountMethod && null != stateSetMethod && null != stateDrawableMethod;
    }

    private StateListDrawable drawable;
    private List<int[]> stateSets;

    public StateListDrawableSource(SdkContext sdkContext, StateListDrawable drawable, List<int[]> stateSets) {
        super(sdkContext);
        this.drawable = drawable;
        // The list is copied and made read-only, but its int[] elements are still the caller's
        // arrays.
        this.stateSets = Collections.unmodifiableList(new ArrayList<int[]>(stateSets));
    }

    public List<Drawable> getDrawables() {
        if (!hasReflectionMethods()) {
            throw new MissingApiException();
        }
        List<Drawable> drawables = new ArrayList<Drawable>();
        // Drawables are collected in index order from 0 to count-1, so position i lines up with
        // getStateSet(i).
        int stateCount = getStateCount();
        for (int i=0; i<stateCount; i++) {
            drawables.add(getStateDrawable(i));
        }
        return drawables;
    }

    public int getStateCount() {
        if (!hasReflectionMethods()) {
            throw new MissingApiException();
        }
        try {
            // The accessor returns a boxed Integer, which is unboxed here, and both reflective
            // failures become ReflectionException.
            return (Integer) stateCountMethod.invoke(drawable);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectionException(e);
        }
    }

    public Drawable getStateDrawable(int i) {
        if (!hasReflectionMethods()) {
            throw new MissingApiException();
        }
        try {
            return (Drawable) stateDrawableMethod.invoke(drawable, i);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectionException(e);
        }
    }

    public int[] getStateSet(int i) {
        if (!hasReflectionMethods()) {
            throw new MissingApiException();
        }
        try {
            return (int[]) stateSetMethod.invoke(drawable, i);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectionException(e);
        }
    }

    private StateListDrawable buildStateListDrawable(StateListDrawable drawable) {
        // This drawable's states are appended after whatever the target already holds, and
        // getStateCount is invoked again on every pass.
        for (int i=0; i<getStateCount(); i++) {
            drawable.addState(getStateSet(i), getStateDrawable(i));
        }
        return drawable;
    }

    @Override
    public void applyToDrawables(DrawableResolver resolver) {
        try {
            // Only ReflectionException is caught and logged with table entry 0, and anything else
            // reaches the caller.
            for (Drawable d : getDrawables()) {
                DrawableAdapter.wrap(d).applyToDrawables(resolver);
            }
        } catch (ReflectionException ex) {
            SdkLog.errorRelease(className, strings[0]);
        }
    }

    @Override
    public Drawable mergeWith(AbstractDrawableSource drawableSource) {
        try {
            // With no state sets given, the wrapped drawable is returned unchanged and
            // drawableSource is ignored, even when it is of another type.
            if (this.stateSets.isEmpty()) {
                return this.drawable;
            }
            if (drawableSource instanceof StateListDrawableSource) {
                StateListDrawableSource other = (StateListDrawableSource) drawableSource;
                StateListDrawable result = new StateListDrawable();
                for (int[] stateSet : this.stateSets) {
                    boolean found = false;
                    // Example: this.stateSets is [{1}, {}] and other holds [{}, {1}]. {1} matches
                    // other's index 1 and {} matches index 0, so result maps {1} and {} to other's
                    // drawables in this list's order. Arrays.equals is order-sensitive, so {1,2}
                    // does not match {2,1}, and only the first matching index is used.
                    for (int i=0; i<other.getStateCount(); i++) {
                        if (Arrays.equals(other.getStateSet(i), stateSet)) {
                            found = true;
                            result.addState(stateSet, other.getStateDrawable(i));
                            break;
                        }
                    }
                    if (!found) {
                        // One state set with no equal entry in the other source aborts the whole
                        // merge, and the message is table entry 2 followed by that set.
                        throw new ConversionException(strings[2] + Arrays.toString(stateSet));
                    }
                }
                // The result holds the other source's drawables first and this drawable's states
                // after them, so StateListDrawable reaches this drawable's states only when no
                // earlier entry matches.
                return this.buildStateListDrawable(result);
            } else {
                throw new ConversionException(strings[1] + drawableSource);
            }
        } catch (Throwable thrown) {
            // Checked and unchecked failures alike leave without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getDescription() {
        // This is the fixed text held in table entry 3.
        return strings[3];
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String[] strings;
    // decodes the obfuscated string table
    static {
        // The table has four entries: 0 is the log message in applyToDrawables, 1 and 2 begin the
        // ConversionException messages in mergeWith, and 3 is the description.
        String[] table = new String[4];
        int stringCount = 0;

        char[] array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 1; break;
                case 1:  x = 20; break;
                case 2:  x = 72; break;
                case 3:  x = 78; break;
                default: x = 77; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 1; break;
                case 1:  x = 20; break;
                case 2:  x = 72; break;
                case 3:  x = 78; break;
                default: x = 77; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 1; break;
                case 1:  x = 20; break;
                case 2:  x = 72; break;
                case 3:  x = 78; break;
                default: x = 77; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 1; break;
                case 1:  x = 20; break;
                case 2:  x = 72; break;
                case 3:  x = 78; break;
                default: x = 77; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        strings = table;
    }
}
