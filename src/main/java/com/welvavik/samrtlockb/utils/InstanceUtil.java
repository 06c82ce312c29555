package com.welvavik.samrtlockb.utils;

import java.lang.reflect.ParameterizedType;

/**
 * Creates the presenter and the model of an MVP screen from the type arguments of its generic
 * superclass (BaseActivity&lt;P, M&gt;).
 */
public class InstanceUtil {

    /**
     * @param o the screen whose superclass is parameterised
     * @param i 0 for the presenter, 1 for the model
     * @return a new instance of the i-th type argument, or null when the superclass has none (a raw
     * BaseActivity) or the class cannot be created
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Object o, int i) {
        try {
            return ((Class<T>) ((ParameterizedType) (o.getClass().getGenericSuperclass())).getActualTypeArguments()[i]).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
