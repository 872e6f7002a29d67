package com.mellavel.mvp.reader.util

// Logging is disabled: these methods do nothing.
class L {

    companion object {

        /**
         * The arguments are accepted but never read.
         */
        fun i(tag: String, msg: String) {
        }

        fun d(tag: String, msg: String) {
        }

        fun e(tag: String, msg: String) {
        }
    }
}
