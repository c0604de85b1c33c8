package core;

/** Common superclass of the UHF readers. */
public abstract class BaseReader {
}
