/*
 * Marker type joining Kotlin's declaration-container and annotated-element interfaces, with no
 * members of its own.
 */
package app.model;

public interface Declaration extends kotlin.reflect.KDeclarationContainer, kotlin.reflect.KAnnotatedElement {
}
