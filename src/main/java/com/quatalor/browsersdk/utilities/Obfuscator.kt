package com.quatalor.browsersdk.utilities

import android.util.Log
import java.security.MessageDigest

class Obfuscator(saltSource: String) {
    /**
     * A SHA-1 digest is 20 bytes, so salt is always 40 hex characters and is never empty.
     */
    val salt: String = hashSaltUsingSHA1(saltSource)

    private fun hashSaltUsingSHA1(input: String): String {
        val digest = MessageDigest.getInstance("SHA-1")
        val result = digest.digest(input.toByteArray())
        val sb = StringBuilder(result.size * 2)
        for (i in result.indices) {
            // Masking with 15 drops the sign bits of a negative byte: -1 shifted is still -1, and
            // -1 and 15 gives 15, which is 'F'.
            val firstNibble = result[i].toInt() shr 4 and 15
            val secondNibble = result[i].toInt() and 15

            sb.append("0123456789ABCDEF"[firstNibble])
            sb.append("0123456789ABCDEF"[secondNibble])
        }

        return sb.toString()
    }

    fun hexByObfuscatingString(input: String): String? {
        val obfuscatedString = reveal(input)
        // Running reveal again must give back the input. If it does not, null is returned and
        // nothing is logged.
        if (input == reveal(obfuscatedString)) {
            val stringBuilder = StringBuilder()
            stringBuilder.append("var obfuscatedKey = arrayOf(")
            for (i in obfuscatedString.indices) {
                stringBuilder.append(obfuscatedString[i].toInt()).let {
                    when (i) {
                        (obfuscatedString.length.minus(1)) -> {
                            stringBuilder.append(")")
                        }
                        else -> stringBuilder.append(", ")
                    }
                }
            }
            // This uses android Log directly, so the logsEnabled setting of BrowserSDKLogger does
            // not apply.
            Log.d("Obfuscation", stringBuilder.toString())
            return obfuscatedString
        }
        return null
    }

    @Suppress("unused")
    fun deobfuscateString(input: IntArray): String {
        val builder = StringBuilder()
        for (char in input) {
            builder.append(char.toChar())
        }
        return reveal(builder.toString())
    }

    fun reveal(input: String): String {
        val chars = input.toCharArray()
        val saltArray = salt.toCharArray()

        for (step in chars.indices) {
            chars[step] =
                (chars[step].toInt() xor saltArray[step % saltArray.size].toInt()).toChar()
        }
        return String(chars)
    }
}
