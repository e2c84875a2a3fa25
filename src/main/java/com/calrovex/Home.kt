/*
 * Shows the home layout and passes its bottom bar to BottomBar, with Home as the current tab.
 */
package com.calrovex

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The launcher: the bottom bar's Home tab.
 */
class Home : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Because current is itemHome, Home stays under any screen opened from its bar, and
        // History opens Result.
        BottomBar.bind(this, findViewById<BottomNavigationView>(R.id.bottom), R.id.itemHome, Result::class.java)
    }
}
