/*
 * Runs a TCP accept loop on a background thread and hands each connection to its own worker
 * thread, which parses it as an HTTP request tagged "PC_TYPE" and writes a Response back.
 * startPcServer sets the shared run flag and launches the loop. stopPcServer clears the flag and
 * closes the listening socket kept in serverSocket, which unblocks accept so the loop can see the
 * flag. If stop is called before the socket binds, serverSocket is still null and only the flag is
 * cleared.
 */
package com.cylerix.android.keepdrop.socket.http

import android.content.Context
import android.util.Log

import com.cylerix.android.keepdrop.constant.SocketContants
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.socket.Request
import com.cylerix.android.keepdrop.socket.Response

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket

/*
httpserver for pc
 */
object HttpServer {
    val TAG = HttpServer::class.java.getName()
    /**
     * Shared between the caller and the loop thread. It is read once per accept iteration, so
     * clearing it takes effect only after the current accept returns or throws.
     */
    var run = true//线程运行标志

    fun startPcServer(context: Context){
        // Reset here so a server that was stopped earlier can be started again.
        run = true
        Thread(HttpServerThread(context)).start()
    }
    //停止pc的http
    fun stopPcServer(){
        run = false
        if(serverSocket != null){
            Log.i(TAG,"serverSocket != null and close")
            // A blocked accept then throws. The outer catch logs it, and while (run) then reads
            // false and ends the thread.
            serverSocket!!.close()
        }
    }

    //启动 pc Http的线程
    class HttpServerThread( var context: Context) : Runnable{
        var TAG = this.javaClass.getName()
        @Override override fun run() {
            Log.i(TAG,"await start")
            var server: ServerSocket? = null
            try{
                // The IP is only logged; the server binds to the port on all interfaces.
                val m_url = WifiInfoManager.getIp()
                Log.i(TAG,"ip is:$m_url")
                // If binding fails, the IOException is logged, server stays null and the thread
                // returns below.
                server = ServerSocket(SocketContants.HTTP_SERVER_PC_PORT)
                // Published so stopPcServer can close it from another thread.
                serverSocket = server
            }catch(e : IOException){
                Log.i(TAG,"has error")
                e.printStackTrace()
            }
            if (server == null) {
                Log.i(TAG,"serverSocket == null")
                return
            }

            while (run) {
                Log.i(TAG,"while (true) start")
                // Declared inside the loop, so each worker thread captures its own connection's
                // socket and streams.
                var socket: Socket? = null
                var inputStream: InputStream? = null
                var outputStream: OutputStream? = null
                try {
                    Log.i(TAG,"serverSocket.accept() start")
                    // Blocks until a client connects or the socket is closed.
                    socket = server.accept()
                    Log.i(TAG,"serverSocket.accept() after")

                    // One thread per connection keeps the accept loop free while a request is
                    // handled.
                    val task1 = Thread(object : Runnable {
                        override fun run() {
                            try {
                                inputStream = socket!!.getInputStream()
                                outputStream = socket!!.getOutputStream()
                                val request = Request(inputStream!!,"PC_TYPE")
                                request.parseHttp()
                                Log.i(TAG,"shutdown.req=" + request.getUri())
                                val response = Response(outputStream!!,context,"PC_TYPE")
                                // The request has to be attached before sendDataToClient builds
                                // the reply.
                                response.setRequest(request)
                                response.sendDataToClient()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.e(TAG, "Exception has error ")
                            } finally {
                                try {
                                    // Runs on success and on failure, so every accepted socket is
                                    // closed after one request.
                                    socket?.close()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    task1.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, "Exception has error ")
                }
            }

        }
    }

     /**
      * Null until the first successful bind.
      */
     var serverSocket: ServerSocket? = null

}
