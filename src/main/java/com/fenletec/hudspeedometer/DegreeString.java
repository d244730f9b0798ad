/*
 * Represents an angle as a sign flag with whole degrees, whole minutes and fractional seconds,
 * built either directly or from decimal degrees, turned back into decimal degrees by
 * ToDecimalDegrees and printed by toString with three decimals of seconds.
 */
package com.fenletec.hudspeedometer;

public class DegreeString {
    private int degrees = 0;
    private int minutes = 0;
    private double seconds = 0;
    private boolean positive = false;

    public boolean isPositive() {
        return positive;
    }

    public int getDegrees() {
        return degrees;
    }

    public int getMinutes() {
        return minutes;
    }

    public double getSeconds() {
        return seconds;
    }

    // 도/분/초 생성자
    public DegreeString(boolean positive, int degrees, int minutes, double seconds) {
        this.positive = positive;
        this.degrees = degrees;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    // 10진수 생성자
    public DegreeString(double degrees) {
        // Only values above zero count as positive; the part after the whole degrees becomes
        // minutes and what remains becomes seconds, e.g. -122.2525 gives 122°, then
        // 0.2525×60=15.15 so 15', then 0.15×60=9 seconds, up to floating error.
        this.positive = degrees > 0;
        this.degrees = (int) Math.abs(degrees);
        double minutes = (Math.abs(degrees) - Math.abs(this.degrees)) * 60;
        this.minutes = (int) minutes;
        this.seconds = (minutes - this.minutes) * 60;
    }

    // 10진수
    public double ToDecimalDegrees() {
        double degree = this.degrees + this.minutes / 60.0 + this.seconds / 3600.0;
        return this.positive ? degree : degree * -1;
    }

    // 도/분/초 문자열
    @Override
    public String toString() {
        return String.format("%d° %d' %.3f\"", degrees, minutes, seconds);
    }
}
