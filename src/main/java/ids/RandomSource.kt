package ids

import java.util.Random

/** One Random per thread, shared by the app's id generation. */
class RandomSource {
    val threadRandom: ThreadLocal<Random> = ThreadLocal.withInitial { Random() }

    companion object {
        @JvmField
        val shared = RandomSource()
    }
}
