// Stand-in for the payment maker's card scanner: what a scan reads or why it failed.
package com.payu.cardscanner.model

class PUError(val errorDescription: String?)

class PUText(val text: String?)

class PUCardRecognizer(val number: PUText?, val expiryMonth: PUText?, val expiryYear: PUText?)
