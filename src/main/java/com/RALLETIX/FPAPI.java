/*
 * Bridges a native fingerprint library, loaded when the class initializes, to Java. The native
 * methods cover capture, quality checks, WSQ compression, and ISO or ANSI templates and matching.
 * The private CallBack serves USB open, close and bulk transfer messages through a HostUsb. The
 * connection, handle and Activity live in static fields shared by all instances, so an instance
 * must be built before opening, and an open must succeed before any bulk transfer. Static helpers
 * make the light pixels of a bitmap transparent.
 */
package com.RALLETIX;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

public class FPAPI {
    static final String TAG = "FPAPI";

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // the general definition
    public static final int IMAGE_SIZE = 256 * 360;
    /**
     * WIDTH and HEIGHT multiply to IMAGE_SIZE: 256 * 360 = 92160.
     */
    public static final int WIDTH = 256;
    public static final int HEIGHT = 360;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int FPINFO_STD_MAX_SIZE = 1024;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int DEF_QUALITY_SCORE = 50;
    public static final int DEF_FINGER_SCORE = 50;
    public static final int DEF_MATCH_SCORE = 45;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int MSG_OPEN_DEVICE = 0x0010;
    /**
     * These message codes select the branch taken in CallBack. Any other code makes it return 0.
     */
    public static final int MSG_CLOSE_DEVICE = 0x0011;
    public static final int MSG_BULK_TRANS_IN = 0x0012;
    public static final int MSG_BULK_TRANS_OUT = 0x0013;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // the common definition
    public static final int FALSE = 0;
    public static final int TRUE = 1;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int VID = 0x28e9;
    /**
     * VID and PID are passed to HostUsb.AuthorizeDevice when CallBack handles MSG_OPEN_DEVICE.
     */
    public static final int PID = 0x2018;

    /**
     * 0xd2 is 210, so colorInRange treats a pixel as light only when its red, green and blue are
     * all at least 210. The field is public and mutable, so changing it affects every later call.
     */
    public static int color_range = 0xd2;

    static {
        // A failed load is only logged, so the class still loads, but any later native call throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("ZAZ_FpStdAPI");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "ZAZ_FpStdAPI", e);
        }
    }

    /**
     * Set on a successful open, and cleared on close or on a failed open.
     */
    private static HostUsb m_usbHost = null;
    private static int m_hUSB = 0; // usb handle
    private static Activity m_content = null;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public FPAPI(Activity activity) {
        // Overwrites the static Activity, so the last instance constructed decides which Activity
        // CallBack uses for authorization.
        m_content = activity;
    }

    public static Bitmap getTransparentBitmap(Bitmap sourceImage, int ignore_color, int bk_color) {
        int[] pixels = new int[sourceImage.getWidth() * sourceImage.getHeight()];
        int alpha = 255;
        sourceImage.getPixels(pixels, 0, sourceImage.getWidth(), 0, 0, sourceImage.getWidth(), sourceImage.getHeight());

        // pixels in the light color range become fully transparent, the rest take bk_color opaque
        for (int i = 0; i < pixels.length; i++) {
            // With color_range 0xd2, the pixel 0xFFE0E0E0 has red, green and blue of 224, all at
            // least 210, so it becomes 0x00000000. The pixel 0xFF808080 fails the test and becomes
            // bk_color.
            if (colorInRange(pixels[i])) {
                pixels[i] = 0;
                alpha = 0;
            } else {
                pixels[i] = bk_color;
                alpha = 255;
            }

            // Clearing the top byte and then ORing alpha into it discards any alpha in bk_color,
            // so kept pixels always end fully opaque.
            pixels[i] &= 0x00FFFFFF;
            pixels[i] |= alpha << 24;
        }

        return Bitmap.createBitmap(pixels, sourceImage.getWidth(), sourceImage.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static boolean colorInRange(int color) {
        int tr = (0x00FF0000 & color) >> 16;
        int tg = (0x0000FF00 & color) >> 8;
        int tb = (0x000000FF & color);

        if (tr >= color_range && tg >= color_range && tb >= color_range) return true;
        else return false;
    }

    /**
     * Returns 0 on any failure. On success, opening returns the handle, a bulk transfer returns
     * the requested length, and closing returns 1.
     */
    private static int CallBack(int msgID, int length, int timeout, Object buffer) {
        switch (msgID) {
            case MSG_OPEN_DEVICE:
                m_usbHost = new HostUsb();
                // When authorization fails, the host object is dropped and 0 is returned, leaving
                // m_hUSB at its previous value.
                if (m_usbHost.AuthorizeDevice(m_content, VID, PID) == false) {
                    m_usbHost = null;
                    return 0;
                }
                m_usbHost.WaitForInterfaces();

                m_hUSB = m_usbHost.OpenDeviceInterfaces();
                // A negative handle counts as failure. The host object is dropped, so a later
                // close does nothing.
                if (m_hUSB < 0) {
                    m_usbHost = null;
                    return 0;
                }
                return m_hUSB;
            case MSG_CLOSE_DEVICE:
                if (m_usbHost != null) {
                    m_usbHost.CloseDeviceInterface();
                    m_hUSB = -1;
                    m_usbHost = null;
                }
                return 1;
            case MSG_BULK_TRANS_IN:
                // Both bulk branches use m_usbHost directly, so they need an earlier successful
                // open, and buffer must be a byte array for the cast.
                if (m_usbHost.USBBulkReceive((byte[]) buffer, length, timeout) == true) {
                    return length;
                } else {
                    return 0;
                }
            case MSG_BULK_TRANS_OUT:
                if (m_usbHost.USBBulkSend((byte[]) buffer, length, timeout) == true) {
                    return length;
                } else {
                    return 0;
                }
            default:
                return 0;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public native int OpenDevice();

    public native int CloseDevice(int hDevice);

    public native int GetImage(int hDevice, byte[] pImage);

    public native long UnCompressFromWSQImage(int hDevice, byte[] pWSQ, long nLen, byte[] pBuffer);

    public native int IsFinger(int hDevice, byte[] pImage);

    public native int Calibration(int hDevice, int nType);

    public native int GetImageQuality(int hDevice, byte[] pImage);

    public native int GetNFIQuality(int hDevice, byte[] pImage);

    public native int CreateISOTemplate(int hDevice, byte[] pImage, byte[] pIsoTemplate);

    public native int CreateANSITemplate(int hDevice, byte[] pImage, byte[] pAnsiTemplate);

    public native long CompressToWSQImage(int hDevice, byte[] pImage, byte[] pWSQ);

    // 1:N match
    public native int SearchingISOTemplates(int hDevice, byte[] probe, int gallerycnt, byte[] gallery, int nMode);

    public native int SearchingANSITemplates(int hDevice, byte[] probe, int gallerycnt, byte[] gallery, int nMode);

    public native int CompareTemplates(int hDevice, byte[] probe, byte[] target);

    public native int GetISOImageRecord(int hDevice, byte[] pIsoTemplate, byte[] pImageBuf);

    public native int GetANSIImageRecord(int hDevice, byte[] pAnsiTemplate, byte[] pImageBuf);
}
