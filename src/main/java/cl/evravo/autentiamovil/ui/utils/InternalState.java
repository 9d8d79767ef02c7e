package cl.evravo.autentiamovil.ui.utils;

/**
 * Where an activity stands with a device it needs (reader or NFC).
 */
public enum InternalState {
    JUST_STARTING,
    JUST_STARTED,
    WAITING_FOR_PERMISSION,
    NOT_CONNECTED,
    READY
}
