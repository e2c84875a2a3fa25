package com.calrovex

import android.os.Bundle
import android.widget.TextView

/**
 * The result chart of the game ResultAdapter opens it with ("gameName").
 */
class Chart : TitledScreen(R.layout.activity_chart) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null, which leaves the title empty.
        findViewById<TextView>(R.id.gameName).text = intent.getStringExtra("gameName")
    }
}
