package com.selvalix.android.flapps.alive

import net.lingala.zip4j.io.inputstream.ZipInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Data that comes packed as a zip archive locked with a key: its one entry is unpacked.
 */
class FaZip {
    companion object {
        fun decompress(key: String, input: InputStream, output: OutputStream) {
            ZipInputStream(input, key.toCharArray()).use { zip ->
                zip.nextEntry ?: throw IOException("Empty archive")
                zip.copyTo(output)
            }
        }
    }
}
