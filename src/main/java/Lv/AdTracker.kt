package Lv

/** Stand-in for the ad service's impression tracking of result lists: this program shows no ads. */
class AdTracker
