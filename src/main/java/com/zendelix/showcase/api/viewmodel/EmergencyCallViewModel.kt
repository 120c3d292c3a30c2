package com.zendelix.showcase.api.viewmodel

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Locale

/**
 * The emergency numbers of the country the device is in: the network's country, else the SIM's,
 * else the locale's.
 */
class EmergencyCallViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The general emergency number and the number of the medical rescue service; either may be
     * unknown.
     */
    data class EmergencyNumber(val emergency: String?, val medical: String?)

    private val number = MutableLiveData<EmergencyNumber?>()

    fun emergencyNumber(): LiveData<EmergencyNumber?> {
        if (number.value == null) {
            number.value = numberFor(countryCode())
        }
        return number
    }

    private fun countryCode(): String {
        val telephony = getApplication<Application>().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return listOf(telephony?.networkCountryIso, telephony?.simCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrBlank() }.orEmpty().uppercase(Locale.ROOT)
    }

    private fun numberFor(country: String): EmergencyNumber? = when (country) {
        "DE" -> EmergencyNumber("112", "112")
        "AT", "CH" -> EmergencyNumber("112", "144")
        "IT" -> EmergencyNumber("112", "118")
        "US", "CA" -> EmergencyNumber("911", "911")
        "GB" -> EmergencyNumber("999", "999")
        "" -> null
        // 112 reaches the emergency services throughout the European Union and in most other countries.
        else -> EmergencyNumber("112", null)
    }
}
