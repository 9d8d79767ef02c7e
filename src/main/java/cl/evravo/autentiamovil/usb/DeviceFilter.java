/*
 * getDeviceFilters walks a res/xml file and turns every usb-device start tag into a filter,
 * ignoring other tags; matches then tests one UsbDevice against one filter. A field holding ANY
 * (-1) stands for an absent attribute and accepts any value.
 */
package cl.evravo.autentiamovil.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One {@code <usb-device vendor-id=".." product-id=".." class=".."/>} entry of a res/xml device
 * filter. A missing attribute matches any value.
 */
public class DeviceFilter {
    private static final String TAG = "DeviceFilter";
    private static final int ANY = -1;

    private final int mVendorId;
    private final int mProductId;
    private final int mClass;

    private DeviceFilter(int vendorId, int productId, int deviceClass) {
        mVendorId = vendorId;
        mProductId = productId;
        mClass = deviceClass;
    }

    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXml) {
        List<DeviceFilter> filters = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(deviceFilterXml);
        try {
            // A malformed file or a number Integer.decode rejects stops the walk there: the error
            // is logged and the filters read so far are returned, so the list may be partial or
            // empty.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(attribute(parser, "vendor-id"), attribute(parser, "product-id"), attribute(parser, "class")));
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.e(TAG, "device filter " + deviceFilterXml, e);
        } finally {
            // Closed on every path, so the resource parser is released even after an error.
            parser.close();
        }
        return filters;
    }

    private static int attribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // Integer.decode takes decimal, 0x or # hex and leading-0 octal, so "0x1A" and "26" give
        // the same id.
        return value == null ? ANY : Integer.decode(value);
    }

    /** The class matches the device's class or that of one of its interfaces, as Android does. */
    public boolean matches(UsbDevice device) {
        // && binds tighter than ||, so this fails when either the vendor or the product is set and
        // differs.
        if (mVendorId != ANY && device.getVendorId() != mVendorId || mProductId != ANY && device.getProductId() != mProductId) {
            return false;
        }
        if (mClass == ANY || device.getDeviceClass() == mClass) {
            return true;
        }
        // For example, a filter with class 3 matches a device whose own class is 0 when one of its
        // interfaces has class 3.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == mClass) {
                return true;
            }
        }
        return false;
    }
}
