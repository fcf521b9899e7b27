/*
 * Field-only marker with no elements, kept at runtime so code can find it through reflection.
 */
package com.gardebex.prtripsland_android.entity.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Nullable {
}
