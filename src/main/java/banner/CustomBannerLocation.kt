package banner

/** The screens that show a custom banner; [key] names the screen's banner in Remote Config. */
enum class CustomBannerLocation(val key: String) {
    Home("customBannerHome"),
}
