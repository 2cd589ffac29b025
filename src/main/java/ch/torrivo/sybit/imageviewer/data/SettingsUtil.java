package ch.torrivo.sybit.imageviewer.data;

public class SettingsUtil
{

    // default thumbnail width
    public static int defaultThumbnailWidth = 160;

    // default thumbnail height
    public static int defaultThumbnailHeight = 120;

    // kinds of data source
    public static int LocalSystem = 0;

    /**
     * Data source kinds are plain ints, so any int can be passed where a source kind is expected.
     */
    public static int OpenBIS = 1;

    public static int LMCWorkflow = 2;

    // maximal thumbnail width
    public static int localSystemThumbnailMaxWidth = 300;

    // maximal thumbnail height
    public static int localSystemThumbnailMaxHeight = 150;

    // port data daemon
    public static int daemonPort = 80;

    // default zoom level in local mode
    public static String localSystemDefaultScale = "75";

    /**
     * These fields are public and not final, so any code can change them at runtime.
     */
    public static String version = "0.3.6";
}
