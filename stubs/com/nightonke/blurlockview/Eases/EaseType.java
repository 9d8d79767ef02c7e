// Stand-in for BlurLockView's ease type (see BlurLockView: no registry serves the library).
package com.nightonke.blurlockview.Eases;

public enum EaseType {
    Linear
}
