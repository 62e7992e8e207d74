/*
 * Carries one option's answer index, the user's nullable chosen index and a correctness flag, and
 * flattens them into a Parcel so they can travel as a Parcelable.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.model

import android.os.Parcel
import android.os.Parcelable

data class OptionRaw(val answerIndex: Int, var userAnswerIndex: Int?, var isRight: Boolean) :
    Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(answerIndex)
        // A presence flag precedes the nullable user answer
        val index = userAnswerIndex
        if (index == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(index)
        }
        // Booleans go out as ints, 1 for true, and are read back as true for any nonzero value.
        writeInt(if (isRight) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OptionRaw> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                // Reads follow the write order: answer index, presence flag, the user answer only
                // when the flag is nonzero, then the boolean; a flag of 0 skips straight to the
                // boolean.
                OptionRaw(readInt(), if (readInt() == 0) null else readInt(), readInt() != 0)
            }

            override fun newArray(size: Int) = arrayOfNulls<OptionRaw?>(size)
        }
    }


}
