/*
 * Sets output power and region code, each returning whether the reader accepted the value.
 */
package api;

/** Settings of the reader module. */
public interface ReaderControl {
    boolean setPower2(int power);

    boolean setFrequencyMode2(int frequencyMode);
}
