// Stand-in for the phone maker's Nuwa card engine tag (nuwa.NuwaTag): what a card shows.
package nuwa;

public class NuwaTag {
    public String pkgName;
    public String bizId;
    public int cmd;
    public String jsonContent;
}
