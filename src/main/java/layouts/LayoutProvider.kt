package layouts

/** A screen that names its layout; BaseActivity sets it as the content. */
interface LayoutProvider {
    val layoutResId: Int
}
