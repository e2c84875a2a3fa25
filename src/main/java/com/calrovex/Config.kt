package com.calrovex

/**
 * The app's API. Every URL is built on one base URL, read from the "calrovex.api" setting (a
 * system property), so the app can be pointed at any server, such as the stand-in one.
 */
object Config {
    /**
     * A getter, not a stored value, so the property is read again on every use.
     */
    val BASE_URL: String
        get() = System.getProperty("calrovex.api", "http://localhost:8087/")

    val GAMES_API: String
        get() = BASE_URL + "games"

    val DETAILS_API: String
        get() = BASE_URL + "details"

    val WINS_API: String
        get() = BASE_URL + "wins"
}
