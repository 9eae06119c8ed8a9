package Rr

/** Marks a screen whose objects come from the app's component. */
@Target(AnnotationTarget.CLASS)
annotation class ActivityMarker
