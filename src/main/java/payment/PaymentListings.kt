package payment

import calculator.PaymentCalculation
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.paymentcalculator.MortgageLoanPayment
import com.dranovan.classifieds.paymentcalculator.TradeInLoanPayment

/** A home loan: term in years, with property tax and insurance a year and a down payment. */
class HomesListing(
    val vertical: Vertical, val price: String, val rate: String, val term: String, val zip: String,
    val propertyTax: String, val insurance: String, val downPayment: String
) : PaymentCalculation {
    override fun price() = price
    override fun rate() = rate
    override fun term() = term
    override fun total() =
        MortgageLoanPayment(vertical, price, rate, term, downPayment, propertyTax, insurance, "").calculateMonthlyPayment()
}

/** Any other loan: term in months, less a trade-in. */
class OtherListing(
    val vertical: Vertical, val price: String, val rate: String, val term: String, val zip: String, val tradeIn: String
) : PaymentCalculation {
    override fun price() = price
    override fun rate() = rate
    override fun term() = term
    override fun total() = TradeInLoanPayment(vertical, price, rate, term, "", tradeIn).calculateMonthlyPayment()
}
