/*
 * Marker interface that adds no members to Kotlin's KAnnotatedElement.
 */
package app.model;

public interface Annotated extends kotlin.reflect.KAnnotatedElement {}
