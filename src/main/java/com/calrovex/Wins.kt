/*
 * Lets the user pick a start and an end date, then posts them with the saved mobile number to the
 * wins API and lists the rows that come back. onCreate wires each date field to pickDate and the
 * Search button to getWins. getWins turns the JSON "result" array into WinData rows and hands them
 * to a new WinAdapter. Each search replaces the whole list.
 */
package com.calrovex

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.calrovex.databinding.ActivityWinsBinding
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

/**
 * Win history: the wins of the saved "mobile" between the picked start and end dates.
 */
class Wins : AppCompatActivity() {
    private lateinit var binding: ActivityWinsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWinsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.ivBack.setOnClickListener { finish() }
        // A tap on a date field opens a picker. The field's text is read only later, when the
        // request builds its params.
        binding.edtStartDate.setOnClickListener { pickDate(binding.edtStartDate) }
        binding.edtEndDate.setOnClickListener { pickDate(binding.edtEndDate) }
        binding.btnSearch.setOnClickListener { getWins() }
    }

    /** Dates are written as yyyy-MM-dd, the form the server compares. */
    private fun pickDate(field: EditText) {
        val calendar = Calendar.getInstance()
        // The picker opens on today's date. Calendar months start at zero, so month 0 is written
        // as "01", and day 7 as "07".
        DatePickerDialog(this, { _, year, month, day ->
            field.setText(String.format("%04d-%02d-%02d", year, month + 1, day))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun getWins() {
        val preferences = getSharedPreferences("myApp", Context.MODE_PRIVATE)
        // On success the adapter is replaced outright. If "result" is missing or is not an array,
        // a JSONException is thrown and only printed, so the old list stays on screen.
        val listener = Response.Listener<String> { response ->
            try {
                val results = JSONObject(response).getJSONArray("result")
                val list = ArrayList<WinData>()
                for (i in 0 until results.length()) {
                    val row = results.getJSONObject(i)
                    val data = WinData()
                    // optString returns an empty string for a missing key, so a row that lacks a
                    // field shows it blank.
                    data.game_name = row.optString("game_name")
                    data.game_type = row.optString("game_type")
                    data.open_digit = row.optString("open_digit")
                    data.open_pana = row.optString("open_pana")
                    data.close_digit = row.optString("close_digit")
                    data.close_pana = row.optString("close_pana")
                    data.date = row.optString("date")
                    data.winning_points = row.optString("winning_points")
                    data.points_action = row.optString("points_action")
                    list.add(data)
                }
                binding.recyclerView.adapter = WinAdapter(list)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val errorListener = Response.ErrorListener { error ->
            Toast.makeText(this, "error$error", Toast.LENGTH_LONG).show()
        }
        // Volley calls getParams when it sends the request, so the dates and the mobile number are
        // read at that moment. A missing mobile number is sent as an empty string.
        val request = object : StringRequest(Method.POST, Config.WINS_API, listener, errorListener) {
            override fun getParams(): Map<String, String> {
                val data: MutableMap<String, String> = HashMap()
                data["mobile"] = preferences.getString("mobile", "").toString()
                data["start_date"] = binding.edtStartDate.text.toString()
                data["end_date"] = binding.edtEndDate.text.toString()
                return data
            }
        }
        Volley.newRequestQueue(this).add(request)
    }
}
