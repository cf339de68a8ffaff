/*
 * Runtime-retained annotation for methods, with a single required string value that reflection can
 * read.
 */
package org.brarefen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes a Condition for a DecisionTable.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Condition {

    String value();

}
