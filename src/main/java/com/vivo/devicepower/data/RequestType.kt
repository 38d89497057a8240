/*
 * Holds named string and integer constants inside annotation classes kept only in source, so
 * callers can use device kinds, third-party priority bounds and parameter keys by name.
 */
package com.vivo.devicepower.data

class RequestType {
    @Retention(AnnotationRetention.SOURCE)
    annotation class DeviceType {
        companion object {
            const val WATCH = "Watch"
            const val CAR = "Car"
            const val EAR_PHONE = "Earphone"
            /**
             * Unlike the other device type values, this one is lowercase, so exact string
             * comparisons must use this spelling.
             */
            const val OTHERS = "others"
        }
    }

    // 分析三方设备的优先级，9最高，0最低
    @Retention(AnnotationRetention.SOURCE)
    annotation class ThirdDevicePriority {
        companion object {
            const val HIGH = 9
            const val LOW = 0
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class GetParametersType {
        companion object {
            const val GET_DEVICE_TYPE = "getDeviceType"
            const val IS_AIR_PODS = "isAirPods"
        }
    }
}
