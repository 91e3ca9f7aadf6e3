/*
 * A booking form takes a name, phone, email, date, time and message, checks them, and posts them
 * as a Contact for the app's company id. Its setup runs in onLoadCompleted rather than
 * onCreateView: the date picker starts at today, the time picker uses 24-hour mode, and the window
 * pans for the keyboard. Each tap of submit re-checks every field and sets or clears its error, so
 * messages from a previous tap don't linger. The form is sent only when every check passes, and
 * the server reply or a failure is shown as a toast.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.TimePicker
import android.widget.Toast
import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseFragment
import es.lanvevex.clinicadentalagudo.data.NetworkManager
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.model.Contact
import es.lanvevex.clinicadentalagudo.util.findView
import java.text.SimpleDateFormat
import java.util.Date
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ReservationsFragment : BaseFragment() {

    /**
     * Views looked up by id through findView; they are only used from onLoadCompleted and the
     * submit handler.
     */
    private val nameInput : TextInputLayout by findView(R.id.form_name)
    private val phoneInput : TextInputLayout by findView(R.id.form_phone)
    private val emailInput : TextInputLayout by findView(R.id.form_email)
    private val datePicker : DatePicker by findView(R.id.form_date)
    private val timePicker : TimePicker by findView(R.id.form_time)
    private val textInput : TextInputLayout by findView(R.id.form_text)
    private val submitBtn : Button by findView(R.id.submit_btn)

    /**
     * Holds the most recent send so onDestroy can cancel it.
     */
    private var reservationSubscription : Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reservations, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A reply that comes after the screen is gone has no context left to toast with.
        reservationSubscription?.unsubscribe()
    }

    override fun onLoadCompleted(company: Company) {
        // Earliest selectable day is today; the one-second margin keeps the present moment itself
        // above the minimum.
        datePicker.minDate = System.currentTimeMillis()-1000

        timePicker.setIs24HourView(true)

        activity!!.window
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                )

        submitBtn.setOnClickListener {

            // Every field is checked even after one fails, so all errors appear together.
            var errors : Boolean = false

            val name =  nameInput.editText?.text
            if (name == null || name.length == 0) {
                nameInput.error = "El campo de nombre es obligatorio"
                errors = true
            } else {
                nameInput.error = null
            }

            val phone =  phoneInput.editText?.text
            if (phone == null || phone.length == 0) {
                phoneInput.error = "El campo de teléfono es obligatorio"
                errors = true
            } else {
                // Only length is checked: "12345678" fails and "+34 600 000" passes.
                if (phone.length<9) {
                    phoneInput.error = "El número de teléfono no es válido"
                    errors = true
                } else {
                    phoneInput.error = null
                }
            }

            val email =  emailInput.editText?.text
            if (email == null || email.length == 0) {
                emailInput.error = "El campo de email es obligatorio"
                errors = true
            } else {
                // Any text containing "@" passes, so "a@" is accepted.
                if (!email.contains("@")) {
                    emailInput.error = "El email no es válido"
                    errors = true
                } else {
                    emailInput.error = null
                }
            }

            val text =  textInput.editText?.text
            if (text == null || text.length == 0) {
                textInput.error = "Este campo es obligatorio"
                errors = true
            } else {
                textInput.error = null
            }

            if (!errors) {
                val day = datePicker.dayOfMonth
                val month = datePicker.month
                // The Date constructor counts years from 1900 and months from zero, which
                // DatePicker.month already is, so only the year needs adjusting.
                val year = datePicker.year-1900
                val hour = timePicker.currentHour
                val minute = timePicker.currentMinute
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // Seconds are always 00, since only hour and minute are set; the time is formatted
                // in the device's default zone.
                var formattedDate : String = sdf.format(Date(year, month, day, hour, minute))
                makeReservation(name.toString(), phone.toString(), email.toString(), formattedDate, text.toString())
            }
        }

    }


    fun makeReservation(name: String, phone: String, email: String, date: String, text : String) {
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where toasts may be shown.
        reservationSubscription = NetworkManager.service
                .postCompanyContact(
                        context!!.getString(R.string.companyId),
                        Contact(name, phone, email,date,text))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // In both cases the server's own sms text is what the user sees.
                    if (it.type.equals("ok")) {
                        Toast.makeText(context, it.sms, Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(context, it.sms, Toast.LENGTH_LONG).show()
                    }
                },{
                    // Connection or server errors show a fixed message because there is no server
                    // text to display.
                    Toast.makeText(context, "No se ha podido enviar la solicitud. La conexión o el servidor ha fallado.",Toast.LENGTH_LONG).show()
                })
    }
}
