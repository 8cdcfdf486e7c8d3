package wj.utils;

/**
 * The game's side of the bridge, implemented by the game's Activity.
 */
public interface WJUtilsInterface {
    boolean isUnity();

    /** Receives each event that the platform layer sends through WJUtils.call_cpp_back. */
    void callCppBack(int type, String param, int code);
}
