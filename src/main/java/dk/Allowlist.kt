package dk

/**
 * The apps that may read the shared login: their package names, and the lowercase hex SHA-256
 * digests of the certificates they must be signed with (both must match).
 */
object Allowlist {
    val packageNames: MutableSet<String> = mutableSetOf("com.dranovan.android")
    val signatureHashes: MutableSet<String> = mutableSetOf()
}
