/*
 * Tests the Wins screen. Two date fields set a range, Search loads the saved mobile's wins from
 * the ApiServer, and the recycler lists them. pick() opens a field's DatePickerDialog, sets the
 * date and presses OK, then idles the looper so the field shows the new date.
 */
package com.calrovex

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WinsTest : AppTestSupport() {

    private fun pick(field: View, year: Int, month: Int, day: Int) {
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun searchListsTheWinsOfTheSavedMobileInTheChosenDates() {
        prefs().edit().putString("mobile", "9876543210").commit()
        val wins = Robolectric.buildActivity(Wins::class.java).setup().get()
        // DatePicker months are zero-based: month 11 is December, shown below as 2026-12-01.
        pick(wins.findViewById(R.id.edtStartDate), 2026, 11, 1)
        pick(wins.findViewById(R.id.edtEndDate), 2026, 11, 5)
        assertEquals("2026-12-01", wins.findViewById<TextView>(R.id.edtStartDate).text.toString())
        wins.findViewById<View>(R.id.btnSearch).performClick()
        val recycler = wins.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the wins") { recycler.adapter != null }
        // The recycler is measured and laid out by hand so its rows exist as children to read.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 1920)
        val names = (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
        // Rajdhani Night (2026-11-20) is outside the dates; the other mobile's Milan Day win is not listed.
        assertEquals(listOf("Game Name  : Kalyan Morning", "Game Name  : Milan Day"), names)
        // The second row is the Milan Day win.
        assertEquals("Winning Points  : 4500", recycler.getChildAt(1).findViewById<TextView>(R.id.tvWin).text.toString())

        wins.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(wins.isFinishing)
    }
}
