/*
 * Holds the generated integer resource ID for the vipc_name string.
 */
package com.vivo.vipc;

public final class R$string {
    public static final int vipc_name = 2131558457;

    private R$string() {}
}
