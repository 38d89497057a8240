// Stand-in for the phone maker's Nuwa card engine (nuwa.NuwaCardInfo): the tag of a live-data card.
package nuwa;

public class NuwaCardInfo extends NuwaTag {
    public NuwaCardInfo(String pkgName, String schema, int cmd, String data) {
        this.pkgName = pkgName;
        this.bizId = schema;
        this.cmd = cmd;
        this.jsonContent = data;
    }
}
