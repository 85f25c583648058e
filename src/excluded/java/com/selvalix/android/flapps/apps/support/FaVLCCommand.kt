/*
 * Carries one command as a type plus optional long, int and string payloads; payloads a given
 * command does not use keep their defaults of 0 or an empty string.
 */
package com.selvalix.android.flapps.apps.support

data class FaVLCCommand(
        val type: CommandType,
        val longValue: Long = 0,
        val intValue: Int = 0,
        val stringValue: String = ""
) {

    /**
     * Each factory fills only the payloads its name lists and leaves the rest at their defaults.
     */
    companion object CommandFactory {

        fun ofType(type: CommandType): FaVLCCommand {
            return FaVLCCommand(type = type)
        }

        fun ofIntValue(type: CommandType, intValue: Int): FaVLCCommand {
            return FaVLCCommand(type = type, intValue = intValue)
        }

        fun ofIntAndString(type: CommandType, intValue: Int, stringValue: String): FaVLCCommand {
            return FaVLCCommand(type = type, intValue = intValue, stringValue = stringValue)
        }

        fun ofLongValue(type: CommandType, longValue: Long): FaVLCCommand {
            return FaVLCCommand(type = type, longValue = longValue)
        }

    }

}
