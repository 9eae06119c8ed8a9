package deferred

/** Work held until the app has finished starting. */
class DeferredHelper
