package ids

import org.apache.commons.lang3.RandomStringUtils
import java.util.Random

/** Random 16-character ids, such as the commerce session id of a process run. */
object IdGenerator {
    const val LENGTH = 16

    /**
     * Letters only when [letters] is true, else letters and digits; drawn from [chars] when given.
     */
    fun generate(letters: Boolean, chars: CharArray?, random: Random): String =
        RandomStringUtils.random(LENGTH, 0, 0, true, !letters, chars, random)
}
