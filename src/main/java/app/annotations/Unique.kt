/*
 * Runtime-visible marker annotation that can be placed on fields.
 */
package app.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Unique
