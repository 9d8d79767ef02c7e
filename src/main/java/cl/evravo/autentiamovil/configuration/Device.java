package cl.evravo.autentiamovil.configuration;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.nfc.CCIDNFCManager;
import cl.evravo.autentiamovil.nfc.NativeNFCManager;
import cl.evravo.autentiamovil.reader.eikon.EikonManager;
import cl.evravo.autentiamovil.reader.uareu.UareUManager;
import cl.evravo.autentiamovil.reader.ralletix.RalletixManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Posibles dispositivos biométricos y NFC soportados.
 */
public class Device {

    /**
     * Private: instances come only from the fixed lists below, and each list call builds new
     * objects with selected false.
     */
    private Device(int image, String desc, String className, boolean selected) {
        this.image = image;
        this.desc = desc;
        this.className = className;
        this.selected = selected;
    }

    public int image;

    public String desc;

    /**
     * Fully qualified controller class name. It is matched against the value stored in
     * preferences, so it acts as the lookup key.
     */
    public String className;

    public boolean selected;

    /**
     * Retorna los posibles dispositivos NFC.
     *
     * @return lista con los dispositivos NFC disponibles
     */
    public static List<Device> getNFCDevicesList() {
        // A new list on every call, so changing selected on a returned Device does not affect
        // later calls.
        List<Device> devices = new ArrayList<>();
        devices.add(new Device(R.drawable.ic_device_omnikey_5022, "NFC CCID", CCIDNFCManager.class.getName(), false));
        devices.add(new Device(R.drawable.logo_native, "NFC nativo", NativeNFCManager.class.getName(), false));
        return devices;
    }
    /**
     * Retorna los posibles dispositivos biométricos.
     *
     * @return lista con los dispositivos biométricos disponibles
     */
    public static List<Device> getDevicesList() {

        List<Device> devices = new ArrayList<>();

        devices.add(new Device(R.drawable.ic_device_eikon, "Eikon Touch", EikonManager.class.getName(), false));
        devices.add(new Device(R.drawable.ic_device_uareu, "UareU", UareUManager.class.getName(), false));
        devices.add(new Device(R.drawable.huella_gris, "Ralletix", RalletixManager.class.getName(), false));

        return devices;
    }

    /**
     * Retorna el dispositivo biométrico elegido por el usuario.
     *
     * @param device_controller_selected nombre de la clase del controlador seleccionado
     * @return el Device correspondiente, o null si no se encuentra
     */
    public static Device getDeviceFromPreferences(String device_controller_selected) {
        List<Device> deviceList = Device.getDevicesList();
        // Null or empty input returns null without scanning. The match ignores case and returns
        // the first hit. NFC class names never match this list.
        if (device_controller_selected != null && !device_controller_selected.equals("")) {
            for (int d = 0; d < deviceList.size(); d++) {
                Device device = deviceList.get(d);
                if (device.className.equalsIgnoreCase(device_controller_selected)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Retorna el dispositivo NFC elegido por el usuario.
     *
     * @param device_controller_selected nombre de la clase del controlador seleccionado
     * @return el Device correspondiente, o null si no se encuentra
     */
    public static Device getNFCDeviceFromPreferences(String device_controller_selected) {
        List<Device> deviceList = Device.getNFCDevicesList();
        // Same rules as getDeviceFromPreferences, but over the NFC list only.
        if (device_controller_selected != null && !device_controller_selected.equals("")) {
            for (int d = 0; d < deviceList.size(); d++) {
                Device nfcDevice = deviceList.get(d);
                if (nfcDevice.className.equalsIgnoreCase(device_controller_selected)) {
                    return nfcDevice;
                }
            }
        }
        return null;
    }

}
