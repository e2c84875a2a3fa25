/*
 * Binds each ResultData to a result_design row with the game name, a combined result string, the
 * current date and a chart button. The list is fixed when the adapter is constructed, so Result
 * shows new data by setting a new adapter. The button starts Chart with the row's game name as the
 * "gameName" extra.
 */
package com.calrovex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import java.util.Calendar

class ResultAdapter(
    private var gameData: List<ResultData>,
    activity: Activity
) : RecyclerView.Adapter<ResultAdapter.ViewHolder>() {

    /**
     * Holds the activity passed in; it is used to start Chart.
     */
    var context: Context = activity
    private var mActivity: Activity = activity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.result_design, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val result = gameData[position]
        holder.gameName.text = result.gameName
        // For example, openPana "123", openDigit "6", closeDigit "4" and closePana "590" give
        // "123-64-590". When all four fields are empty, as optString leaves them, the result is
        // "--".
        val arr = result.openPana +"-"+result.openDigit+result.closeDigit+"-"+result .closePana
        holder.result.text=arr
        val sharedPreferences = context.getSharedPreferences("myApp", Context.MODE_PRIVATE)
        // The date is the device's current date at bind time, not a value from the data.
        // Calendar.MONTH counts from zero, hence the +1, and single-digit parts are not
        // zero-padded.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        holder.date.text = "$day-$month-$year"
        // Each bind replaces the listener, so the button always opens the chart for the row
        // currently bound at this position.
        holder.btnChart.setOnClickListener {
            val i = Intent(context,Chart::class.java)
            i.putExtra("gameName",result.gameName)
            context.startActivity(i)
        }
    }

    override fun getItemCount(): Int {
        return gameData.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var gameName: TextView = itemView.findViewById(R.id.gameName)
        var result:TextView = itemView.findViewById(R.id.result)
        var date: TextView = itemView.findViewById(R.id.date)
        var btnChart:Button = itemView.findViewById(R.id.btnChart)
    }
}
