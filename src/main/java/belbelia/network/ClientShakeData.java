/*
 * Static client-side fields that hold the latest tremor from the server. PacketHandler overwrites
 * them for each ShakePacket, so only one shake is held at a time.
 */
package belbelia.network;

public class ClientShakeData {
    public static float BASE = 0.0f;
    public static int SURFACE_X = 0;
    public static int SURFACE_Z = 0;

    public static float TIME = 0.0f;
    public static float DURATION = 1.0f;

    public static int INNER_RADIUS = 0;
    public static int OUTER_RADIUS = 0;

    public static float LAST_YAW = 0f;
    public static float LAST_PITCH = 0f;
    public static float LAST_ROLL = 0f;
    public static float LAST_FOV = 0f;

}
