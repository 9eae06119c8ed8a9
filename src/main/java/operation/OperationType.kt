package operation

/** What an account form does: create a new account or edit the signed-in one. */
enum class OperationType {
    CREATE,
    EDIT,
}
