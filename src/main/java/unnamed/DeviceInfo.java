package unnamed;

// The device's identity as the runtime reports it (microedition.platform, and device.model
// where the phone has it), read once on the first home paint.
public final class DeviceInfo {
    private static boolean initialized = false;
    private static String platform;
    private static String model;

    private DeviceInfo() {
    }

    // Reads the identity. The model is device.model, else the platform up to its first '/' (for
    // "Maker1234/05.10" that is "Maker1234"); null when the runtime gives neither.
    public static void initialize() {
        platform = readProperty("microedition.platform");
        model = readProperty("device.model");
        if (model == null && platform != null) {
            int end = platform.indexOf('/');
            model = (end < 0 ? platform : platform.substring(0, end)).trim();
        }
        if (model != null && model.length() == 0) {
            model = null;
        }
        initialized = true;
    }

    public static String getModel() {
        if (!initialized) {
            initialize();
        }
        return model;
    }

    // Some phones refuse a property they do not know instead of returning null.
    private static String readProperty(String parName) {
        try {
            return System.getProperty(parName);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
