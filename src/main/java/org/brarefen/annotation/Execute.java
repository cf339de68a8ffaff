package org.brarefen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes a Method to be executed when a rule fires.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Execute {
    /**
     * Read by BasicRule when it gathers execute methods, together with enabled and name.
     */
    int order() default 0;

    boolean enabled() default true;

    // an empty name falls back to the method name
    String name() default "";
}
