/*
 * Turns a list of WinData records into rows of a RecyclerView, one row per record, using the
 * win_design layout. onCreateViewHolder inflates a row, and the MyViewHolder looks up its nine
 * TextViews once. onBindViewHolder then fills those views with labelled text for the record at the
 * given position. getItemCount reports the list size, which bounds the positions that RecyclerView
 * asks for. The list is fixed when the adapter is built, and nothing here replaces it.
 */
package com.calrovex

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class WinAdapter(private val winData: List<WinData>) : RecyclerView.Adapter<WinAdapter.MyViewHolder>() {

    lateinit var context: Context

    inner class MyViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        lateinit var tvName: TextView
        lateinit var tvType: TextView
        lateinit var tvDate: TextView
        lateinit var tvOpenDigit:TextView
        lateinit var tvOpenPana:TextView
        lateinit var tvCloseDigit:TextView
        lateinit var tvClosePana:TextView
        lateinit var tvWin:TextView
        lateinit var tvPoint:TextView
        /**
         * The views are found once per holder, so recycled rows are rebound without repeating
         * findViewById; each cast throws if that id in win_design is not a TextView.
         */
        init {
            tvName = convertView.findViewById(R.id.tvName) as TextView
            tvType = convertView.findViewById(R.id.tvType) as TextView
            tvDate = convertView.findViewById(R.id.tvDate) as TextView
            tvOpenDigit = convertView.findViewById(R.id.tvOpenDigit) as TextView
            tvOpenPana = convertView.findViewById(R.id.tvOpenPana) as TextView
            tvCloseDigit = convertView.findViewById(R.id.tvCloseDigit) as TextView
            tvClosePana = convertView.findViewById(R.id.tvClosePana) as TextView
            tvWin = convertView.findViewById(R.id.tvWin) as TextView
            tvPoint = convertView.findViewById(R.id.tvPoint) as TextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the XML layout params apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.win_design, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // position is always in 0 until winData.size, because getItemCount returns that size.
        val data = winData[position]
        // Each field goes straight into a string template, so a null value would appear as the
        // text "null".
        holder.tvName.text = "Game Name  : ${data.game_name}"
        holder.tvType.text = "Game Type  : ${data.game_type}"
        holder.tvOpenDigit.text = "Open Digit  : ${data.open_digit}"
        holder.tvOpenPana.text = "Open Panna  : ${data.open_pana}"
        holder.tvCloseDigit.text = "Close Digit  : ${data.close_digit}"
        holder.tvClosePana.text = "Close Panna  : ${data.close_pana}"
        holder.tvDate.text = "Date : ${data.date}"
        holder.tvWin.text = "Winning Points  : ${data.winning_points}"
        holder.tvPoint.text = "Points Action  : ${data.points_action}"
    }

    override fun getItemCount(): Int {
        return winData.size
    }
}
