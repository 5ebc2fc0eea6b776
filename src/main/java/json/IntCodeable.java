package json;

/** An enum written to JSON as its number instead of its name. */
public interface IntCodeable {
    int toInt();
}
