/*
 * Abstract processing step that takes a response, config and Context and returns a response of the
 * same type.
 */
package com.my.target;

import android.content.Context;

public abstract class SectionParser<T extends AdResponse> {
    public abstract T process(T t, AdConfig adConfig, Context context);
}
