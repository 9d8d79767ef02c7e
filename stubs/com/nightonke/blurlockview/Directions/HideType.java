// Stand-in for BlurLockView's hide direction (see BlurLockView: no registry serves the library).
package com.nightonke.blurlockview.Directions;

public enum HideType {
    FADE_OUT
}
