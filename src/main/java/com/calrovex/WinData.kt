package com.calrovex

/**
 * One win as the server's JSON names its fields; Wins fills them with optString.
 */
class WinData {
    /**
     * Filled by optString, so a field absent from the JSON becomes empty text rather than null.
     */
    var game_name: String? = null
    var game_type: String? = null
    var open_digit: String? = null
    var open_pana: String? = null
    var close_digit: String? = null
    var close_pana: String? = null
    var date: String? = null
    var winning_points: String? = null
    var points_action: String? = null
}
