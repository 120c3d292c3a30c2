package bh

/**
 * Marks a member that other modules of the app call, so it keeps its name and signature.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS, AnnotationTarget.CONSTRUCTOR)
annotation class Exported
