package app.devicepower.helper;

/**
 * Callbacks for state changes; onStop and onRefresh also carry a text value.
 */
public interface StateNotifier {
    void onStart();

    void onStop(String text);

    void onUpdate();

    void onTextUpdate();

    void onTextChange();

    void onRefresh(String text);
}
