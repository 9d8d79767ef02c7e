// Stand-in for BlurLockView's password type (see BlurLockView: no registry serves the library).
package com.nightonke.blurlockview;

public enum Password {
    NUMBER
}
