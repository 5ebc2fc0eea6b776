package app.proto;

/** A value (usually an enum) written to protobuf as its own number instead of its ordinal. */
public interface EventItem {
    int getProtoValue();
}
