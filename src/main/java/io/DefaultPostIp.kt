package io

import java.net.Inet4Address
import java.net.NetworkInterface

/** The address a listing is posted from: the device's first non-loopback IPv4 address. */
object DefaultPostIp {
    fun getIpLocalOrWan(): String = runCatching {
        NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress
    }.getOrNull() ?: "0.0.0.0"
}
