/*
 * Keeps four static player slots, each holding a game controller's device id, and a table from key
 * code to button picture that is read once from the controller data provider. init sets the
 * context, loads the pictures the first time and registers the controllers already connected.
 * After that, the key and motion handlers register the device of each event that InputDispatcher
 * forwards. register, getController and getPlayerNumber share the slot array under the class lock;
 * a slot whose input device has gone is freed before it is handed out again.
 */
package tv.zalvetra.console.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;

/**
 * Registry of the connected game controllers, one per player slot (0 to 3), and of the button
 * pictures that the controller data provider hands out. A controller gets the first free slot
 * when it is found at init or when its first event arrives; it keeps the slot until its input
 * device goes away.
 */
public class ButtonImages
{
    private static final String TAG = "ButtonImages";
    public static final int MAX_CONTROLLERS = 4;

    /**
     * The index is the player number and null marks a free slot; each entry's playerNumber equals
     * its index.
     */
    private static final ButtonImages[] controllers = new ButtonImages[MAX_CONTROLLERS];
    private static final SparseArray buttonBitmaps = new SparseArray();
    private static Context context;
    private static boolean cursorVisible;
    private static Bitmap cursorBitmap;
    private static float cursorHotX;
    private static float cursorHotY;

    private final int deviceId;
    private final int playerNumber;

    private ButtonImages(int deviceId, int playerNumber)
    {
        this.deviceId = deviceId;
        this.playerNumber = playerNumber;
    }

    public int getDeviceId()
    {
        return deviceId;
    }

    public int getPlayerNumber()
    {
        return playerNumber;
    }

    /**
     * Loads the button pictures (once) and registers the game controllers already connected.
     */
    public static synchronized void init(Context ctx)
    {
        if (context == null)
        {
            // Keeping the application context avoids holding the first caller's activity; the
            // guard means the pictures are read from the provider only once per process.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            loadButtonBitmaps();
        }
        // Unlike loading, registration runs on every init, so a later call picks up controllers
        // connected since the last one.
        for (int id : InputDevice.getDeviceIds())
        {
            register(InputDevice.getDevice(id));
        }
    }

    /**
     * The provider answers "get_button_images" with one ParcelFileDescriptor of a picture per
     * key code, under the key code as a string.
     */
    private static void loadButtonBitmaps()
    {
        Bundle data;
        try
        {
            data = context.getContentResolver().call(Uri.parse("content://tv.zalvetra.controllerdata/"),
                    "get_button_images", null, null);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Missing content provider: " + e.getMessage());
            return;
        }
        if (data == null)
        {
            return;
        }
        for (String key : data.keySet())
        {
            Object value = data.get(key);
            // Entries that are not file descriptors are ignored; for the rest, the descriptor is
            // closed in finally whether or not it decodes.
            if (value instanceof ParcelFileDescriptor)
            {
                ParcelFileDescriptor pfd = (ParcelFileDescriptor) value;
                try
                {
                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                    if (bitmap != null)
                    {
                        // A key that is not a decimal number throws NumberFormatException and is
                        // skipped, and a bitmap that fails to decode is null and is skipped too;
                        // key "96" maps to KeyEvent.KEYCODE_BUTTON_A.
                        buttonBitmaps.put(Integer.parseInt(key), bitmap);
                    }
                }
                catch (NumberFormatException e)
                {
                }
                finally
                {
                    try
                    {
                        pfd.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
    }

    /**
     * The picture of a button; its drawable is null when none was loaded.
     */
    public static ButtonImage forKeyCode(int keyCode)
    {
        Bitmap bitmap = (Bitmap) buttonBitmaps.get(keyCode);
        if (bitmap == null)
        {
            return new ButtonImage(null);
        }
        return new ButtonImage(context != null ? new BitmapDrawable(context.getResources(), bitmap)
                : new BitmapDrawable(bitmap));
    }

    private static boolean isGameController(InputDevice device)
    {
        if (device == null || device.isVirtual())
        {
            return false;
        }
        int sources = device.getSources();
        // Each source constant carries a class bit that other sources share, so the masked value
        // must equal the whole constant. A keyboard shares the button class bit with
        // SOURCE_GAMEPAD but fails this test.
        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    /**
     * Gives a game controller the first free player slot. Slots whose input device is gone are
     * freed first.
     */
    private static synchronized ButtonImages register(InputDevice device)
    {
        if (!isGameController(device))
        {
            return null;
        }
        int free = -1;
        for (int i = 0; i < MAX_CONTROLLERS; i++)
        {
            // A slot whose device id no longer resolves to an InputDevice is released before it is
            // compared, so an unplugged pad does not keep its player number.
            if (controllers[i] != null && InputDevice.getDevice(controllers[i].deviceId) == null)
            {
                controllers[i] = null;
            }
            if (controllers[i] != null && controllers[i].deviceId == device.getId())
            {
                // A registered device keeps its slot, and a repeat call never takes a second one.
                // The scan stops here, so slots after this one are not checked for gone devices.
                return controllers[i];
            }
            if (controllers[i] == null && free < 0)
            {
                free = i;
            }
        }
        if (free < 0)
        {
            return null;
        }
        // free is the first empty slot met, including one freed during this pass. For example,
        // slots [A, empty, B, empty] with A unplugged give free = 0, so the new pad becomes player
        // 0.
        controllers[free] = new ButtonImages(device.getId(), free);
        return controllers[free];
    }

    /**
     * The controller of a player slot, or null when no controller holds it.
     */
    public static synchronized ButtonImages getController(int playerNumber)
    {
        if (playerNumber < 0 || playerNumber >= MAX_CONTROLLERS)
        {
            return null;
        }
        ButtonImages controller = controllers[playerNumber];
        // A slot whose device has gone is emptied and reported as empty at once, without looking
        // for a new controller for it.
        if (controller != null && InputDevice.getDevice(controller.deviceId) == null)
        {
            controllers[playerNumber] = null;
            return null;
        }
        if (controller == null)
        {
            // a controller connected since the last look takes its slot now
            for (int id : InputDevice.getDeviceIds())
            {
                register(InputDevice.getDevice(id));
            }
            // register hands out the lowest free slot, so this slot is filled only when no lower
            // slot was also free; otherwise it stays null.
            controller = controllers[playerNumber];
        }
        return controller;
    }

    public static ButtonImages getByPlayerNumber(int playerNumber)
    {
        return getController(playerNumber);
    }

    public static ButtonImages getControllerByPlayer(int playerNumber)
    {
        return getController(playerNumber);
    }

    /**
     * The player slot of an input device, or -1 when it holds none.
     */
    public static synchronized int getPlayerNumber(int deviceId)
    {
        // Reads the slots as they stand, without checking whether each device still exists.
        for (int i = 0; i < MAX_CONTROLLERS; i++)
        {
            if (controllers[i] != null && controllers[i].deviceId == deviceId)
            {
                return i;
            }
        }
        return -1;
    }

    /** Shows or hides the controller's pointer. */
    public static void showCursor(boolean visible)
    {
        cursorVisible = visible;
    }

    /** Sets the pointer picture and its hot spot; null keeps the default pointer. */
    public static void setCursorBitmap(Bitmap bitmap, float hotX, float hotY)
    {
        cursorBitmap = bitmap;
        cursorHotX = hotX;
        cursorHotY = hotY;
    }

    /**
     * Registers the event's device and returns false, so the key still goes on to normal handling.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event)
    {
        register(event.getDevice());
        return false;
    }

    public static boolean onKeyUp(int keyCode, KeyEvent event)
    {
        register(event.getDevice());
        return false;
    }

    public static boolean onGenericMotionEvent(MotionEvent event)
    {
        register(event.getDevice());
        return false;
    }
}
