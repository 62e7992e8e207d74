/*
 * An ElderexStep with two public flags, flushed and confirmed, both false at creation; the
 * constructor only forwards timestamp, accuracy and relative heading.
 */
package com.elderex.indoorlocation.implementation.motion;

import com.elderex.indoorlocation.ElderexStep;

import java.util.Date;

public class BufferedStep extends ElderexStep
{
    public boolean flushed = false;
    public boolean confirmed = false;

    public BufferedStep(Date mTimestamp, float mAccuracy, double mRelativeHeading) {
        super(mTimestamp, mAccuracy, mRelativeHeading);
    }
}
