package com.calrovex

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that shows [layout] under its title bar, whose back arrow finishes it.
 */
open class TitledScreen(private val layout: Int) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        // Every layout passed here must contain a view with id ivBack, or findViewById returns
        // null and this throws.
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
    }
}

/** Add funds. */
class Add : TitledScreen(R.layout.activity_add)

/** Withdraw funds. */
class Withdraw : TitledScreen(R.layout.activity_withdraw)

/** Bid history. */
class Bids : TitledScreen(R.layout.activity_bids)
