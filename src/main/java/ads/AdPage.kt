package ads

/** The screens an ad request names as its page. */
enum class AdPage { CalcPay }
