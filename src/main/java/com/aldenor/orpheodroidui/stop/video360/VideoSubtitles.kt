/*
 * Parses SubRip subtitle text into timed cues when it is constructed and finds the cue whose time
 * range contains a given time in seconds.
 */
package com.aldenor.orpheodroidui.stop.video360

import java.util.Scanner

class VideoSubtitles(subtitles : String) {

    /**
     * One subtitle cue; its start and end strings are converted to seconds when it is constructed.
     */
    class Group(
            val index : Int,
            start : String,
            end : String,
            val text : String) {

        companion object {
            /**
             * Splits on colons and the comma; e.g. "00:01:02,500" gives 0*3600 + 1*60 + 2 +
             * 500/1000 = 62.5. Non-numeric parts count as 0, and any input that does not split
             * into exactly four parts gives 0.0.
             */
            fun parseDuration(durationStr : String) : Double {
                val timeList = durationStr.split(":", ",").map {
                    it.toDoubleOrNull() ?: 0.0
                }
                if (timeList.size != 4) {
                    return 0.0
                }
                return timeList[0] * 3600 + timeList[1] * 60 + timeList[2] + timeList[3] / 1000
            }
        }

        val start = parseDuration(start)
        val end = parseDuration(end)

        override fun toString(): String {
            return "Subtile Group ==========\n" +
                "index : $index," +
                "\nstart : $start" +
                "\nend   :$end" +
                "\ntext  :$text"
        }
    }



    companion object {

        /**
         * Reads blocks made of an index line, a timing line and then text lines up to and
         * including the first empty line, so each cue's text ends with a newline. It stops at the
         * first token that is not an integer.
         */
        private fun parseSubRip(input: String) : List<Group> {
            val groups = mutableListOf<Group>()
            val scanner = Scanner(input)
            while (scanner.hasNext()) {
                if (!scanner.hasNextInt()) {
                    return groups
                }
                val index = scanner.nextInt()
                // Consumes the rest of the index line so that the next read returns the timing
                // line.
                scanner.nextLine()
                val timeStrings = scanner.nextLine().split(" --> ")
                val startTime = timeStrings.getOrNull(0) ?: ""
                // A missing half becomes "", which parseDuration turns into 0.0.
                val endTime = timeStrings.getOrNull(1) ?: ""
                var text = scanner.nextLine()
                var allText = text
                while (scanner.hasNextLine()) {
                    if (text.isEmpty()) {
                        break
                    }
                    text = scanner.nextLine()
                    allText += "\n$text"
                }
                groups.add(Group(index, startTime, endTime, allText))
            }
            return groups
        }
    }

    var groups = parseSubRip(subtitles)

    fun search(time : Double) : Group? {
        // The range is inclusive at both ends, and overlapping cues resolve to the earliest in
        // file order; returns null if no cue matches.
        return groups.firstOrNull() {
            it.start <= time && it.end >= time
        }
    }
}
