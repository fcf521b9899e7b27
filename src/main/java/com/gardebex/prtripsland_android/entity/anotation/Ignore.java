/*
 * Field-only marker annotation with no elements, retained at runtime so reflection can detect it.
 */
package com.gardebex.prtripsland_android.entity.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Ignore {
}
