package listeners;

/**
 * Set on a BLEditText to be told that Back closed its keyboard.
 */
public interface OnEditTextImeBackListener {
}
