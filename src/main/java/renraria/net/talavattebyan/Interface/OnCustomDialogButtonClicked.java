package renraria.net.talavattebyan.Interface;

/**
 * Callback invoked when a custom dialog button is clicked.
 */
public interface OnCustomDialogButtonClicked {
    /**
     * The int passed is whatever the dialog chooses to report for the clicked button.
     */
    void onClick(int value);
}
