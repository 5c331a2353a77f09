/*
 * Keeps one selected Calendar and edits it through four NumberPickers (month, day, hour, minute),
 * all inflated from one layout and all reporting to onValueChange. Each picker shows text labels,
 * but its value is an index. onValueChange turns the index back into a calendar field through the
 * apply methods, and the update methods rebuild the labels and the index from the selection.
 * Optional minimum and maximum dates narrow the month and day lists, and setting either one clamps
 * the selection and rebuilds those two pickers. Date mode hides the time pickers.
 */
package com.sybevik.datetime

import android.app.Activity
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.virgintrains.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor

class DateTimePicker(activity: Activity) : NumberPicker.OnValueChangeListener {
    private val view: View
    private val monthPicker: NumberPicker
    private val dayPicker: NumberPicker
    private val hourPicker: NumberPicker
    private val minutePicker: NumberPicker
    private val separator: TextView

    /**
     * Null only until refreshAll runs in init; every later method dereferences it with !!, so init
     * must fill it before anything else reads it.
     */
    private var selected: Calendar? = null
    private var minDate: Calendar? = null
    private var maxDate: Calendar? = null

    /**
     * Minute step: the minute picker shows multiples of it and roundCalendar rounds to it. At 1,
     * rounding only clears seconds and milliseconds.
     */
    private val interval = 1

    init {
        view = activity.layoutInflater
                .inflate(R.layout.date_time_picker, null)

        monthPicker = setupPicker(view.findViewById(R.id.month), true)
        dayPicker = setupPicker(view.findViewById(R.id.day), true)
        hourPicker = setupPicker(view.findViewById(R.id.hour), true)
        minutePicker = setupPicker(view.findViewById(R.id.minute), true)
        separator = view.findViewById(R.id.separator)
        // refreshAll must come first because it creates selected, which the hour and minute
        // updates read.
        refreshAll()
        updateTimes()
    }

    private fun setupPicker(picker: NumberPicker, wrap: Boolean): NumberPicker {
        picker.wrapSelectorWheel = wrap
        picker.setOnValueChangedListener(this)
        return picker
    }

    /**
     * Logs to Crashlytics before throwing, so a bad value leaves a trace even if the exception is
     * caught. updateMinutes needs this because it divides 60 by the interval.
     */
    private fun validateInterval(minutesInterval: Int) {
        if (minutesInterval <= 0) {
            val message = "Minutes interval should be higher than zero"
            val logMessage = "Minutes interval not higher than zero : interval - $minutesInterval"
            Crashlytics.log(logMessage)
            throw IllegalArgumentException(message)
        }
    }

    // The day picker index is relative to the first selectable day of the shown month
    private fun applyDayOffset(offset: Int) {
        // Example: minDate on day 20 of the shown month and picker index 3 give minDate's day of
        // year plus 3, which is day 23. In any other month the list starts at day 1, so index 3 is
        // day 4. The day list is not rebuilt here because the month is unchanged.
        if (minDate != null && selected!!.get(Calendar.YEAR) == minDate!!.get(Calendar.YEAR) &&
                selected!!.get(Calendar.MONTH) == minDate!!.get(Calendar.MONTH)) {
            selected!!.set(Calendar.DAY_OF_YEAR, offset + minDate!!.get(Calendar.DAY_OF_YEAR))
        } else {
            selected!!.set(Calendar.DAY_OF_MONTH, offset + 1)
        }
    }

    private fun hidePickers() {
        hourPicker.visibility = View.GONE
        minutePicker.visibility = View.GONE
        separator.visibility = View.GONE
    }

    private fun applyHour(hour: Int) {
        selected!!.set(Calendar.HOUR_OF_DAY, hour)
    }

    /**
     * Fills selected only while it is still null, from now or from a copy of minDate, rounded up
     * to the interval. Months are rebuilt before days because the day list depends on the selected
     * month. The hour and minute pickers are not touched here.
     */
    private fun refreshAll() {
        if (selected == null) {
            if (minDate == null) {
                val now = GregorianCalendar()
                selected = roundCalendar(now, interval, true)
            } else {
                val newSelected = minDate!!.clone() as Calendar
                selected = roundCalendar(newSelected, interval, true)
            }
        }
        updateMonths()
        updateDays()
    }

    private fun applyMinute(minute: Int) {
        selected!!.set(Calendar.MINUTE, minute * interval)
    }

    private fun updateDays() {
        var minDay: Int
        var maxDay: Int

        // The range is the whole month unless the selection shares month and year with minDate or
        // maxDate, which then set the first or last day.
        minDay = 1
        maxDay = selected!!.getActualMaximum(Calendar.DATE)
        if (minDate != null && selected!!.get(Calendar.YEAR) == minDate!!.get(Calendar.YEAR) &&
                selected!!.get(Calendar.MONTH) == minDate!!.get(Calendar.MONTH) ) {
            minDay = minDate!!.get(Calendar.DAY_OF_MONTH)
        }
        if (maxDate != null && selected!!.get(Calendar.YEAR) == maxDate!!.get(Calendar.YEAR) &&
                selected!!.get(Calendar.MONTH) == maxDate!!.get(Calendar.MONTH) ) {
            maxDay = maxDate!!.get(Calendar.DAY_OF_MONTH)
        }

        // Index of the selected day in the new list. It can fall outside the list when the range
        // has just shrunk; that case is clamped after the picker is filled.
        val currentSelected = selected!!.get(Calendar.DAY_OF_MONTH) - minDay
        val days = arrayOfNulls<String>(maxDay - minDay + 1)

        val dayFormatter = SimpleDateFormat(dayFormat, locale)
        // Works on a copy so the label loop can step day by day without moving the selection.
        val newSelectedCalendar = selected!!.clone() as Calendar
        val today = GregorianCalendar()
        val tomorrow = (today.clone() as GregorianCalendar)
        tomorrow.add(Calendar.DATE, 1)
        newSelectedCalendar.set(Calendar.DAY_OF_MONTH, minDay)

        var i = 0
        var j = minDay
        while (j <= maxDay) {
            // A day matching today's year and day of year is labelled Today instead of the
            // formatted weekday and date.
            if (today[Calendar.YEAR] == newSelectedCalendar[Calendar.YEAR] && today[Calendar.DAY_OF_YEAR] == newSelectedCalendar[Calendar.DAY_OF_YEAR]) {
                days[i] = "Today"
            } else {
                days[i] = dayFormatter.format(newSelectedCalendar.time)
            }
            newSelectedCalendar.add(Calendar.DAY_OF_MONTH, 1)
            i++
            j++
        }

        setPickerValues(days, dayPicker, false)
        // Example: with minDay 20 and maxDay 31, a selected day 5 gives index -15, so the
        // selection moves to day 20 and the picker to index 0.
        if (currentSelected > maxDay - minDay) {
            selected!!.set(Calendar.DAY_OF_MONTH, maxDay)
            dayPicker.value = maxDay - minDay
        } else if (currentSelected < 0) {
            selected!!.set(Calendar.DAY_OF_MONTH, minDay)
            dayPicker.value = 0
        } else {
            dayPicker.value = currentSelected
        }
    }

    private fun applyMonth(offset: Int) {
        // Inverse of updateMonths: the month list starts at minDate's month, or January, so the
        // index is added to that month. A sum above 11 wraps into the next year. Example: start
        // month 10 and offset 2 give 12, so month 0 of startYear + 1.
        val startMonth = if (minDate != null) minDate!!.get(Calendar.MONTH) else 0
        val startYear = if (minDate != null) minDate!!.get(Calendar.YEAR) else GregorianCalendar().get(Calendar.YEAR)
        val selectedMonth = startMonth + offset
        val selectedMonthCheckCal = selected!!.clone() as Calendar
        // The day is checked against the target month's length before the month is set. That way a
        // 31st moved to a 30-day month becomes the 30th instead of spilling into the following
        // month.
        selectedMonthCheckCal.set(Calendar.DAY_OF_MONTH, 1)
        selectedMonthCheckCal.set(Calendar.MONTH, selectedMonth)

        val maxDayForSelected = selectedMonthCheckCal.getActualMaximum(Calendar.DATE)
        if (selected!!.get(Calendar.DAY_OF_MONTH) > maxDayForSelected) {
            selected!!.set(Calendar.DAY_OF_MONTH, maxDayForSelected)
        }

        selected!!.set(Calendar.MONTH, selectedMonth % 12)
        if (selectedMonth > 11) {
            selected!!.set(Calendar.YEAR, startYear + 1)
        } else {
            selected!!.set(Calendar.YEAR, startYear)
        }
        // Days are rebuilt because the new month can have a different length or bounds.
        updateDays()
    }

    private fun updateHours() {
        // Two-digit labels 00 to 23, whose index equals HOUR_OF_DAY, so applyHour can store the
        // index directly.
        val hours = arrayOfNulls<String>(24)
        for (i in 0..23) {
            hours[i] = String.format(locale, hourFormat, i)
        }
        setPickerValues(hours, hourPicker, true)

        val currentHour = selected!!.get(Calendar.HOUR_OF_DAY)
        hourPicker.value = currentHour
    }

    private fun updateMinutes() {
        validateInterval(interval)
        // One label per step, 60 / interval entries, and index times interval gives the minute, as
        // in applyMinute. With interval 1 there are 60 entries and minute 37 sits at index 37.
        val minutes = arrayOfNulls<String>(60 / interval)
        var m = 0
        for (i in 0..59 step interval) {
            minutes[m] = String.format(locale, minuteFormat, i)
            m += 1
        }
        setPickerValues(minutes, minutePicker, true)

        val currentMinute = selected!!.get(Calendar.MINUTE)
        minutePicker.value = currentMinute / interval
    }

    private fun updateMonths() {
        var minMonth = 0
        var maxMonth = 11
        // Only month numbers are compared, not years, so the list makes at most one pass through
        // the twelve months.
        if (minDate != null) {
            minMonth = minDate!!.get(Calendar.MONTH)
        }
        if (maxDate != null) {
            maxMonth = maxDate!!.get(Calendar.MONTH)
        }

        val months: Array<String?>
        // Stays 0 when the selected month is not in the list, so the first listed month is shown.
        var currentSelectedArrayIndex = 0
        var currentMonthIndex = 0
        val dateFormat = SimpleDateFormat(monthFormat, locale)
        val selectedMonth = selected!!.get(Calendar.MONTH)
        // The range wraps over the end of the year
        if (minMonth > maxMonth) {
            // Example: minMonth 10 and maxMonth 1 give 12 - 10 + 1 + 1 = 4 slots. This loop fills
            // months 10 and 11, then minMonth is reset to 0 so the loop below fills 0 and 1.
            months = arrayOfNulls(12 - minMonth + maxMonth + 1)
            for (i in minMonth..11) {
                val curr = GregorianCalendar()
                // Day 1 is set before the month so that a current day such as the 31st cannot roll
                // the label into the following month.
                curr.set(Calendar.DAY_OF_MONTH, 1)
                curr.set(Calendar.MONTH, i)
                if (selectedMonth == i) {
                    currentSelectedArrayIndex = currentMonthIndex
                }
                months[currentMonthIndex] = dateFormat.format(curr.time)
                currentMonthIndex++
            }
            minMonth = 0
        } else {
            months = arrayOfNulls(maxMonth - minMonth + 1)
        }

        for (i in minMonth..maxMonth) {
            val curr = GregorianCalendar(locale)
            curr.set(Calendar.DAY_OF_MONTH, 1)
            curr.set(Calendar.MONTH, i)
            if (selectedMonth == i) {
                currentSelectedArrayIndex = currentMonthIndex
            }
            months[currentMonthIndex] = dateFormat.format(curr.time)
            currentMonthIndex++
        }

        setPickerValues(months, monthPicker, false)
        monthPicker.value = currentSelectedArrayIndex
    }

    private fun updateTimes() {
        updateMinutes()
        updateHours()
    }

    fun getSelected(): Calendar? {
        return selected
    }

    /**
     * Rebuilds every picker. Only the mode date, in any letter case, hides the time pickers, and
     * nothing here shows them again.
     */
    fun setMode(mode: String?) {
        refreshAll()
        updateTimes()
        if (mode != null && mode.equals("date", ignoreCase = true)) {
            hidePickers()
        }
    }

    fun setMaxDate(end: Calendar) {
        maxDate = end
        // The caller's Calendar is kept by reference and moved to 23:59 of its day, so the whole
        // last day stays selectable. A later selection is pulled back to it, rounded down.
        end[Calendar.MINUTE] = 59
        end[Calendar.HOUR_OF_DAY] = 23
        if (selected != null) {
            if (selected!!.after(end)) {
                val newSelected = end.clone() as Calendar
                selected = roundCalendar(newSelected, interval, false)
            }
        }

        // Checked after maxDate is stored; the message is logged to Crashlytics before throwing.
        if (minDate != null && minDate!!.after(end)) {
            Crashlytics.log("Start date after end Date : endDate - $end - startDate - $minDate")
            throw IllegalArgumentException("End date cannot be before the start date")
        }
        // selected is non-null here, so this only rebuilds the month and day lists, not the time
        // pickers.
        refreshAll()
    }

    fun getView(): View {
        return view
    }

    fun setMinDate(start: Calendar) {
        minDate = start
        // Moved to 00:00 of its day so the whole first day stays selectable. An earlier selection
        // jumps forward to it, rounded up.
        start[Calendar.MINUTE] = 0
        start[Calendar.HOUR_OF_DAY] = 0

        if (selected != null) {
            if (selected!!.before(start)) {
                val newSelected = start.clone() as Calendar
                selected = roundCalendar(newSelected, interval, true)
            }
        }

        if (maxDate != null && maxDate!!.before(start)) {
            Crashlytics.log("End date before Start Date : endDate - $maxDate - startDate - $start")
            throw IllegalArgumentException("Start date cannot be after the end date")
        }

        refreshAll()
    }

    /**
     * Pickers are matched by identity, and each index becomes a field of selected. Only a month
     * change rebuilds another picker, the day list.
     */
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        if (picker === monthPicker) {
            applyMonth(newVal)
        } else if (picker === dayPicker) {
            applyDayOffset(newVal)
        } else if (picker === hourPicker) {
            applyHour(newVal)
        } else if (picker === minutePicker) {
            applyMinute(newVal)
        }
    }

    companion object {
        private val locale = Locale.UK
        private const val hourFormat = "%02d"
        private const val minuteFormat = hourFormat
        private const val dayFormat = "EEE, d"
        private const val monthFormat = "MMM"

        // Rounds the minutes to a multiple of the interval and clears seconds and milliseconds
        private fun roundCalendar(calendar: Calendar, minutesInterval: Int, roundUp: Boolean): Calendar {
            // Example: with interval 15 and minute 50, rounding up gives ceil(3.33) = 4, and 4 *
            // 15 = 60, which wraps to 0, so an hour is added and the minute set to 0. Rounding
            // down gives floor 3, minute 45. Interval 1 skips this block.
            if (minutesInterval > 1) {
                val calMinutes = calendar[Calendar.MINUTE]
                val minutesRem = calMinutes / minutesInterval.toFloat()
                if (minutesRem.toDouble() == Math.floor(minutesRem.toDouble()) && !minutesRem.toDouble().isInfinite()) {
                    calendar[Calendar.MINUTE] = calMinutes
                } else {
                    var mins = if (roundUp) ceil(minutesRem.toDouble()) else floor(minutesRem.toDouble())
                    mins = mins.toInt().times(minutesInterval).rem(60).toDouble()
                    if (calMinutes > 0 && mins == 0.0) {
                        calendar.add(Calendar.HOUR_OF_DAY, 1)
                    }
                    calendar[Calendar.MINUTE] = mins.toInt()
                }
            }
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar
        }

        private fun setPickerValues(data: Array<String?>, picker: NumberPicker, wrapSelectorWheel: Boolean) {
            val isIncrementingMax = picker.maxValue < data.size - 1
            val max = data.size - 1
            // The value is reset to 0 so it stays inside the range while the range changes.
            // Callers set the real index afterwards.
            picker.minValue = 0
            picker.value = 0
            // Order matters: the displayed values must never be shorter than the max value allows
            if (isIncrementingMax) {
                picker.displayedValues = data
                picker.maxValue = max
            } else {
                picker.maxValue = max
                picker.displayedValues = data
            }

            // With 3 or fewer entries, wrapping is forced off whatever the caller asked for.
            if (data.size > 3) {
                picker.wrapSelectorWheel = wrapSelectorWheel
            } else {
                picker.wrapSelectorWheel = false
            }
        }
    }
}
