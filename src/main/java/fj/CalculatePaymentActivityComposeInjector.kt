package fj

/** The activity components that can inject CalculatePaymentActivityCompose. */
interface CalculatePaymentActivityComposeInjector
