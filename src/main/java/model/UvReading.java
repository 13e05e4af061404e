/*
 * Immutable value pair that WeatherApiClient builds from each JSON object's value and date; it has
 * only getters.
 */
package model;

/**
 * One UV reading: the UV index and the time it is for, in seconds since the epoch.
 */
public class UvReading {

    private final double value;
    private final long timestamp;

    public UvReading(double value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public double getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
