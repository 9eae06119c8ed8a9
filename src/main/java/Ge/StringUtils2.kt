package Ge

/** String helpers of the current screens. */
object StringUtils2 {
    /** The pieces joined in order, a null piece left out: ("Ann", " ", "Lee") gives "Ann Lee". */
    fun concat(vararg pieces: String?): String = pieces.filterNotNull().joinToString("")
}
