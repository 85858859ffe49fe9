/*
 * Replacement for the styled-dialogs library (eu.inmite.android.lib.dialogs, not served by any
 * reachable registry): the listener a dialog reports its buttons to.
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
