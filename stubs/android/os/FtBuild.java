// Stand-in for the phone maker's android.os.FtBuild, which only its ROM has. This is a plain
// Android build, so the maker's ROM version reads as 0.
package android.os;

public final class FtBuild {
    private FtBuild() {
    }

    public static float getRomVersion() {
        return 0f;
    }
}
