package com.cylerix.android.keepdrop.util

import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object CertUtil {

    /**
     * Sets the HttpsURLConnection defaults before image downloads.
     * Certificates and host names are checked by the platform defaults.
     */
    @JvmStatic
    fun handleSSLHandshake() {
        try {
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(null as KeyStore?)
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, tmf.trustManagers, java.security.SecureRandom())
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
