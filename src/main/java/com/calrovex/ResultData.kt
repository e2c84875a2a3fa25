/*
 * A mutable holder for one game's result row, which Result fills and ResultAdapter displays.
 */
package com.calrovex

class ResultData {
    var gameName: String? = null
    var openDigit: String? = null
    var openPana: String? = null
    var closeDigit: String? = null
    var closePana: String? = null
}
