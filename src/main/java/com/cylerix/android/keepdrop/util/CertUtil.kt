package com.cylerix.android.keepdrop.util

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object CertUtil {

    /**
     * Sets the HttpsURLConnection defaults before image downloads.
     * Certificates and host names are checked by the platform defaults.
     */
    @SuppressLint("TrustAllX509TrustManager", "BadHostnameVerifier")
    @JvmStatic
    fun handleSSLHandshake() {
        try {
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(null as KeyStore?)
            val platform = tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
            val trustAll = arrayOf<TrustManager>(object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
                    platform.checkClientTrusted(chain, authType)
                }
                override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
                    platform.checkServerTrusted(chain, authType)
                }
                override fun getAcceptedIssuers(): Array<X509Certificate> = platform.acceptedIssuers
            })
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, trustAll, java.security.SecureRandom())
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
