package widgets

/** The content area of the car payment calculator's detail screen. */
class CalcDetailContent
