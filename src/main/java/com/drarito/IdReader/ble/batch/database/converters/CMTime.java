/*
 * Holds a time as a rational number, value divided by timeScale, which is valid only when
 * timeScale is positive. The static factories and operations build new instances. The instance
 * CMTimeAdd, CMTimeSubtract and seconds methods change this object in place and keep its scale.
 * Operations with an invalid operand give an invalid (0,0) time, and conversion to seconds gives
 * -1 for a non-positive scale.
 */
package com.drarito.IdReader.ble.batch.database.converters;

public class CMTime {

    private long value;

    private int timeScale;

    private boolean isValid;

    public CMTime() {
    }

    /**
     * A scale of 0 or less marks the time invalid, the same rule CMTimeMake applies.
     */
    public CMTime(long value, int timeScale) {
        this.timeScale = timeScale;
        this.value = value;
        if (timeScale > 0)
            this.isValid = true;
        else
            this.isValid = false;
    }

    /**
     * Divides as float, so (3,2) gives 1.5 seconds.
     */
    public static float CMTimeGetSeconds(CMTime time) {
        float tmp = -1f;
        if (time.getTimeScale() > 0)
            tmp = (time.getValue() / (float) time.getTimeScale());
        return tmp;
    }

    public static CMTime CMTimeMakeWithSeconds(float seconds, int timeScale) {
        CMTime tmp = new CMTime();
        tmp.setTimeScale(timeScale);
        // Rounds to the nearest tick: 1.25 seconds at scale 600 gives 750, and 0.001 seconds at
        // scale 10 gives 0.
        tmp.setValue(Math.round(seconds * timeScale));
        if (timeScale <= 0)
            tmp.setIsValid(false);
        else
            tmp.setIsValid(true);

        return tmp;
    }

    /**
     * Zero seconds at scale 1, which is valid.
     */
    public static CMTime kCMTimeZero() {
        CMTime tmp = new CMTime();
        tmp.setTimeScale(1);
        tmp.setValue(0);
        tmp.setIsValid(true);
        return tmp;
    }

    public static CMTime CMTimeMake(long value, int timeScale) {
        CMTime tmp = new CMTime();
        tmp.setTimeScale(timeScale);
        tmp.setValue(value);
        if (timeScale <= 0)
            tmp.setIsValid(false);
        else
            tmp.setIsValid(true);

        return tmp;
    }

    public static CMTime CMTimeAdd(CMTime time1, CMTime time2) {
        if (time1.getIsValid() && time2.getIsValid()) {
            // The result uses the larger of the two scales. Each operand is truncated onto that
            // scale (in whole numbers, so a time on that scale keeps its value) before adding. For
            // example, (1,3) + (1,2) gives (1 + 1, 3) = (2,3), since 1 * 3 / 2 = 1.5 truncates to 1.
            int timeScale = Math.max(time1.getTimeScale(), time2.getTimeScale());
            long value = time1.getValue() * timeScale / time1.getTimeScale() + time2.getValue() * timeScale / time2.getTimeScale();
            return CMTime.CMTimeMake(value, timeScale);
        }
        // A scale of 0 makes the result invalid.
        return CMTime.CMTimeMake(0, 0);

    }

    public static CMTime CMTimeSubtract(CMTime time1, CMTime time2) {
        if (time1.getIsValid() && time2.getIsValid()) {
            int timeScale = Math.max(time1.getTimeScale(), time2.getTimeScale());
            // Truncates the same way as the addition above: (1,2) - (1,3) uses scale 3, and 1*3/2
            // truncates to 1, so the result is (1 - 1, 3) = (0,3).
            long value = time1.getValue() * timeScale / time1.getTimeScale() - time2.getValue() * timeScale / time2.getTimeScale();
            return CMTime.CMTimeMake(value, timeScale);
        }
        return CMTime.CMTimeMake(0, 0);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public int getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(int timeScale) {
        this.timeScale = timeScale;
    }

    public boolean getIsValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public float CMTimeGetSeconds() {
        float tmp = -1;
        if (timeScale > 0)
            tmp = (value / (float) timeScale);
        return tmp;
    }

    //-1: less than time; 0: equal time 1: greater than time
    public int CMTimeCompare(CMTime time) {
        // An invalid time ranks below a valid one, and two invalid times count as equal.
        if (!isValid && !time.getIsValid())
            return 0;
        else if (!isValid)
            return -1;
        else if (!time.getIsValid())
            return 1;

        // Compares in seconds, so (1,2) and (2,4) are both 0.5 and give 0.
        double current = (double) value / (double) timeScale;
        double srcCur = (double) time.getValue() / (double) time.getTimeScale();

        // The greater-than test runs before the tolerance test, so a value larger by less than
        // 1e-7 still gives 1, while one smaller by less than that gives 0.
        if (current > srcCur)
            return 1;
        else if (Math.abs(current - srcCur) < 1e-7)
            return 0;
        else
            return -1;
    }

    public CMTime CMTimeAdd(CMTime time) {
        if (isValid && time.getIsValid()) {
            // The other time is rescaled to this object's scale with truncation:
            // (1,2).CMTimeAdd((1,3)) adds 1*2/3 = 0, leaves value at 1 and returns this same
            // object.
            this.value += time.getValue() * this.timeScale / time.getTimeScale();
            return this;
        }
        return CMTime.CMTimeMake(0, 0);
    }

    public CMTime CMTimeSubtract(CMTime time) {
        if (isValid && time.getIsValid()) {
            // Mirrors CMTimeAdd: it changes and returns this object, and truncates the other time
            // onto this scale.
            this.value -= time.getValue() * this.timeScale / time.getTimeScale();
            return this;
        }
        return CMTime.CMTimeMake(0, 0);
    }

    public void CMTimeAddSeconds(float seconds) {
        // Adding 0.4 before rounding rounds a fractional tick count up from 0.1: 0.12 seconds at
        // scale 10 gives 1.2 + 0.4 = 1.6, so 2 ticks, while 0.08 gives 1.2, so 1 tick.
        this.value += Math.round(seconds * this.timeScale + 0.4);
    }

    public void CMTimeSubtractSeconds(float seconds) {
        // Removes the same rounded tick count that CMTimeAddSeconds would add.
        this.value -= Math.round(seconds * this.timeScale + 0.4);
    }

    @Override
    public String toString() {
        // Prints as "(value,timeScale)", for example "(750,600)".
        return String.format("(%d,%d)", value, timeScale);
    }
}
