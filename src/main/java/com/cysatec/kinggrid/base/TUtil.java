/*
 * A reflective factory used by the base activity and fragment.
 */
package com.cysatec.kinggrid.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Creates the presenter and the model that a screen names as the type arguments of its base
 * class, through their no-argument constructors.
 */
class TUtil {

    /**
     * Returns null when the screen extends its base class raw, as screens without a presenter do.
     */
    @SuppressWarnings("unchecked")
    static <T> T getT(Object o, int i) {
        // Only the direct superclass's type arguments are read.
        Type type = o.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        try {
            // Index 0 is the presenter type and 1 the model type. Each must be a concrete class
            // with a no-argument constructor, or the cast or the reflective call fails.
            return ((Class<T>) ((ParameterizedType) type).getActualTypeArguments()[i]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so onCreate need not declare them.
            throw new RuntimeException(e);
        }
    }
}
