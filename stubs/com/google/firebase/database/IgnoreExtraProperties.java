/*
 * Stand-in for the Firebase Realtime Database client's IgnoreExtraProperties annotation. The
 * stand-in ignores unknown properties on every class, so the annotation only marks intent.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
