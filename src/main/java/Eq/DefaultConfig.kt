package Eq

/** Paging settings of the lists that load page by page. */
class DefaultConfig private constructor() {
    val pageSize: Int = 10

    companion object {
        private val instance = DefaultConfig()

        @JvmStatic
        fun getInstance(): DefaultConfig = instance
    }
}
