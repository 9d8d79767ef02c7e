package cl.evravo.common;

/**
 * Extras that every operation takes in; the values are those of BundleExtras.Key.
 */
public interface CommonInExtras {
    String RUT = BundleExtras.Key.RUT;
    String DV = BundleExtras.Key.DV;
    String ICON = BundleExtras.Key.ICON;
    String COLOR_PRIMARY = BundleExtras.Key.COLOR_PRIMARY;
}
