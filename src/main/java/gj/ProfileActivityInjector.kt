package gj

/** The activity components that can inject ProfileActivity. */
interface ProfileActivityInjector

/** The activity components that can inject SellerProfileActivity. */
interface SellerProfileActivityInjector
