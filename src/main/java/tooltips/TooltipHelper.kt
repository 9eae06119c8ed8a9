package tooltips

/** The tips a results screen shows over its controls (the floor plans screen shows none). */
class TooltipHelper
