/*
 * Inflates two starline layouts through their view bindings under the app theme. It also checks
 * that the grid in the starline play layout measures tall enough to hold every row and sets its
 * own height to match.
 */
package com.calrovex

import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.view.ContextThemeWrapper
import com.calrovex.databinding.ActivityStarlinePlayBinding
import com.calrovex.databinding.ActivityStarlineWinsBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    /**
     * Inflating through a wrapper with the app's theme makes the layouts' theme attributes resolve
     * as they would in the app.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MHMatka)

    @Test
    fun theStarlineBindingsInflate() {
        val inflater = LayoutInflater.from(context)
        assertNotNull(ActivityStarlineWinsBinding.inflate(inflater).btnSearch)
        assertNotNull(ActivityStarlinePlayBinding.inflate(inflater).list)
    }

    @Test
    fun nonScrolGridViewGrowsToShowEveryRow() {
        val grid = ActivityStarlinePlayBinding.inflate(LayoutInflater.from(context)).list
        grid.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, (1..12).map { "$it" })
        // Only 100 px AT_MOST is offered in height, far less than four rows need.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST))
        // measure(0, 0) is UNSPECIFIED in both directions, giving one row's natural height.
        val row = grid.adapter.getView(0, null, grid).apply { measure(0, 0) }.measuredHeight
        // Three columns: twelve items make four rows, all measured although only 100 px were offered.
        assertEquals(grid.measuredHeight, grid.layoutParams.height)
        assert(grid.measuredHeight >= 4 * row) { "${grid.measuredHeight} < ${4 * row}" }
    }
}
