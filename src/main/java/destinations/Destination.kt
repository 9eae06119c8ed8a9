package destinations

import deeplink.DeepLinkType

/** Where a link leads inside the app. */
class Destination(val type: DeepLinkType)
