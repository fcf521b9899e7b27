/*
 * Runtime-retained, field-only marker with no elements; its mere presence on a field is the
 * signal.
 */
package com.gardebex.prtripsland_android.entity.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Key {
}
