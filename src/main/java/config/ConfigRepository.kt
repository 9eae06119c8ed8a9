package config

/** The remote settings as the place-an-ad forms name them. */
typealias ConfigRepository = ConfigHelper
