// Stand-in for the payment maker's base library (com.payu.base): a request to price the EMI tenures of some banks.
package com.payu.base.models.calculateEmi

class CalculateEmiRequest(val bankCodes: List<String>, val offerKeys: List<String>? = null, val amount: Double)
