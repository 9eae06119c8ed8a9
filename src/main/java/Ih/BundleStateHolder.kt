package Ih

/** A form field whose state the form keeps across recreation (the form saves it in its bundle). */
interface BundleStateHolder
