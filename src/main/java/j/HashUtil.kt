package j

object HashUtil {
    /** The element [fromEnd] places from the end of [list] (1 is the last one). */
    @JvmStatic
    fun elementFromEnd(list: List<*>, fromEnd: Int): Any? = list[list.size - fromEnd]
}
