package Hh

/** What a form field keeps as its value-change listener; fields hand it on as a [Bg.ChangeReceiver]. */
interface ValueChangedListener
