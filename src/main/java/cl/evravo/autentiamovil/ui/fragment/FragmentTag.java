/*
 * Enumerates the tags that identify the app's screens and dialogs.
 */
package cl.evravo.autentiamovil.ui.fragment;

public enum FragmentTag {
    ABOUT,
    HOME,
    TERMS,
    FINGERPRINT_SELECTION,
    NFC_SELECTION,
    EVIDENCE_OFFLINE,
    CHANGE_LOG,
    TEST_RESULT,
    SIMPLE_DIALOG,
    BOTTOM_SHEET_DIALOG
}
